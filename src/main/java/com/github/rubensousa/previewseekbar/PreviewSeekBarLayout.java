/*
 * Supplies the base preview layout with its two required children, a PreviewSeekBar and a
 * FrameLayout container, found by type among its direct children, and mirrors the seek bar in
 * right-to-left configurations; indicator setup needs nothing extra.
 */
package com.github.rubensousa.previewseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.github.rubensousa.previewseekbar.base.PreviewGeneralLayout;

/**
 * Layout holding a {@link PreviewSeekBar} and a {@link FrameLayout} container.
 */
public class PreviewSeekBarLayout extends PreviewGeneralLayout {

    public PreviewSeekBar seekBar;
    public FrameLayout container;

    public PreviewSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewSeekBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns false at once with fewer than two children, then scans in order and stops once both
     * kinds are seen. For children FrameLayout A, FrameLayout B, PreviewSeekBar, the container
     * ends up as B. The seek bar is tested first, so a PreviewSeekBar is never taken as the
     * container.
     */
    @Override
    public boolean findChildViews() {
        if (getChildCount() < 2) {
            return false;
        }

        boolean seekBarFound = false;
        boolean containerFound = false;

        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child instanceof PreviewSeekBar) {
                seekBar = (PreviewSeekBar) child;
                seekBarFound = true;
            } else if (child instanceof FrameLayout) {
                container = (FrameLayout) child;
                containerFound = true;
            }

            if (seekBarFound && containerFound) {
                // Force the seek bar to RTL when the configuration is RTL
                if (getResources().getConfiguration().getLayoutDirection() ==
                        View.LAYOUT_DIRECTION_RTL) {
                    seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                return true;
            }
        }

        return seekBarFound && containerFound;
    }

    @Override
    public void setupIndicator() {}

    @Override
    public PreviewView getSeekBar() {
        return seekBar;
    }

}
