/*
 * Stand-in for the chart library (not served): a plain stand-in that keeps the data and settings
 * it is given and draws no chart.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private PieData data;
    private String description = "";
    private boolean usePercentValues;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    /**
     * The share, in percent, of the value in the sum of all slices.
     */
    public float getPercentOfTotal(float value) {
        float total = 0;
        if (data != null) {
            for (int i = 0; i < data.getDataSet().getEntryCount(); i++) total += data.getDataSet().getEntry(i).getVal();
        }
        return total == 0 ? 0 : value / total * 100f;
    }

    public void setCenterTextColor(int color) {
    }

    public void setDescriptionTypeface(Typeface typeface) {
    }

    public void setDescriptionTextSize(float size) {
    }

    public void animateXY(int durationX, int durationY) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
    }

    /**
     * Public here, as View's is protected: SummaryFragment calls it on the chart.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
    }
}
