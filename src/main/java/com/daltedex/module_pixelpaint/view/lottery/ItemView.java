package com.daltedex.module_pixelpaint.view.lottery;

/**
 * One cell of the wheel's marquee: the focused cell is the one the highlight stands on.
 */
public interface ItemView {
    void setFocus(boolean focus);
}
