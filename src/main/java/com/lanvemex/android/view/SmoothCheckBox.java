/*
 * Keeps the checked state in a field and redraws on every change. A click goes through toggle to
 * setChecked, which stores the state, invalidates the view and then tells the listener.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A check box drawn as a square: filled when checked, outlined when not. A tap toggles it.
 */
public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A stroke width of 4 matches the 2-pixel inset in onDraw, so the half of the stroke lying
        // outside the rectangle stays inside the view.
        paint.setStrokeWidth(4);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Calls that don't change the state return early, so the listener hears only real changes,
        // and setting the same value from inside the listener cannot loop.
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        // Called after the field is set, so a listener that reads isChecked already sees the new
        // value.
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(checked ? Color.rgb(0x4C, 0xAF, 0x50) : Color.GRAY);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
    }
}
