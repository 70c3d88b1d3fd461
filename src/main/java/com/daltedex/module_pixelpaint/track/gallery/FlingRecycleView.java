/*
 * RecyclerView whose fling can be switched off at runtime, so lifting the finger after a drag
 * stops the scroll instead of letting it coast.
 */
package com.daltedex.module_pixelpaint.track.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FlingRecycleView extends RecyclerView {
    private boolean mIsFlingAble = true;

    public FlingRecycleView(Context context) {
        super(context);
    }

    public FlingRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlingRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingAble(boolean flingAble) {
        mIsFlingAble = flingAble;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // While disabled this returns false without calling super, so no fling starts; flinging is
        // enabled until setFlingAble(false) is called.
        return mIsFlingAble && super.fling(velocityX, velocityY);
    }
}
