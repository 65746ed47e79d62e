package app.rate.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Rate": opens the app's store page and stops asking.
 */
public class RatePositiveClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final OnRateClickListener listener;

    public RatePositiveClickListener(Context context, OnRateClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package name comes from the context, so the link always points at the installed app.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        RateDialogManager.setAgreeShowDialog(context, false);
        if (listener != null) {
            listener.onRateClick(which);
        }
    }
}
