/*
 * Handles taps on the card overlay (mBlankView) of CityFragment. A tap shrinks the expanded card
 * back into the list, but only while the overlay is enabled. onClick wraps each tap in an AspectJ
 * join point built from a static part that is prepared once at class load. It then hands a closure
 * carrying the listener, view and join point to the tracer. The body that acts on the fragment is
 * onClickBody.
 */
package com.daltedex.module_pixelpaint.fragment;

import android.view.View;

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;

class BlankClickListener implements View.OnClickListener {
    /**
     * Package-private so the static onClickBody can reach the fragment's mBlankView and shrunkCard
     * through the listener argument.
     */
    final CityFragment fragment;

    private static JoinPoint.StaticPart onClickJoinPoint = null;


    BlankClickListener(CityFragment fragment) {
        this.fragment = fragment;
    }

    static {
        // Runs once when the class loads, so onClickJoinPoint is set before any onClick passes it
        // to makeJP.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CityFragment.java", BlankClickListener.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.daltedex.module_pixelpaint.fragment.CityFragment$2", "android.view.View", "v", "", "void"), 177);
    }

    /**
     * Ignored while the overlay is disabled, that is during expand and shrink.
     */
    static final void onClickBody(BlankClickListener listener, View view, JoinPoint joinPoint) {
        // The overlay is enabled only after the expand animations of showCardDialogOverLollipop
        // finish, and shrunkCard disables it at once, so this guard drops taps made mid-animation
        // and repeated shrinks.
        if (!listener.fragment.mBlankView.isEnabled()) {
            return;
        }
        listener.fragment.shrunkCard(CityFragment.DEFAULT_ANIMATION_DURATION);
    }

    // the click is dispatched through the autotrack aspect, which runs onClickBody
    @Override
    public void onClick(View view) {
        // A new join point is built for every click, with this listener as both this and target
        // and the clicked view as the single argument.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
        com.cloud.autotrack.tracer.aspect.b tracer = com.cloud.autotrack.tracer.aspect.b.a();
        // The order in this array matches the onClickBody parameters: listener, view, join point.
        Object[] args = new Object[]{this, view, joinPoint};
        tracer.a(new BlankClickListener$AjcClosure1(args).linkClosureAndJoinPoint(69648));
    }
}
