/*
 * Closes the image pre-handle screen when its view is tapped, without saving any edit, running the
 * finish through the traced click path.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

// Click listener woven by AspectJ; the click body runs through the autotrack tracer.
class ImagePreHandleActicity$3 implements View.OnClickListener {
    /**
     * Filled by ajc$preClinit from the static block, so it is ready before the first click.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final ImagePreHandleActicity activity;

    static {
        ajc$preClinit();
    }

    ImagePreHandleActicity$3(ImagePreHandleActicity imagePreHandleActicity) {
        this.activity = imagePreHandleActicity;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImagePreHandleActicity.java", ImagePreHandleActicity$3.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.ImagePreHandleActicity$3", "android.view.View", "v", "", "void"), 92);
    }

    static final void onClick_aroundBody0(ImagePreHandleActicity$3 listener, View view, JoinPoint joinPoint) {
        // finish sets no result, so the caller gets whatever result was last set, by default none.
        listener.activity.finish();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The join point records this listener and the tapped view; the args order matches
        // onClick_aroundBody0.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new ImagePreHandleActicity$3$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
