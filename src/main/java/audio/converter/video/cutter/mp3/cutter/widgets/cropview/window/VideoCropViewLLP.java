package audio.converter.video.cutter.mp3.cutter.widgets.cropview.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Holds the player surface (player_surface_frame) and the crop window over it. It takes the
 * video's shape (videoWidth x videoHeight, turned by videoRotation) inside the room it is given,
 * so the crop window's pixels map straight onto the video's.
 */
public class VideoCropViewLLP extends FrameLayout {
    public int videoWidth;
    public int videoHeight;
    public int videoRotation;
    public CropViewLLP cropOverlay;

    public VideoCropViewLLP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cropOverlay = (CropViewLLP) findViewById(R.id.crop_overlay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int vw = videoWidth;
        int vh = videoHeight;
        // At 90 or 270 degrees, the sides swap, so a 1920x1080 video is fitted as 1080x1920.
        if (videoRotation == 90 || videoRotation == 270) {
            vw = videoHeight;
            vh = videoWidth;
        }
        if (vw > 0 && vh > 0 && width > 0 && height > 0) {
            // The products compare width/height with vw/vh without division. long keeps large
            // sizes from overflowing.
            if ((long) width * vh > (long) height * vw) {
                // For example, a 1080x1920 room and a 1920x1080 video: 1080·1080 is less than
                // 1920·1920, so the height becomes 1080·1080/1920 = 607.
                width = height * vw / vh;
            } else {
                height = width * vh / vw;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // With no known video size, this takes whatever it is offered.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Enabled shows the crop window; disabled hides it. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (cropOverlay != null) {
            // GONE also stops the crop window from taking touches.
            cropOverlay.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setFixedAspectRatio(boolean fixed) {
        // Call only after onFinishInflate has found crop_overlay.
        cropOverlay.setFixedAspectRatio(fixed);
    }

    public void setAspectRatio(int x, int y) {
        cropOverlay.setAspectRatio(x, y);
    }
}
