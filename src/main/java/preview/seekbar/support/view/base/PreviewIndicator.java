/*
 * Places the preview views from a seek bar's progress. It casts the layout to PreviewSeekBarLayout
 * to reach the container, the morph view and the center view, so it works only with that layout
 * class. move turns progress into the thumb's x position; show and hide switch all three views
 * together.
 */
package preview.seekbar.support.view.base;

import android.view.View;

import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.github.rubensousa.previewseekbar.PreviewView;

/**
 * Places the preview container above the thumb (kept inside the layout) and the morph view on the
 * thumb, and shows or hides them.
 */
public class PreviewIndicator {
    private final PreviewLayout layout;

    public PreviewIndicator(PreviewLayout layout) {
        this.layout = layout;
    }

    public void move(int progress) {
        PreviewSeekBarLayout parent = (PreviewSeekBarLayout) layout;
        PreviewView seekBar = layout.getSeekBar();
        View bar = (View) seekBar;
        int max = seekBar.getMax();
        // A max of 0 gives fraction 0 instead of a division by zero. For example, progress 25 with
        // max 100 gives 0.25, which becomes 0.75 in right-to-left layouts.
        float fraction = max > 0 ? (float) progress / max : 0;
        if (bar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
            fraction = 1 - fraction;
        // The padding is left out of the track: a width of 500 with 20 px of padding on each side
        // gives 460, so thumbX = barX + 20 + 0.25 × 460 = barX + 135.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float thumbX = bar.getX() + bar.getPaddingLeft() + fraction * track;

        View container = parent.container;
        float x = thumbX - container.getWidth() / 2f;
        // Clamps the container to [0, parentWidth − containerWidth]. If the container is wider
        // than the parent, the bound goes negative and max turns it to 0.
        x = Math.max(0, Math.min(x, parent.getWidth() - container.getWidth()));
        container.setX(x);

        parent.morphView.setX(thumbX - parent.morphView.getWidth() / 2f);
        parent.morphView.setY(bar.getY() + (bar.getHeight() - parent.morphView.getHeight()) / 2f);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the views' sizes, so the widths that move reads stay valid for the next
        // show.
        setVisibility(View.INVISIBLE);
    }

    private void setVisibility(int visibility) {
        PreviewSeekBarLayout parent = (PreviewSeekBarLayout) layout;
        parent.container.setVisibility(visibility);
        parent.morphView.setVisibility(visibility);
        parent.centerView.setVisibility(visibility);
    }
}
