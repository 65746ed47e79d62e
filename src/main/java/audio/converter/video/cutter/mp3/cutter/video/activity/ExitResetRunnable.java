package audio.converter.video.cutter.mp3.cutter.video.activity;

/**
 * Ends the "press again to exit" window of the converter.
 */
public class ExitResetRunnable implements Runnable {
    private final ActivityVideoConverterLLP activity;

    public ExitResetRunnable(ActivityVideoConverterLLP activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // After this runs, the next press no longer counts as the second one.
        activity.exitPending = false;
    }
}
