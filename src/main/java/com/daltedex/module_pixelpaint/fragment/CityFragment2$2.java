/*
 * Collapses the expanded card when the blank overlay is tapped. onClick builds an AspectJ join
 * point and packs it with the listener and view into a closure. It hands that closure to b.a, and
 * the closure's run calls onClick_aroundBody0, which does the actual collapse.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class CityFragment2$2 implements View.OnClickListener {
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    final CityFragment2 fragment;

    static {
        ajc$preClinit();
    }

    CityFragment2$2(CityFragment2 cityFrag) {
        this.fragment = cityFrag;
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, v);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] closureState = {this, v, joinPoint};
        tracer.a(new CityFragment2$2$AjcClosure1(closureState).linkClosureAndJoinPoint(69648));
    }

    static final void onClick_aroundBody0(CityFragment2$2 clickListener, View v, JoinPoint joinPoint) {
        // The overlay stays disabled while a card animates open or closed, so taps during those
        // animations do nothing.
        if (clickListener.fragment.mBlankView.isEnabled()) {
            clickListener.fragment.shrunkCard(CityFragment2.DEFAULT_ANIMATION_DURATION);
        }
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("CityFragment2.java", CityFragment2$2.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.fragment.CityFragment2$2", "android.view.View", "v", "", "void"), 181);
    }
}
