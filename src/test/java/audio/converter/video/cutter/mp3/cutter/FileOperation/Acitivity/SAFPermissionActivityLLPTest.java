/*
 * Takes SAFPermissionActivityLLP through a storage grant in Robolectric. It registers a picker so
 * the document tree intent resolves, collects result broadcasts through LocalBroadcastManager, and
 * clicks the positive button of the dialog the activity shows. It then feeds back a tree Uri as
 * the picker's result. The test expects the activity to finish, the Uri to be persisted as a
 * permission, and exactly one broadcast saying granted after destroy.
 */
package audio.converter.video.cutter.mp3.cutter.FileOperation.Acitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SAFPermissionActivityLLPTest {

    @Test
    public void aPickedTreeIsPersistedAndReportedGranted() {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "Picker";
        // Gives the started tree intent an activity to resolve to inside Robolectric's package
        // manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), picker);
        // Collects every broadcast, so the final check proves that exactly one arrived and that it
        // carried true.
        List<Boolean> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra("com.uplayer.SAF_GRANTED", false));
            }
        }, new IntentFilter("com.uplayer.SAF_RESULT"));

        ActivityController<SAFPermissionActivityLLP> controller = Robolectric.buildActivity(SAFPermissionActivityLLP.class).setup();
        SAFPermissionActivityLLP activity = controller.get();
        // setup creates, starts and resumes the activity, and the grant dialog is the latest one
        // shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted click work before asking which activity was started for a result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());

        // The tree id is "1234-ABCD:", so SafStorage reads volume 1234-ABCD with an empty folder,
        // which means the whole volume root.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(activity.isFinishing());
        // The first persisted permission must be exactly the returned tree.
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The broadcast list is checked only after destroy and an idle loop, so a result sent on
        // destroy or posted later still counts.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), results);
    }
}
