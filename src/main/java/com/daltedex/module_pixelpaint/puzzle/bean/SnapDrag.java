/*
 * Holds a set of connected puzzle pieces, kept in insertion order, together with their connected
 * edges.
 */
package com.daltedex.module_pixelpaint.puzzle.bean;

import com.daltedex.module_pixelpaint.puzzle.view.PuzzleView;

import java.util.LinkedHashSet;

public class SnapDrag {

    /**
     * 连接的碎片
     */
    public LinkedHashSet<PuzzleView> snapDrags;

    /**
     * 连接的边缘
     */
    public int[] edge;
}
