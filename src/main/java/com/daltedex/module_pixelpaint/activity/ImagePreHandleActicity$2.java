/*
 * Confirms the edited image: it takes the rotated result bitmap, saves it to a temp file, and
 * opens UserUploadActivity with that path and this listener's type. Nothing happens when the view
 * has no result bitmap yet.
 */
package com.daltedex.module_pixelpaint.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

// Click listener woven by AspectJ; the click body runs through the autotrack tracer.
class ImagePreHandleActicity$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final ImagePreHandleActicity activity;
    /**
     * Passed in when the listener is created and forwarded unchanged as the "type" extra.
     */
    final int type;

    static {
        ajc$preClinit();
    }

    ImagePreHandleActicity$2(ImagePreHandleActicity imagePreHandleActicity, int type) {
        this.activity = imagePreHandleActicity;
        this.type = type;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImagePreHandleActicity.java", ImagePreHandleActicity$2.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.ImagePreHandleActicity$2", "android.view.View", "v", "", "void"), 76);
    }

    static final void onClick_aroundBody0(ImagePreHandleActicity$2 listener, View view, JoinPoint joinPoint) {
        Bitmap resultBitmap = listener.activity.imagePreHandleView.getResultBitmap();
        // With no bitmap, the click is ignored and no upload screen opens.
        if (resultBitmap == null) {
            return;
        }
        // Must run before the intent is built, because tempFilePath is read next and is expected
        // to name the file just saved.
        listener.activity.saveTemp(resultBitmap);
        Intent intent = new Intent(listener.activity.context, UserUploadActivity.class);
        intent.putExtra("path", listener.activity.tempFilePath);
        // Both extras use plain string keys, so UserUploadActivity must read "path" and "type".
        intent.putExtra("type", listener.type);
        listener.activity.startActivity(intent);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Each click builds its own join point; the args array packs listener, view and join point
        // in the order onClick_aroundBody0 takes them.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new ImagePreHandleActicity$2$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
