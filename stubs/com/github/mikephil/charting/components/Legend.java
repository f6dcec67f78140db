/*
 * Stand-in for the chart library (not served): a plain stand-in that keeps the position it is
 * given; PieChart draws the slices' labels itself.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_RIGHT
    }

    private LegendPosition position;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    /**
     * Ignored here. The chart library's legend uses this colour for its labels.
     */
    public void setTextColor(int color) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }
}
