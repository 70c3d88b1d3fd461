/*
 * Wraps a view and keeps its bounds in window coordinates so drag code can hit-test touch points
 * against it. The constructor copies the first rect into originRect, and each reset call refreshes
 * rect. Equality and hashing follow the wrapped view alone, so two wrappers of the same view
 * compare equal.
 */
package com.daltedex.module_pixelpaint.puzzle.drag;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public class BaseElement {
    /**
     * Snapshot of rect taken by the constructor; later reset calls leave it unchanged.
     */
    private Rect originRect = new Rect();
    protected Rect rect = new Rect();
    protected int[] location = new int[2];
    protected View view;
    private BaseElement parentElement;

    public BaseElement(View view) {
        this.view = view;
        reset();
        originRect.set(rect.left, rect.top, rect.right, rect.bottom);
    }

    public View getView() {
        return view;
    }

    public Rect getRect() {
        return rect;
    }

    public Rect getOriginRect() {
        return originRect;
    }

    /**
     * Recomputes rect from the view's current window position and size; e.g. a 100x50 view at
     * (20,30) gives left 20, top 30, right 120, bottom 80.
     */
    public void reset() {
        view.getLocationInWindow(location);
        int width = view.getWidth();
        int height = view.getHeight();
        int left = location[0];
        int top = location[1];
        rect.set(left, top, width + left, height + top);
    }

    /**
     * @return 父元素元素信息
     */
    public BaseElement getParentElement() {
        // Built on the first call and cached; it stays null when the parent is not itself a View.
        if (parentElement == null) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof View) {
                parentElement = new BaseElement((View) viewParent);
            }
        }
        return parentElement;
    }

    public int getArea() {
        return view.getWidth() * view.getHeight();
    }

    /**
     * 判断元素是否包含特定位置
     */
    public boolean contains(float x, float y) {
        // The comparisons are strict, so a point lying exactly on an edge counts as outside.
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        BaseElement element = (BaseElement) obj;

        return view != null ? view.equals(element.view) : element.view == null;
    }

    @Override
    public int hashCode() {
        return view != null ? view.hashCode() : 0;
    }

}
