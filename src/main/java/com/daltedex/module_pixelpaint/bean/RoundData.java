package com.daltedex.module_pixelpaint.bean;

import java.util.List;

/**
 * A colouring board as stored in "<app root>/<realId>/cache.json": row x col cells and the colours
 * of each colour id.
 */
public class RoundData {
    public int row;
    public int col;
    /**
     * map.get(line).get(column)
     */
    public List<List<Cell>> map;
    /**
     * colors.get(id): [0] the painted colour, [1] the unpainted colour, e.g. "#ff8800".
     */
    public List<String[]> colors;

    public static class Cell {
        public boolean selected;
        /**
         * Colour id the cell should get.
         */
        public int id;
        /**
         * Colour id the cell has.
         */
        public int curId;
    }
}
