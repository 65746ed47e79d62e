package audio.converter.video.cutter.mp3.cutter.media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands files to the system media scanner so new outputs show up in the media store.
 */
public class MediaScanner {

    /**
     * Scans file; with recursive set and file a folder, scans the files inside it instead.
     */
    public static void scanFile(Context context, File file, boolean recursive) {
        ArrayList<String> paths = new ArrayList<String>();
        // listFiles gives null for a plain file, so a file is scanned itself even when recursive
        // is set.
        File[] children = file.listFiles();
        if (recursive && children != null) {
            // Only direct children are taken; subfolders are skipped, not descended into.
            for (File child : children) {
                if (child.isFile()) {
                    paths.add(child.getAbsolutePath());
                }
            }
        } else {
            paths.add(file.getAbsolutePath());
        }
        MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, null);
    }
}
