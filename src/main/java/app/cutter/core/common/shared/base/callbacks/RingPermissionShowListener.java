/*
 * Paints the dialog's positive button in the app's card icon colour. This has to wait for onShow
 * because an AlertDialog builds its buttons only when it is shown, and before that getButton finds
 * nothing. The storage dialog's listener reuses it unchanged.
 */
package app.cutter.core.common.shared.base.callbacks;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import audio.converter.video.cutter.mp3.cutter.R;

/** Colours a permission dialog's OK button once the dialog shows. */
public class RingPermissionShowListener implements DialogInterface.OnShowListener {
    private final Activity activity;
    private final AlertDialog alertDialog;

    public RingPermissionShowListener(Activity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(activity.getResources().getColor(R.color.card_icon_color));
    }
}
