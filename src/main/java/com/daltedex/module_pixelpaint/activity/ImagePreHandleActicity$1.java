/*
 * Rotates the image in the activity's imagePreHandleView each time the view it is attached to is
 * tapped, with the rotation routed through the traced click path.
 */
package com.daltedex.module_pixelpaint.activity;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

// Click listener woven by AspectJ; the click body runs through the autotrack tracer.
class ImagePreHandleActicity$1 implements View.OnClickListener {
    /**
     * Set once from the static block, before the first click uses it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final ImagePreHandleActicity activity;

    static {
        ajc$preClinit();
    }

    ImagePreHandleActicity$1(ImagePreHandleActicity imagePreHandleActicity) {
        this.activity = imagePreHandleActicity;
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ImagePreHandleActicity.java", ImagePreHandleActicity$1.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.activity.ImagePreHandleActicity$1", "android.view.View", "v", "", "void"), 69);
    }

    static final void onClick_aroundBody0(ImagePreHandleActicity$1 listener, View view, JoinPoint joinPoint) {
        // Only the rotation happens here; the result is not saved until the confirm listener runs.
        listener.activity.imagePreHandleView.rotate();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A new join point is made per click, holding this listener and the view; the args order
        // matches onClick_aroundBody0.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = {this, view, joinPoint};
        tracer.a(new ImagePreHandleActicity$1$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
