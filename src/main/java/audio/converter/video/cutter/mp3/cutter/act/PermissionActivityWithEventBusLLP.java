/*
 * Gives activities storage permission checks and requests through EasyPermissions, on top of the
 * EventBus-aware base activity. hasStoragePermission and requestStoragePermission both cover READ
 * and WRITE external storage, and the request uses code 123, which subclasses pair with
 * @AfterPermissionGranted(123). System results are forwarded to EasyPermissions. A permanent
 * denial that includes READ opens the app settings dialog, and returning from it requests again if
 * both permissions are then held. Other denials are ignored.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import audio.converter.video.cutter.mp3.cutter.R;


import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that checks and requests the storage permission and handles its callbacks.
 */
public class PermissionActivityWithEventBusLLP extends ActivityEventCompatLLP implements EasyPermissions.PermissionCallbacks {

    /**
     * Only READ is listed, so onPermissionsDenied reacts whenever READ is among the denied
     * permissions, whether or not WRITE is.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (!perms.containsAll(Arrays.asList(storagePermissions))) {
            return;
        }

        // Permanent denial is the only case handled. A plain refusal leaves the activity open,
        // whereas PermissionActivityLLP finishes in that case.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String rationale = null;
            String title = null;
            String positiveButtonText = null;
            String negativeButtonText = null;

            // The null locals make every fallback apply, so the title, rationale and button labels
            // always come from resources.
            if (TextUtils.isEmpty(title))
                title = getString(R.string.sd_permi);
            if (TextUtils.isEmpty(rationale))
                rationale = getString(R.string.prem_required);
            if (TextUtils.isEmpty(positiveButtonText))
                positiveButtonText = getString(android.R.string.ok);
            if (TextUtils.isEmpty(negativeButtonText))
                negativeButtonText = getString(android.R.string.cancel);
            new AppSettingsDialog.Builder(this).setTitle(title).setRationale(rationale)
                    .setPositiveButton(positiveButtonText).setNegativeButton(negativeButtonText)
                    .setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
        }
    }



    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * True only when both READ and WRITE are granted, a wider set than storagePermissions.
     */
    public boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestStoragePermission() {
        // Request code 123 ties the result to methods annotated @AfterPermissionGranted(123), such
        // as SDPermissionReq in MainActivityLLPVC.
        EasyPermissions.requestPermissions(this, getString(R.string.sd_permi), 123, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings dialog, a new request is made only if both permissions are
        // already held.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (hasStoragePermission())
                requestStoragePermission();
        }
    }

    /**
     * This and the other lifecycle overrides below only delegate to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // EasyPermissions dispatches the result to the callbacks above and to annotated
            // methods for the request code. Any exception it throws is printed and dropped.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
