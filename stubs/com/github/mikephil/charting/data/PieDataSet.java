/*
 * Stand-in for the chart library (not served): a plain stand-in that keeps the data and settings
 * it is given, for PieChart to draw.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {

    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors;

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntry(int index) {
        return entries.get(index);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /**
     * The colour of the slice at the index; the colours repeat when there are fewer.
     */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    /**
     * Ignored here. In the chart library it sets the gap between pie slices.
     */
    public void setSliceSpace(float space) {
    }
}
