/*
 * A FrameLayout that is clickable from construction, so taps on the round lock-screen buttons
 * reach their click listeners.
 */
package com.mitator.applock.utills;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The round buttons of the lock screens: a clickable layout around their label. */
public class CircleRippleLayout extends FrameLayout {

    public CircleRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
