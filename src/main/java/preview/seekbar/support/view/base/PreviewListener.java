package preview.seekbar.support.view.base;

import com.github.rubensousa.previewseekbar.PreviewView;

/**
 * Shows the layout's preview while its seek bar is dragged and keeps it over the thumb. It acts
 * only once attached (the layout has been laid out) and while enabled.
 */
public class PreviewListener implements PreviewView.OnPreviewChangeListener {
    public final PreviewLayout layout;
    /**
     * Must be set before attached and enabled are both true, or the callbacks throw
     * NullPointerException.
     */
    public PreviewIndicator indicator;
    public boolean enabled;
    public boolean attached;

    public PreviewListener(PreviewLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onStartPreview(PreviewView previewView) {
        if (attached && enabled) {
            indicator.move(previewView.getProgress());
            indicator.show();
        }
    }

    @Override
    public void onPreview(PreviewView previewView, int progress, boolean fromUser) {
        // Progress set by code rather than by a drag does not move the preview.
        if (attached && enabled && fromUser)
            indicator.move(progress);
    }

    @Override
    public void onStopPreview(PreviewView previewView) {
        // Hides even when disabled, so turning the preview off mid-drag still closes it.
        if (attached)
            indicator.hide();
    }
}
