package audio.converter.video.cutter.mp3.cutter.utils;

import android.os.Environment;

public class AppDirs {

	/** True for a path on the primary shared storage, which the app may change with plain file calls. */
	public static boolean isInternalPath(String path) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		return path.equals(root) || path.startsWith(root + "/");
	}
}
