/*
 * Passes a drag on the bar to its preview listeners: the constructor installs one
 * OnSeekBarChangeListener that forwards each of its three callbacks to every registered
 * OnPreviewChangeListener, with this bar as the source.
 */
package com.github.rubensousa.previewseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * SeekBar that reports a drag to its preview listeners: onStartPreview when the thumb is touched,
 * onPreview on each progress change, onStopPreview when it is let go.
 */
public class PreviewSeekBar extends AppCompatSeekBar implements PreviewView {

    /**
     * Each callback iterates a copy, so a listener may add or remove listeners during a callback;
     * the change applies from the next event.
     */
    public final List<OnPreviewChangeListener> listeners = new ArrayList<>();

    public PreviewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnSeekBarChangeListener call would replace this forwarding, since a SeekBar
        // holds one change listener.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (OnPreviewChangeListener listener : new ArrayList<>(listeners))
                    listener.onPreview(PreviewSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                for (OnPreviewChangeListener listener : new ArrayList<>(listeners))
                    listener.onStartPreview(PreviewSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                for (OnPreviewChangeListener listener : new ArrayList<>(listeners))
                    listener.onStopPreview(PreviewSeekBar.this);
            }
        });
    }

    public void addOnPreviewChangeListener(OnPreviewChangeListener listener) {
        // A listener already present by equals is skipped, so none is called twice per event.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }
}
