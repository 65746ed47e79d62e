/*
 * Runs each time the rating dialog appears. It stamps the time on RateDialogManager's shared
 * instance, which is the moment showInterval is measured from, then paints the positive, neutral
 * and negative buttons in the app colour.
 */
package app.rate.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Records when the rating dialog was shown (for showInterval) and colours its buttons.
 */
public class RateDialogShowListener implements DialogInterface.OnShowListener {
    private final AlertDialog dialog;
    private final Context context;

    public RateDialogShowListener(AlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface d) {
        // Only RateDialogManager.with() creates the instance, so without one no time is stamped.
        if (RateDialogManager.instance != null) {
            RateDialogManager.instance.lastShownTime = System.currentTimeMillis();
        }
        int color = context.getResources().getColor(R.color.card_icon_color);
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            // A button the dialog was built without is null and skipped, so dialogs with fewer
            // than three buttons work too.
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }
}
