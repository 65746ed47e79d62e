package app.cutter.core.common.shared.base.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * OK on the ring-permission dialog: opens the system screen where the user lets this app change
 * system settings (needed to set a ringtone), then closes the asking screen.
 */
public class RingPermissionClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public RingPermissionClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any failure to open the settings screen is caught, so the screen still closes.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The "package:" data opens this app's own entry rather than the full list.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the settings screen opened.
        activity.finish();
    }
}
