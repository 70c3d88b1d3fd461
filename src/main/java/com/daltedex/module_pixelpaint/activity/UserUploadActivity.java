/*
 * Shows the picture at the "path" extra in a single full-screen ImageView built in code, fitted
 * inside it and kept in proportion.
 */
package com.daltedex.module_pixelpaint.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Shows the picture prepared by ImagePreHandleActicity. Extras: "path" (the picture file), "type"
 * (upload type).
 */
public class UserUploadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(preview);
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            // Decoded at full size without sampling; an unreadable file gives null and the view
            // stays empty.
            preview.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
