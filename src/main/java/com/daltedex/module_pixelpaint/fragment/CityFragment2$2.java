package com.daltedex.module_pixelpaint.fragment;

import android.view.View;

import org.aspectj.a.b.b;
import org.aspectj.lang.a;

/**
 * Click on the blank area around the enlarged card. onClick hands a closure to the tracer, and the
 * actual work is in onClick_aroundBody0.
 */
class CityFragment2$2 implements View.OnClickListener {
    private static a.a_2 ajc$tjp_0 = null;
    final CityFragment2 fragment;

    static {
        ajc$preClinit();
    }

    CityFragment2$2(CityFragment2 cityFrag) {
        this.fragment = cityFrag;
    }

    @Override
    public void onClick(View v) {
        a joinPoint = b.a(ajc$tjp_0, this, this, v);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] closureState = {this, v, joinPoint};
        tracer.a(new CityFragment2$2$AjcClosure1(closureState).linkClosureAndJoinPoint(69648));
    }

    /**
     * The blank view is enabled only between the end of the enlarge animation and the start of
     * shrunkCard, so taps during either animation are ignored.
     */
    static final void onClick_aroundBody0(CityFragment2$2 clickListener, View v, a joinPoint) {
        if (clickListener.fragment.mBlankView.isEnabled()) {
            clickListener.fragment.shrunkCard(CityFragment2.DEFAULT_ANIMATION_DURATION);
        }
    }

    private static void ajc$preClinit() {
        b factory = new b("CityFragment2.java", CityFragment2$2.class);
        ajc$tjp_0 = factory.a("method-execution",
                factory.a("1", "onClick", "com.daltedex.module_pixelpaint.fragment.CityFragment2$2", "android.view.View", "v", "", "void"), 181);
    }
}
