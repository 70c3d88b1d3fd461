package com.daltedex.module_pixelpaint.view.widget.intro;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Guide step over the current city of the city track.
 */
public class CityTrackItemIntroElement extends BaseIntroElement {

    public CityTrackItemIntroElement(WeakReference<View> target, String taskName) {
        super(target, taskName);
    }

    @Override
    protected void onClick() {
        IntroManager.getInst().onCityTrackItemClick();
    }
}
