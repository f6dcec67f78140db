/*
 * Applies one typeface, loaded from the asset once in the constructor, to the spanned text.
 */
package com.lanvemex.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Sets text in a font from assets/fonts/.
 */
public class CalibriTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CalibriTypefaceSpan(Context context, String fontName) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
