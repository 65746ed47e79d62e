package preview.seekbar.support.view.base;

import com.github.rubensousa.previewseekbar.PreviewView;

/**
 * A layout that holds a preview seek bar and the preview shown above it.
 */
public interface PreviewLayout {
    /**
     * The seek bar must also be a View, because PreviewIndicator casts it to one.
     */
    PreviewView getSeekBar();
}
