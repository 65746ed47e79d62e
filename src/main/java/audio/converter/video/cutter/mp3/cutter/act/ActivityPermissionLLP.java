/*
 * Requests the runtime permissions chosen by the "what_permission" extra, then moves on or closes.
 * For code 2424, if storage reading is not yet granted, it either shows a rationale dialog or
 * requests the storage and audio permissions directly. The result callback then opens
 * MainActivityLLPVC on a grant, or finishes with a message on denial. Code 2423 always shows the
 * ringtone permission dialog, whose buttons are handled by the listener classes. Below Android M,
 * or with no intent extras, the activity finishes at once.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import audio.converter.video.cutter.mp3.cutter.R;

import app.cutter.core.common.shared.base.callbacks.RingPermissionClickListener;
import app.cutter.core.common.shared.base.callbacks.RingPermissionShowListener;
import app.cutter.core.common.shared.base.callbacks.StoragePermissionClickListener;
import app.cutter.core.common.shared.base.callbacks.StoragePermissionShowListener;

public class ActivityPermissionLLP extends AppCompatActivity {

    /**
     * Evaluated once at class load, because runtime permission requests exist only from API 23 on.
     */
    public static final boolean runtimePermissionsSupported =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final String[] requiredPermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO"};
    public TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_llp);

        messageView = (TextView) findViewById(R.id.textView);

        if (!runtimePermissionsSupported) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }
        // A missing extra reads as 0, which matches no case, so nothing is requested and the
        // activity stays open.
        int what_permission = extras.getInt("what_permission");
        switch (what_permission) {
            case 2424:
                messageView.setText(getString(R.string.sd_permi));
                // If read access is already granted, nothing is requested and the activity stays
                // open showing the message.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPermissionLLP.this);
                        builder.setCancelable(false);
                        builder.setMessage(getString(R.string.sd_permi));
                        builder.setPositiveButton(android.R.string.ok, new StoragePermissionClickListener(this));
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setOnShowListener(new StoragePermissionShowListener(this, alertDialog));
                        alertDialog.show();
                    } else {
                        // All three permissions are requested together under code 2424, which
                        // onRequestPermissionsResult matches.
                        ActivityCompat.requestPermissions(this,
                                requiredPermissions,
                                2424);
                    }
                }
                break;

            case 2423:
                messageView.setText(getString(R.string.grant_per_ring));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.grant_per_ring));
                builder.setPositiveButton(android.R.string.ok, new RingPermissionClickListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.setOnShowListener(new RingPermissionShowListener(this, alertDialog));
                alertDialog.show();
                break;

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Only the first result is checked, and by its position in requiredPermissions that is
            // READ_EXTERNAL_STORAGE. Example: results [granted, denied, denied] still open the
            // main screen. An empty array from a cancelled request counts as denied.
            case 2424: { // accept permission

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    startActivity(new Intent(this, MainActivityLLPVC.class));
                    finish();
                } else {
                    // Permission Denied
                    messageView.setText(getString(R.string.sd_permi));
                    Toast.makeText(this, getString(R.string.sd_permi), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }

        }
    }
}
