/*
 * Lays out a single TabStrip inside a horizontal scroller with the scroll bar hidden.
 * setFillViewport stretches the strip to at least the view's width when its content is narrower.
 */
package audio.converter.video.cutter.mp3.cutter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.app.media.editor.common.core.tabs.TabStrip;

public class SlidingTabLayoutLLP extends HorizontalScrollView {

    public final int tabSize;
    public final TabStrip tabStrip;

    public SlidingTabLayoutLLP(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayoutLLP(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new SparseArray<>();

        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        // 24 dp in pixels, truncated by the cast. For example, density 2.0 gives 48 px and density
        // 1.5 gives 36 px.
        tabSize = (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new TabStrip(context);
        // The strip is the only child, as wide as the parent and as tall as its own content.
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
