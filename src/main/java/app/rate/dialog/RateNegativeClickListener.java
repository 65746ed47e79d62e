/*
 * Handles the negative button. It writes false to the ask-again flag in the rating preferences, so
 * the dialog is not offered again, then passes the button to the listener.
 */
package app.rate.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * "No thanks": stops asking.
 */
public class RateNegativeClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final OnRateClickListener listener;

    public RateNegativeClickListener(Context context, OnRateClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateDialogManager.setAgreeShowDialog(context, false);
        // The listener is optional and may be null.
        if (listener != null) {
            listener.onRateClick(which);
        }
    }
}
