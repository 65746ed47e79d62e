/*
 * Handles the neutral button. It stores the current time under the remind key, which the remind
 * interval is then counted from, and passes the button on to the optional listener. The ask-again
 * flag is left as it was.
 */
package app.rate.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * "Later": the remind interval counts from now.
 */
public class RateNeutralClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final OnRateClickListener listener;

    public RateNeutralClickListener(Context context, OnRateClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RateDialogManager.getPreferences(context).edit()
                .putLong(RateDialogManager.PREF_KEY_REMIND_INTERVAL, System.currentTimeMillis()).apply();
        if (listener != null) {
            listener.onRateClick(which);
        }
    }
}
