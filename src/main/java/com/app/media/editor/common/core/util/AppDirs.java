package com.app.media.editor.common.core.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to screen pixels for drawing code.
 */
public class AppDirs {

    /** The value in dp as whole pixels, rounded up. */
    public static int dp(float value) {
        // Rounds up. For example, at density 1.5, 3 dp is 4.5 and gives 5 pixels.
        return (int) Math.ceil(dpFloat(value));
    }

    /** The value in dp as pixels. */
    public static float dpFloat(float value) {
        // System resources give the device screen's density, with no context needed.
        return Resources.getSystem().getDisplayMetrics().density * value;
    }
}
