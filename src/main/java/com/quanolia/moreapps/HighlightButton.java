/*
 * An image button that lightens its picture with a semi-transparent white color filter while it is
 * pressed or disabled, and clears the filter on release, on cancel or when it is enabled again.
 */
package com.quanolia.moreapps;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HighlightButton extends AppCompatImageView implements View.OnTouchListener {

    public HighlightButton(Context context) {
        super(context);
        setOnTouchListener(this);
        setClickable(true);
    }

    public HighlightButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Lighten the image while pressed or disabled, clear it on release
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || !isEnabled()) {
            // White at alpha 155 of 255 overlays the image at roughly 61% strength; a disabled
            // button gets this filter on any touch event, so it stays lightened.
            setColorFilter(Color.argb(155, 255, 255, 255));
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            setColorFilter(Color.argb(0, 255, 255, 255));
        }
        // Returning false lets the view's own touch handling run, so click listeners still fire.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setColorFilter(Color.argb(0, 255, 255, 255));
        } else {
            setColorFilter(Color.argb(155, 255, 255, 255));
        }
    }
}
