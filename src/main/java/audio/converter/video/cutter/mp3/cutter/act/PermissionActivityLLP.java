/*
 * Handles the outcome of requests for READ and WRITE external storage through EasyPermissions. The
 * system result is forwarded to the library, which calls back onPermissionsGranted or
 * onPermissionsDenied. A permanent denial of both opens the app settings dialog, whose return is
 * checked in onActivityResult. Any other denial of both finishes the activity, and a denial
 * missing either permission goes to the overridable onStorageDenied hook.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import audio.converter.video.cutter.mp3.cutter.R;


import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that handles the storage permission callbacks.
 */
public class PermissionActivityLLP extends ActivityAdsLLP implements EasyPermissions.PermissionCallbacks {

    /**
     * Both permissions must appear in the denied list before the settings-dialog or finish path is
     * taken.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If the denied list lacks either permission, for example when only WRITE was refused, the
        // onStorageDenied hook runs and nothing else happens.
        if (!perms.containsAll(Arrays.asList(storagePermissions))) {
            onStorageDenied();
            return;
        }

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The locals start null, so each isEmpty check passes and the dialog always takes its
            // title, rationale and button labels from string resources.
            String rationale = null;
            String title = null;
            String positiveButtonText = null;
            String negativeButtonText = null;

            if (TextUtils.isEmpty(title))
                title = getString(R.string.sd_permi);
            if (TextUtils.isEmpty(rationale))
                rationale = getString(R.string.prem_required);
            if (TextUtils.isEmpty(positiveButtonText))
                positiveButtonText = getString(android.R.string.ok);
            if (TextUtils.isEmpty(negativeButtonText))
                negativeButtonText = getString(android.R.string.cancel);
            // The dialog uses the library's default settings request code, the same value
            // onActivityResult checks.
            new AppSettingsDialog.Builder(this).setTitle(title).setRationale(rationale)
                    .setPositiveButton(positiveButtonText).setNegativeButton(negativeButtonText)
                    .setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
        } else {
            finish();
        }
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen with both permissions held, they are requested again
        // under code 123.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                EasyPermissions.requestPermissions(this, getString(R.string.sd_permi), 123, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Empty here; a subclass can override it to react when the denial lacks either storage
     * permission.
     */
    public void onStorageDenied() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // EasyPermissions dispatches the result to the callbacks above and to any method
            // annotated for this request code. Exceptions from that dispatch are printed and
            // dropped.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
