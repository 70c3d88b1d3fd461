/*
 * Draws a translucent overlay over the whole view with one optional hole, shaped as a pill,
 * rounded rectangle or circle by the last setter called. Each setter replaces the stored path, and
 * onDraw cuts that path out before filling with the color.
 */
package com.daltedex.module_pixelpaint.view.widget.intro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.daltedex.module_pixelpaint.util.DimentionUtil;

public class IntroCoverView extends FrameLayout {
    /**
     * Alpha byte B4 (180 of 255) over black, so the overlay is dark but see-through.
     */
    private static final int DEFAULT_HIGHLIGHT_VIEW_BG_COLOR =0XB4000000;

    private Path mPath;
    //背景颜色
    private int mBgColor = DEFAULT_HIGHLIGHT_VIEW_BG_COLOR;

    public IntroCoverView(Context context) {
        this(context,null);
    }

    public IntroCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IntroCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        // A FrameLayout skips onDraw by default; this turns it on.
        setWillNotDraw(false);

        // Clickable, so the overlay consumes touches everywhere, the hole included.
        setClickable(true);

    }

    /**
     * 设置遮罩canvas要清除掉的区域
     */
    public void setRect(Rect r){
        // A null or empty rect keeps the earlier path.
        if(r == null || r.isEmpty()) return;
        mPath = new Path();
        // A corner radius of half the height gives round ends, e.g. 200x60 gets radius 30.
        mPath.addRoundRect(new RectF(r), r.height() / 2, r.height() / 2, Path.Direction.CW);
    }

    public void setRect(Rect rect,int radius){
        if(rect == null || rect.isEmpty()) return;
        mPath = new Path();
        mPath.addRoundRect(new RectF(rect), radius, radius, Path.Direction.CW);
    }

    public void setCircleRect(Rect rect){
        if(rect == null || rect.isEmpty()) return;

        mPath = new Path();

        // Half the larger side plus a 7dp margin, e.g. 80x100 gives 50px + 7dp.
        int radius = rect.width() / 2;
        if (rect.width() < rect.height()) {
            radius = rect.height() / 2;
        }
        radius += DimentionUtil.dp2px(7);

        mPath.addCircle(rect.centerX(), rect.centerY(), radius, Path.Direction.CW);

    }

    /**
     * 设置遮罩颜色
     */
    public void setBgColor(int color){
        mBgColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        if (mPath != null ) {
            // DIFFERENCE removes the hole from the clip, so drawColor fills only around it.
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        }

        canvas.drawColor(mBgColor);

        canvas.restore();

    }
}
