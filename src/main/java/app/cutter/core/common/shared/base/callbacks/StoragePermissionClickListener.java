package app.cutter.core.common.shared.base.callbacks;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import audio.converter.video.cutter.mp3.cutter.act.ActivityPermissionLLP;

/** OK on the storage rationale dialog: asks for the permissions again under request code 2424. */
public class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public StoragePermissionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result comes back to this activity's onRequestPermissionsResult under request code
        // 2424.
        ActivityCompat.requestPermissions(activity, ActivityPermissionLLP.requiredPermissions, 2424);
    }
}
