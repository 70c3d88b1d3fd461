/*
 * Builds its screen in code, with the picture view above a row of three equal buttons, and loads a
 * downsampled copy of the picture into ImagePreHandleView. That view keeps the bitmap it shows,
 * and each rotate replaces it with a turned copy, so getResultBitmap hands back the current state.
 * saveTemp writes a bitmap to a fixed cache file and records the path in tempFilePath, which stays
 * null until a write succeeds.
 */
package com.daltedex.module_pixelpaint.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a picture before upload: rotate it in steps of 90 degrees, then confirm to save the result to
 * a temp file and open UserUploadActivity with it, or close. Extras: "path" (the picture file),
 * "type" (upload type, handed on).
 */
public class ImagePreHandleActicity extends AppCompatActivity {
    /**
     * Cap for the longer side when decoding; sampling only halves, so the result can be well below
     * it, e.g. a 4000 px side gives sample size 4 and 1000 px.
     */
    private static final int MAX_SIDE = 1080;

    ImagePreHandleView imagePreHandleView;
    Context context;
    /**
     * Null until saveTemp succeeds; a failed write keeps the earlier value.
     */
    String tempFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        String path = getIntent().getStringExtra("path");
        // Defaults to 0 when the extra is absent; only handed to the confirm listener.
        int type = getIntent().getIntExtra("type", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imagePreHandleView = new ImagePreHandleView(this);
        // Height 0 with weight 1 gives the picture all the height the button row leaves.
        root.addView(imagePreHandleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(createButton("关闭"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(createButton("旋转"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(createButton("确定"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // Children are in the order close, rotate, confirm, so $3 closes, $1 rotates and $2
        // confirms with the upload type.
        buttons.getChildAt(0).setOnClickListener(new ImagePreHandleActicity$3(this));
        buttons.getChildAt(1).setOnClickListener(new ImagePreHandleActicity$1(this));
        buttons.getChildAt(2).setOnClickListener(new ImagePreHandleActicity$2(this, type));

        // Without a path the view stays empty and rotate returns at once.
        if (path != null) {
            imagePreHandleView.setImageBitmap(decode(path));
        }
    }

    private Button createButton(String text) {
        Button button = new Button(this);
        button.setText(text);
        return button;
    }

    /**
     * Decodes the picture at most MAX_SIDE pixels on its longer side.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the size into outWidth and outHeight and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // E.g. 3000 x 2000: 3000 > 1080, 1500 > 1080, 750 stops, so sampleSize is 4 and the bitmap
        // is about 750 x 500. An unreadable file gives no positive size and the loop stays at 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Returns null when the file can't be decoded, which leaves the view empty.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to a temp file in the cache folder and keeps its path in tempFilePath.
     */
    void saveTemp(Bitmap bitmap) {
        // Fixed name, so each save overwrites the last one.
        File file = new File(getCacheDir(), "image_pre_handle_temp.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Reached only if no IOException was thrown while writing.
            tempFilePath = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the picture and turns it a quarter clockwise on each rotate().
     */
    static class ImagePreHandleView extends AppCompatImageView {
        /**
         * The bitmap shown now; rotate works from it and getResultBitmap returns it.
         */
        private Bitmap bitmap;

        ImagePreHandleView(Context context) {
            super(context);
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            // Stored before showing so that bitmaps set by rotate itself also become the new base
            // for the next turn.
            bitmap = bm;
            super.setImageBitmap(bm);
        }

        void rotate() {
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            // 90 degrees turns clockwise on screen; four turns bring the picture back upright.
            matrix.postRotate(90);
            // The new bitmap has width and height swapped, e.g. 750 x 500 becomes 500 x 750;
            // filtering smooths the resampling.
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }

        Bitmap getResultBitmap() {
            return bitmap;
        }
    }
}
