package com.app.media.editor.common.core.tabs;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayoutLLP: the tabs are laid out side by side.
 */
public class TabStrip extends LinearLayout {

    public TabStrip(Context context) {
        super(context);
        // Tabs sit side by side in the order they are added.
        setOrientation(HORIZONTAL);
    }
}
