/*
 * Asks the user for write access to a storage folder through the system document-tree picker, then
 * reports the result to the rest of the app. onCreate shows an explaining dialog, and its grant
 * button launches the picker under request code 1. onActivityResult takes a persistable read and
 * write grant and finishes. onDestroy sends the permissionGranted flag as a local broadcast.
 * Cancelling the dialog and returning from the picker both finish the activity, so the result goes
 * out when it is destroyed.
 */
package audio.converter.video.cutter.mp3.cutter.FileOperation.Acitivity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import audio.converter.video.cutter.mp3.cutter.R;

public class SAFPermissionActivityLLP extends AppCompatActivity {

    /**
     * Stays false unless the picker returns a tree URI; it is read in onDestroy, so a cancel or
     * back press reports no access.
     */
    public boolean permissionGranted = false;
    public static final int defaultValue = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataP) {
        super.onActivityResult(requestCode, resultCode, dataP);

        if (requestCode == 1) {
            if (resultCode != RESULT_OK || dataP.getData() == null) {
                permissionGranted = false;
            } else {
                Uri treeUri = dataP.getData();
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                // Taking the persistable grant keeps read and write access to the chosen tree
                // across app restarts.
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                permissionGranted = true;
            }

            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The dialog is shown only when some app can handle the tree picker; otherwise nothing is
        // shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.write_access)
                    .setMessage(R.string.saf_message)
                    .setNeutralButton(R.string.help, (dialog, which) -> {
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "7hYf954AycA"));
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + "7hYf954AycA"));
                        try {
                            startActivity(launchIntent);
                        } catch (ActivityNotFoundException ex) {
                            startActivity(httpIntent);
                        }
                        // Cancelling fires the cancel listener below, which finishes the activity
                        // with no grant.
                        dialog.cancel();
                    })
                    .setPositiveButton(R.string.grant_access, (dialog, which) -> startActivityForResult(intent, 1))
                    .setOnCancelListener(dialog -> finish())
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        // The broadcast is sent before super.onDestroy, so it carries whatever flag was set by
        // then.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.uplayer.SAF_RESULT");
        intent.putExtra("com.uplayer.SAF_GRANTED", permissionGranted);
        manager.sendBroadcast(intent);
        super.onDestroy();
    }

}
