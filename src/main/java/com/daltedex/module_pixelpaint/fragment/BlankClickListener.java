package com.daltedex.module_pixelpaint.fragment;

import android.view.View;

import org.aspectj.a.b.b;
import org.aspectj.lang.a;

/**
 * Collapses the expanded card when the blank overlay is tapped.
 */
class BlankClickListener implements View.OnClickListener {
    final CityFragment fragment;

    private static a.a_2 onClickJoinPoint = null;


    BlankClickListener(CityFragment fragment) {
        this.fragment = fragment;
    }

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        b factory = new b("CityFragment.java", BlankClickListener.class);
        onClickJoinPoint = factory.a("method-execution", factory.a("1", "onClick", "com.daltedex.module_pixelpaint.fragment.CityFragment$2", "android.view.View", "v", "", "void"), 177);
    }

    /**
     * Ignored while the overlay is disabled, that is during expand and shrink. 400 matches
     * DEFAULT_ANIMATION_DURATION.
     */
    static final void onClickBody(BlankClickListener listener, View view, a joinPoint) {
        if (!listener.fragment.mBlankView.isEnabled()) {
            return;
        }
        listener.fragment.shrunkCard(400);
    }

    // the click is dispatched through the autotrack aspect, which runs onClickBody
    @Override
    public void onClick(View view) {
        a joinPoint = b.a(onClickJoinPoint, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        Object[] args = new Object[]{this, view, joinPoint};
        tracer.a(new BlankClickListener$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
