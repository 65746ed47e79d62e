/*
 * Shows a read-only dialog listing file names in one output folder under the shared storage root.
 * newInstance stores the folder name in the arguments, and onCreateDialog reads it back, sorts the
 * folder's entries by modification time and keeps only plain files.
 */
package audio.converter.video.cutter.mp3.cutter.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Lists the files of one of the converter's output folders (an OutputDirs name), newest first.
 */
public class OutputListDialog extends DialogFragment {
    private static final String ARG_DIR = "dir";

    public static OutputListDialog newInstance(String dir) {
        OutputListDialog dialog = new OutputListDialog();
        Bundle args = new Bundle();
        args.putString(ARG_DIR, dir);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must have been made through newInstance; otherwise there are no arguments
        // to read here.
        String dir = getArguments().getString(ARG_DIR);
        File folder = new File(Environment.getExternalStorageDirectory(),
                getString(R.string.output_folder) + "/" + dir);
        // listFiles returns null when the folder is missing or unreadable, which leaves the list
        // empty instead of failing.
        File[] files = folder.listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped so that larger timestamps sort first: for a at
                    // 1000 ms and b at 2000 ms this returns 1, so b comes first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Subfolders are dropped, so only plain files are named.
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(folder.getPath())
                .setItems(names.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
