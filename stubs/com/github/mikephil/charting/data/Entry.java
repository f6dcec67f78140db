/*
 * Stand-in for the chart library (not served): a plain stand-in that keeps the data and settings
 * it is given, for PieChart to draw.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;

    /**
     * xIndex is dropped here, while the library's Entry keeps it.
     */
    public Entry(float val, int xIndex) {
        this.val = val;
    }

    public float getVal() {
        return val;
    }
}
