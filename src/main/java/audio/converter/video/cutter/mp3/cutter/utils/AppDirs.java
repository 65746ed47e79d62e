package audio.converter.video.cutter.mp3.cutter.utils;

import android.os.Environment;
import java.io.File;

public class AppDirs {
    /** The app's folder on the shared storage (R.string.output_folder), which holds its outputs. */
    public static File rootDir = new File(Environment.getExternalStorageDirectory(), "AudioVideoConverter");

    /** True for a path on the primary shared storage, which the app may change with plain file calls. */
    public static boolean isInternalPath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Adding "/" stops a sibling folder whose name only begins with the root's name from
        // matching.
        return path.equals(root) || path.startsWith(root + "/");
    }
}
