package com.github.rubensousa.previewseekbar;

/**
 * A seek bar whose drags are reported as previews: start, each move, stop.
 */
public interface PreviewView {

    /**
     * Progress runs from 0 to getMax(); PreviewIndicator turns it into the thumb's place along the
     * bar.
     */
    int getProgress();

    int getMax();

    interface OnPreviewChangeListener {
        void onStartPreview(PreviewView previewView);

        /**
         * PreviewListener moves the preview only for calls with fromUser true.
         */
        void onPreview(PreviewView previewView, int progress, boolean fromUser);

        void onStopPreview(PreviewView previewView);
    }
}
