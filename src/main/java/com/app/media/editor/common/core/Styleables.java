package com.app.media.editor.common.core;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Attribute index arrays for the custom widgets' obtainStyledAttributes calls; the attributes are
 * declared in res/values/attrs.xml. Each array is in ascending id order, and its positions are the
 * indexes the widgets read.
 */
public final class Styleables {
    /** SpinnerTextView: 0 the choices (text array), 1 the dialog title. */
    public static final int[] spinnerTextViewAttrs = {R.attr.spinnerItems, R.attr.spinnerTitle};

    /** StrokeTextViewLLP: 0 the outline colour, 1 the outline join, 2 the outline width. */
    public static final int[] strokeTextViewAttrs = {R.attr.outlineColor, R.attr.outlineJoin, R.attr.outlineWidth};
}
