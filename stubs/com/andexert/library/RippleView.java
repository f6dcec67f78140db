/*
 * Stand-in for the ripple effect library that lollipin's keyboard uses (not served): a plain
 * stand-in. A tap ends the "animation" on the next turn of the main loop, after the tap's own
 * click, so the listener hears of every tap.
 */
package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    private RippleAnimationListener listener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * No ripple is drawn here. The library's RippleView animates a ripple from the touch point
     * before reporting the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRippleAnimationEnd();
            }
        });
        return handled;
    }
}
