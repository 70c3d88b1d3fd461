package com.daltedex.module_pixelpaint.framework.imageloader;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * One image request on Glide: pick the source (url, uri or drawable), the options, then show it in
 * an ImageView or preload it. A request without a source (null or empty url or uri) shows
 * nothing.
 */
public class ImageLoader {
    private Object mSource;
    private Priority mPriority;
    private BitmapTransformation mTransformation;
    private int mWidth;
    private int mHeight;
    private ImageView.ScaleType mScaleType;

    public static ImageLoader get() {
        return new ImageLoader();
    }

    public ImageLoader url(String url) {
        mSource = TextUtils.isEmpty(url) ? null : url;
        return this;
    }

    public ImageLoader uri(Uri uri) {
        mSource = uri == null || TextUtils.isEmpty(uri.toString()) ? null : uri;
        return this;
    }

    public ImageLoader drawable(@DrawableRes int resId) {
        mSource = resId;
        return this;
    }

    public ImageLoader priority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public ImageLoader transform(BitmapTransformation transformation) {
        mTransformation = transformation;
        return this;
    }

    /**
     * Loads the image at width x height px.
     */
    public ImageLoader override(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    /**
     * Scale type the ImageView gets before the image is shown.
     */
    public ImageLoader scaleType(ImageView.ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public void show(ImageView view) {
        if (view == null || mSource == null) {
            return;
        }
        if (mScaleType != null) {
            view.setScaleType(mScaleType);
        }
        request(view.getContext()).into(view);
    }

    /**
     * Loads the image into Glide's caches without showing it.
     */
    public void preload(Context context) {
        if (mSource != null) {
            request(context).preload();
        }
    }

    private DrawableRequestBuilder<Object> request(Context context) {
        DrawableRequestBuilder<Object> builder = Glide.with(context).load(mSource);
        if (mPriority != null) {
            builder.priority(mPriority.glidePriority);
        }
        if (mTransformation != null) {
            builder.transform(mTransformation);
        }
        if (mWidth > 0 && mHeight > 0) {
            builder.override(mWidth, mHeight);
        }
        return builder;
    }
}
