// Stand-in for the picker screens of PictureSelector 2 (not served): a fragment without a view
// that starts the system gallery or camera, crops the answer into a file and hands it on.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class PictureSelectorFragment extends Fragment {
    static final String TAG = "PictureSelector";
    /**
     * Longest side of the written image.
     */
    static final int MAX_SIDE = 2048;
    private static final int REQUEST_CODE = 909;

    private boolean mCamera;
    private boolean mEnableCrop;
    private int mAspectRatioX;
    private int mAspectRatioY;
    private OnResultCallbackListener<LocalMedia> mListener;
    private Uri mCameraUri;

    void setRequest(boolean camera, boolean enableCrop, int aspectRatioX, int aspectRatioY, OnResultCallbackListener<LocalMedia> listener) {
        mCamera = camera;
        mEnableCrop = enableCrop;
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a rotation, so the answer still reaches the listener.
        setRetainInstance(true);
        Intent intent;
        if (mCamera) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mCameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (mCameraUri == null) {
                finish(null);
                return;
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // The system picker chooses the image here, where PictureSelector shows its own album
            // screen.
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (RuntimeException e) {
            Log.w(TAG, "no app to pick an image", e);
            finish(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Uri uri = resultCode != Activity.RESULT_OK ? null : mCamera ? mCameraUri : data == null ? null : data.getData();
        if (uri == null) {
            finish(null);
            return;
        }
        Context context = getActivity().getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String path = null;
            try {
                path = writeImage(context, uri);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot read the picked image " + uri, e);
            }
            String cutPath = path;
            mainHandler.post(() -> finish(cutPath));
        }).start();
    }

    /**
     * Removes this fragment and tells the listener: the image at the path, or a cancel when the
     * path is null.
     */
    private void finish(String cutPath) {
        if (cutPath == null && mCameraUri != null && getActivity() != null) {
            getActivity().getContentResolver().delete(mCameraUri, null, null);
        }
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (cutPath == null) {
            mListener.onCancel();
        } else {
            mListener.onResult(Collections.singletonList(new LocalMedia(cutPath)));
        }
    }

    /**
     * Decodes the image upright, scaled to at most MAX_SIDE, cuts the largest centred part of the
     * aspect ratio when cropping is on, and writes it as a JPEG into the cache folder.
     */
    private String writeImage(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not an image");
        }
        int degrees = rotation(resolver, uri);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // The crop is a fixed centred cut of the aspect ratio, made without asking the user, where
        // PictureSelector opens its own crop screen to let the user move and scale the crop frame.
        if (mEnableCrop && mAspectRatioX > 0 && mAspectRatioY > 0) {
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * mAspectRatioX / mAspectRatioY);
            int height = Math.min(bitmap.getHeight(), width * mAspectRatioY / mAspectRatioX);
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Clockwise turn that makes the image upright, from its EXIF orientation.
     */
    private static int rotation(ContentResolver resolver, Uri uri) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
    }
}
