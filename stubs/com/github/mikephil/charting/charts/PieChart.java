/*
 * Stand-in for the chart library (not served): a plain stand-in that keeps the data it is given
 * and draws it plainly: a pie of one arc a slice, sized by its value in its data set's colour, a
 * line a slice with its label and value under it, then the description. No animation, rotation
 * or touch.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        float line = paint.getTextSize() * 1.5f;
        int slices = data == null ? 0 : data.getDataSet().getEntryCount();
        float size = Math.min(getWidth(), getHeight() - line * (slices + 1));
        float start = -90, top = Math.max(size, 0);
        RectF pie = new RectF((getWidth() - size) / 2, 0, (getWidth() + size) / 2, size);
        for (int i = 0; i < slices; i++) {
            float value = data.getDataSet().getEntry(i).getVal();
            paint.setColor(data.getDataSet().getColor(i));
            float sweep = getPercentOfTotal(value) * 3.6f;
            if (size > 0) canvas.drawArc(pie, start, sweep, true, paint);
            start += sweep;
            canvas.drawRect(0, top + line * i + line / 4, line / 2, top + line * i + line * 3 / 4, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.getXVals().get(i) + ": " + Math.round(value), line, top + line * (i + 1) - line / 3, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description, 0, top + line * (slices + 1) - line / 3, paint);
    }

    /**
     * Ignored here, as no centre text is drawn. The chart library applies this colour to the pie's
     * centre text.
     */
    public void setCenterTextColor(int color) {
    }

    public void setDescriptionTypeface(Typeface typeface) {
    }

    public void setDescriptionTextSize(float size) {
    }

    /**
     * Does nothing here. In the chart library, animateXY animates the drawing along both axes over
     * the given durations in milliseconds.
     */
    public void animateXY(int durationX, int durationY) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    /**
     * Has no effect here. The chart library turns rotating the pie by touch on or off with this.
     */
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
