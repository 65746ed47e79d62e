/*
 * Carries out a rename or a delete for the file paths passed in the launch intent. Paths that
 * AppDirs.isInternalPath accepts are handled with plain File calls, and all others go through a
 * document tree held by SafStorage. onCreate reads the paths and the operation code and calls
 * handleOperation. That opens the rename or delete dialog, or shows the storage access dialog when
 * no tree grant is stored or the path does not resolve in it. After the user picks a tree,
 * onActivityResult stores and persists the grant and reruns handleOperation. A touch on the root
 * layout closes the activity.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import audio.converter.video.cutter.mp3.cutter.R;

import app.cutter.core.common.shared.base.callbacks.PostRenameTask;
import audio.converter.video.cutter.mp3.cutter.util.FileUtils;
import audio.converter.video.cutter.mp3.cutter.utils.AppDirs;
import audio.converter.video.cutter.mp3.cutter.utils.AppUtils;

import document.storage.access.SafStorage;
import document.storage.access.StorageAccessDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class ActivityFileAccessLLP extends AppCompatActivity {

    public ArrayList<String> paths;
    public int operation;
    public SafStorage storage;
    public static final int defaultValue = 0;

    /**
     * Posts to the UI thread so callers on any thread can use it; the context must be an Activity
     * or the cast fails.
     */
    public static void showFragmentDialog(Context parentActivity) {
        ((Activity) parentActivity).runOnUiThread(() -> {
            StorageAccessDialog dialog = new StorageAccessDialog();
            dialog.show(((Activity) parentActivity).getFragmentManager(), "");
        });
    }

    public final void confirmDelete(final Context context, final ArrayList<String> paths) {
        AlertDialog.Builder _builder = new AlertDialog.Builder(context);
        _builder.setTitle(getString(R.string.delete));
        // If formatting fails, the message stays null and the dialog shows only the title and
        // buttons.
        String string = null;
        try {
            string = String.format(getString(R.string.delete_desc), FileUtils.joinFileNames(this, paths));
        } catch (Exception e) {
            e.printStackTrace();
        }
        _builder.setMessage(string);

        _builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            for (String path : paths) {
                boolean shouldTry = true;
                // Internal paths are deleted directly and never fall through to SAF, even when
                // delete returns false.
                if (AppDirs.isInternalPath(path)) {
                    try {
                        new File(path).delete();
                        shouldTry = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        shouldTry = false;
                    }
                }
                if (shouldTry) {
                    // A stored "permission" string means onActivityResult saved a tree grant; the
                    // path must also resolve to a DocumentFile inside that tree.
                    boolean hasStoragePermission = storage.preferences.getString("permission", null) != null;
                    DocumentFile documentSourceFile = hasStoragePermission ? storage.getDocumentFile(new File(path)) : null;
                    if (hasStoragePermission && documentSourceFile != null) {
                        try {
                            storage.getDocumentFile(new File(path)).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Without access the loop stops here: later paths are not processed, the
                        // failing path is kept in pendingPath, and the activity stays open for the
                        // access dialog. Example: for [internal A, external B, C] with no grant, A
                        // is deleted, B becomes pendingPath and C is left until access is granted.
                        pendingPath = path;
                        showFragmentDialog(ActivityFileAccessLLP.this);
                        EventBus.getDefault().post("filedel");
                        return;
                    }
                }
            }
            // Subscribers are notified only after every path has been handled, and then the
            // activity closes.
            EventBus.getDefault().post("filedel");
            ActivityFileAccessLLP.this.finish();

        });
        _builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> ActivityFileAccessLLP.this.finish());
        _builder.show();
    }

    public final void showRenameDialog(final Context context, final String path, final boolean safQuestion) {
        AlertDialog.Builder _builder = new AlertDialog.Builder(context);
        String name = AppUtils.getFileName(path);
        String extension = AppUtils.getExtension(name);
        _builder.setTitle(getString(R.string.rename));
        View layout = getLayoutInflater().inflate(R.layout.edittext_llp, null);
        EditText editText = (EditText) layout.findViewById(R.id.delete_msg);
        // When AppUtils reports an extension, the box shows the text before the last dot, and OK
        // appends "." plus that extension again. Example: with extension mp3, typing track gives
        // track.mp3.
        editText.setText(extension != null ? name.substring(0, name.lastIndexOf(".")) : name);
        _builder.setView(layout);
        _builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            String newPath = editText.getText().toString();
            File file = new File(path);
            if (safQuestion) {
                DocumentFile target = storage.getDocumentFile(file);
                target.renameTo(extension != null ? (newPath + "." + extension) : newPath);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target.getUri()));
                Handler handler = new Handler();
                // PostRenameTask runs 400 ms later on the current thread's looper, after the media
                // scan request has been sent.
                handler.postDelayed(new PostRenameTask(ActivityFileAccessLLP.this), 400);
            } else {
                File newfile = new File(file.getParent(), extension != null ? (newPath + "." + extension) : newPath);
                // A name that already exists is refused with a toast; the dialog closes without
                // renaming and the activity stays open.
                if (newfile.exists()) {
                    // file already exists
                    Toast.makeText(context, R.string.already_avail, Toast.LENGTH_LONG).show();
                } else {
                    // success/ rename
                    file.renameTo(newfile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newfile)));
                    Handler handler = new Handler();
                    handler.postDelayed(new PostRenameTask(ActivityFileAccessLLP.this), 400);
                }
            }
        });
        _builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> ActivityFileAccessLLP.this.finish());
        _builder.show();
    }

    public final DocumentFile findDocumentFile(String path) {
        File file = new File(path);

        return storage.getDocumentFile(file);
    }

    /**
     * The operation code comes from the "oprtn" extra. Rename uses only the first path. Delete
     * checks access for pendingPath and then asks to confirm all paths; pendingPath is the first
     * path on launch or the path that stopped confirmDelete.
     */
    public final void handleOperation(int operation) {

        // 501 = rename, 502 = delete
        if (operation == 501) {
            final String path = paths.get(0);
            if (AppDirs.isInternalPath(path)) {
                showRenameDialog(ActivityFileAccessLLP.this, path, false);
            } else {
                boolean hasStoragePermission = storage.preferences.getString("permission", null) != null;
                DocumentFile documentSourceFile = hasStoragePermission ? storage.getDocumentFile(new File(path)) : null;
                if (hasStoragePermission && documentSourceFile != null) {
                    showRenameDialog(ActivityFileAccessLLP.this, path, true);
                } else {
                    showFragmentDialog(this);
                }
            }
        } else if (operation == 502) {
            if (!AppDirs.isInternalPath(pendingPath)) {
                if (findDocumentFile(pendingPath) == null) {
                    showFragmentDialog(this);
                } else {
                    confirmDelete(ActivityFileAccessLLP.this, paths);
                }
            } else {
                confirmDelete(ActivityFileAccessLLP.this, paths);
            }
        }
    }

    public String pendingPath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than OK, such as backing out of the picker, closes the activity; the
        // super call still runs.
        if (resultCode != Activity.RESULT_OK) finish();
        if (resultCode == Activity.RESULT_OK && intent != null && requestCode == StorageAccessDialog.REQUEST_TREE) {
            Uri uri = intent.getData();
            // Persist URI in shared preference so that you can use it later.
            SharedPreferences pref = storage.preferences;
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("permission", intent.getData()
                        .toString());
                editor.apply();
            }
            final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

            // With the grant taken and stored, SafStorage lookups can resolve paths in the tree,
            // so handleOperation repeats the requested operation with the new access.
            ActivityFileAccessLLP.this.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            handleOperation(operation);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fayalacess_llp);

        findViewById(R.id.layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        storage = new SafStorage(this);
        final Bundle extras = getIntent().getExtras();
        paths = extras.getStringArrayList("paths");
        operation = extras.getInt("oprtn");

        // With no paths, no operation is started and the activity stays open until it is touched.
        if (paths == null) {
            return;
        }
        if (paths.size() < 1) {
            return;
        }
        pendingPath = paths.get(0);

        handleOperation(operation);

    }


}
