/*
 * Base RelativeLayout that builds the preview pieces (a morph indicator view, a center view and a
 * PreviewListener) and wires them to the seek bar on the first layout pass with a real size.
 * Subclasses locate their children and return the seek bar. The wiring in onLayout casts to
 * PreviewSeekBarLayout and PreviewSeekBar, so the concrete layout must be that class. needsLayout
 * makes the wiring run once, and setEnabled keeps the listener's enabled flag in step with the
 * view.
 */
package com.github.rubensousa.previewseekbar.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import audio.converter.video.cutter.mp3.cutter.R;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.github.rubensousa.previewseekbar.PreviewView;

import preview.seekbar.support.view.base.PreviewIndicator;
import preview.seekbar.support.view.base.PreviewLayout;
import preview.seekbar.support.view.base.PreviewListener;

/**
 * Should be implemented by any parent layout that includes a {@link android.widget.SeekBar}
 * and a container view.
 */
public abstract class PreviewGeneralLayout extends RelativeLayout implements PreviewLayout {

    public View morphView;
    public View centerView;
    public PreviewListener previewListener;
    /**
     * Stays true until onLayout finishes the one-time setup.
     */
    public boolean needsLayout = true;
    /**
     * Black, used for the indicator when the seek bar has no thumb tint.
     */
    public int defaultColor;

    public PreviewGeneralLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreviewGeneralLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from both constructors; the listener's enabled flag starts from the view's state at
     * construction.
     */
    public final void init(Context context) {
        TypedValue typedValue = new TypedValue();
        defaultColor = ContextCompat.getColor(context, android.R.color.black);

        morphView = new View(getContext());
        morphView.setBackgroundResource(R.drawable.draw_previewseekbar_morph);

        centerView = new View(getContext());

        previewListener = new PreviewListener(this);
        previewListener.enabled = isEnabled();
    }

    public abstract boolean findChildViews();

    public abstract void setupIndicator();

    public abstract PreviewView getSeekBar();

    /**
     * Tints the wrapped morph background and fills the center view with the same color, so both
     * preview pieces match.
     */
    public void setIndicatorColor(@ColorInt int color) {
        Drawable drawable = DrawableCompat.wrap(morphView.getBackground());
        DrawableCompat.setTint(drawable, color);
        morphView.setBackground(drawable);
        centerView.setBackgroundColor(color);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skips zero-sized passes so setup waits for a real size, and skips every pass after setup
        // is done.
        if (getWidth() == 0 || getHeight() == 0 || !needsLayout) {
            return;
        }

        // The seek bar must be found here, because the lines below dereference it.
        findChildViews();
        setupIndicator();

        ColorStateList thumbTintList = ((PreviewSeekBar) getSeekBar()).getThumbTintList();
        // A missing or transparent thumb tint falls back to defaultColor.
        int color = thumbTintList != null ? thumbTintList.getDefaultColor() : Color.TRANSPARENT;

        if (color != Color.TRANSPARENT) {
            setIndicatorColor(color);
        } else {
            setIndicatorColor(defaultColor);
        }

        // Hide the preview views and register the listener on the seek bar
        PreviewListener listener = previewListener;
        ((PreviewSeekBarLayout) listener.layout).container.setVisibility(View.INVISIBLE);
        ((PreviewGeneralLayout) listener.layout).morphView.setVisibility(View.INVISIBLE);
        ((PreviewGeneralLayout) listener.layout).centerView.setVisibility(View.INVISIBLE);
        PreviewSeekBar seekBar = ((PreviewSeekBarLayout) listener.layout).seekBar;
        // The contains check keeps the listener from being registered twice on the seek bar.
        if (!seekBar.listeners.contains(listener)) {
            seekBar.listeners.add(listener);
        }
        listener.indicator = new PreviewIndicator(listener.layout);
        listener.attached = true;

        // Add morph view
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
        // Square indicator: both width and height use the indicator width dimension.
        params.height = getResources().getDimensionPixelSize(R.dimen.previewseekbar_indicator_width);
        params.width = getResources().getDimensionPixelSize(R.dimen.previewseekbar_indicator_width);
        addView(morphView, params);

        // Add center view to the container
        FrameLayout.LayoutParams centerViewParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        centerViewParams.gravity = Gravity.CENTER;
        ((PreviewSeekBarLayout) this).container.addView(centerView, centerViewParams);

        // Set last, so setup counts as done only after both views are added.
        needsLayout = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        previewListener.enabled = enabled;
    }

}
