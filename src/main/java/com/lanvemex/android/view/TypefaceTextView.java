/*
 * Every instance, whether inflated from XML or built in code, creates a new Typeface from the
 * asset in its constructor.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font (assets/fonts/calibri.ttf).
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf"));
    }
}
