/*
 * Turns this image button into a key-repeat control. A long press records the start time and posts
 * repeatRunnable. That runnable reports to repeatListener and posts itself again every
 * repeatInterval ms for as long as the button stays pressed. A touch-up, or a key-up of D-pad
 * center or Enter, removes the runnable and sends one closing report with count -1. pressStartTime
 * also serves as the "repeating" flag: it is zero when idle and set only by performLongClick.
 */
package audio.converter.video.cutter.mp3.cutter.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public class RepeatingImageButtonLLP extends AppCompatImageButton {
    public interface RepeatListener {
        /**
         * duration is the time in ms since the long press began. repeatCount is 0, 1, 2 and so on
         * while the button is held, and -1 on the call made at release.
         */
        void onRepeat(View view, long duration, int repeatCount);
    }

    public RepeatingImageButtonLLP(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButtonLLP(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Focusable so the key paths below can reach the button. Long-clickable so
        // performLongClick fires, and that is what starts the repeats.
        setFocusable(true);
        setLongClickable(true);
    }

    public RepeatListener repeatListener;
    public long pressStartTime;
    public int repeatCount;
    public long repeatInterval = 500;
    public static final int UNSET_VALUE = 0;

    /**
     * Reschedules itself every repeatInterval ms only while the button is still pressed, so a release
     * ends the chain even if a run is already queued.
     */
    public final Runnable repeatRunnable = new Runnable() {

		@Override
		public void run() {
			dispatchRepeat(false);
			if (RepeatingImageButtonLLP.this.isPressed()) {
				postDelayed(this, repeatInterval);
			}
		}
	};

	// A repeat count of -1 marks the final call after the button is released.
	public final void dispatchRepeat(boolean finished) {
		long now = SystemClock.elapsedRealtime();
        RepeatListener listener = this.repeatListener;
        if (listener != null) {
            // The post-increment hands out 0 on the first run, then 1, then 2. The closing call
            // passes -1 and leaves the counter alone.
            listener.onRepeat(this, now - pressStartTime, finished ? -1 : repeatCount++);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Center and Enter are reported as consumed even if super does not consume them, while
        // super still updates the pressed state.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            super.onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            removeCallbacks(repeatRunnable);
            // Nonzero only once a long press has started repeating, so a short tap sends no
            // closing call. Resetting to 0 keeps a second up event from sending another one.
            if (pressStartTime != 0) {
                dispatchRepeat(true);
                pressStartTime = 0;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(repeatRunnable);
            if (pressStartTime != 0) {
                dispatchRepeat(true);
                pressStartTime = 0;
            }
        }
        return super.onTouchEvent(event);
    }

	@Override
	public boolean performLongClick() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // durations stay monotonic.
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        // Posted rather than run inline, so the first report (count 0) arrives on the next loop
        // pass. Because super is not called, no OnLongClickListener runs.
        post(repeatRunnable);
        return true;
    }
}
