package audio.converter.video.cutter.mp3.cutter.utils;

import android.os.AsyncTask;
import android.os.Environment;

public class AppUtils {

	/** Path of the primary shared storage, where the video search starts. */
	public static String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

	/** True when the task ran to its end (false for none or one still waiting or running). */
	public static boolean isFinished(AsyncTask<?, ?, ?> task) {
		return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
	}

	/** The last part of the path, with its extension. */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The text after the last dot of the name, or null when it has no dot. */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot + 1);
	}
}
