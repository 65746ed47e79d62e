/*
 * Robolectric tests check what ActivityPermissionLLP does for each "what_permission" extra. 2424
 * shows the storage text, requests permissions with 2424 as the request code, and on a grant opens
 * MainActivityLLPVC and closes; 2423 shows a dialog whose positive button opens the system
 * write-settings page for this package and closes; no extra at all closes the screen straight
 * away.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import audio.converter.video.cutter.mp3.cutter.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityPermissionLLPTest {
    @Test
    public void storage() {
        ActivityPermissionLLP a = Robolectric.buildActivity(ActivityPermissionLLP.class,
                new Intent().putExtra("what_permission", 2424)).setup().get();
        assertEquals(a.getString(R.string.sd_permi), ((TextView) a.findViewById(R.id.textView)).getText().toString());
        // The request code of the permission request is the value passed in the extra.
        assertEquals(2424, shadowOf(a).getLastRequestedPermission().requestCode);
        // The names are the activity's own requiredPermissions, so results line up with them; 0 is
        // the value of PERMISSION_GRANTED, so all three are grants.
        a.onRequestPermissionsResult(2424, ActivityPermissionLLP.requiredPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, 0, 0});
        assertEquals(MainActivityLLPVC.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void ring() {
        ActivityPermissionLLP a = Robolectric.buildActivity(ActivityPermissionLLP.class,
                new Intent().putExtra("what_permission", 2423)).setup().get();
        // The dialog is already showing once setup finishes, before any looper idle.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work triggered by the click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        // The "package:" data Uri points the settings page at this app.
        assertEquals("package:" + a.getPackageName(), next.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noExtrasClosesTheScreen() {
        // An intent with no extras is enough to make the screen close.
        ActivityPermissionLLP a = Robolectric.buildActivity(ActivityPermissionLLP.class, new Intent()).setup().get();
        assertTrue(a.isFinishing());
    }
}
