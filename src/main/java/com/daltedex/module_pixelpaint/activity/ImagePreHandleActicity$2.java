package com.daltedex.module_pixelpaint.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

// Click listener woven by AspectJ; the click body runs through the autotrack tracer.
class ImagePreHandleActicity$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final ImagePreHandleActicity this$0;
    /**
     * Upload type, captured when the listener is created and forwarded unchanged to
     * UserUploadActivity.
     */
    final int val$type;

    static {
        ajc$preClinit();
    }

    ImagePreHandleActicity$2(ImagePreHandleActicity imagePreHandleActicity, int type) {
        this.this$0 = imagePreHandleActicity;
        this.val$type = type;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImagePreHandleActicity.java", ImagePreHandleActicity$2.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.ImagePreHandleActicity$2", "android.view.View", "v", "", "void"), 76);
    }

    /**
     * Click body: saves the processed bitmap to a temp file, then opens UserUploadActivity with
     * its path and type.
     */
    static final void onClick_aroundBody0(ImagePreHandleActicity$2 listener, View view, JoinPoint joinPoint) {
        Bitmap resultBitmap = listener.this$0.imagePreHandleView.getResultBitmap();
        // No result bitmap means nothing to upload, so the click is ignored.
        if (resultBitmap == null) {
            return;
        }
        // The save comes first. The intent then reads tempFilePath from the activity.
        listener.this$0.saveTemp(resultBitmap);
        Intent intent = new Intent(listener.this$0.context, UserUploadActivity.class);
        intent.putExtra("path", listener.this$0.tempFilePath);
        intent.putExtra("type", listener.val$type);
        listener.this$0.startActivity(intent);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] objArr = {this, view, joinPoint};
        tracer.a(new ImagePreHandleActicity$2$AjcClosure1(objArr).linkClosureAndJoinPoint(69648));
    }
}
