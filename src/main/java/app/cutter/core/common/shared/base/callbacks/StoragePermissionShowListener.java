package app.cutter.core.common.shared.base.callbacks;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/** Colours the storage-permission dialog's OK button once the dialog shows, as the ring dialog's. */
public class StoragePermissionShowListener extends RingPermissionShowListener {
    public StoragePermissionShowListener(Activity activity, AlertDialog alertDialog) {
        // Adds nothing; the OK button gets the ring dialog's colour.
        super(activity, alertDialog);
    }
}
