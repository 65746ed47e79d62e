package audio.converter.video.cutter.mp3.cutter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import androidx.core.content.ContextCompat;
import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.ActivityFileAccessLLP;
import com.android.media.video.player.abMediaPlayer;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import media.engine.core.common.shared.api.MediaPlayerApi;

public class AppUtils {

    /**
     * A new file in the output folder dir (an OutputDirs name) for input converted to format (a
     * name of formats_vid / formats_aud, used as the extension; null = the first video format,
     * mp4). The folder is created; an existing name gets a number: clip.mp3, clip-1.mp3, ...
     */
    public static String getOutputPath(String input, String dir, String format) {
        // This is the same folder OutputListDialog lists for the same dir.
        File folder = new File(Environment.getExternalStorageDirectory(),
                MyApplication.instance.getString(R.string.output_folder) + "/" + dir);
        // mkdirs returns false when the folder already exists, which is fine here.
        folder.mkdirs();
        String name = new File(input).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole instead of leaving it empty.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String extension = format == null ? "mp4" : format.toLowerCase(Locale.ENGLISH);
        File output = new File(folder, name + "." + extension);
        // Counts up until a name is free: clip-1, clip-2 and so on.
        for (int i = 1; output.exists(); i++) {
            output = new File(folder, name + "-" + i + "." + extension);
        }
        return output.getPath();
    }

    /**
     * Position label of the timeline: minutes:seconds.tenths, with hours in front when there are
     * any. Example: 75300 gives "01:15.3".
     */
    public static String formatTimeLabel(long millis) {
        // Minutes, seconds and tenths are remainders. Example: 3723450 gives "1:02:03.4".
        long hours = millis / 3600000;
        long minutes = millis / 60000 % 60;
        long seconds = millis / 1000 % 60;
        long tenths = millis / 100 % 10;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d.%d", hours, minutes, seconds, tenths);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d.%d", minutes, seconds, tenths);
    }


    /** Player time: "mm:ss", or "h:mm:ss" from an hour on; a negative time gets a leading "-". */
    public static String formatTime(long millis) {
        String sign = millis < 0 ? "-" : "";
        // Truncates to whole seconds. Example: -65999 gives "-01:05", and 3600000 gives "1:00:00".
        long seconds = Math.abs(millis) / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, seconds / 3600, seconds % 3600 / 60, seconds % 60);
        return String.format(Locale.US, "%s%02d:%02d", sign, seconds / 60, seconds % 60);
    }

    /** The file's name with its extension. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The file's name without its extension. */
    public static String getFileTitle(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // A name whose only dot is its first character, such as .nomedia, is returned whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** The engine player behind a MediaPlayerApi, or null when it is another one. */
    public static abMediaPlayer unwrapPlayer(MediaPlayerApi player) {
        // instanceof is false for null, so a null player also yields null.
        return player instanceof abMediaPlayer ? (abMediaPlayer) player : null;
    }

    /** Size in B, KB, MB or GB with one decimal, e.g. "1.5 MB". */
    public static String formatFileSize(long bytes) {
        // Below 1024 the exact count is shown, with no decimal.
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Examples: 1536 gives "1.5 KB" and 1048576 gives "1.0 MB"; the loop stops at TB, so
        // larger sizes show as thousands of TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** Asks to delete the files on the file access screen (operation 502), which confirms and posts "filedel". */
    public static void deleteFiles(Activity activity, ArrayList<String> paths) {
        Intent intent = new Intent(activity, ActivityFileAccessLLP.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("oprtn", 502);
        activity.startActivity(intent);
    }


    /** Path of the primary shared storage, where the video search starts. */
    public static String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

    /** True when the task ran to its end (false for none or one still waiting or running). */
    public static boolean isFinished(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /** The text after the last dot of the name, or null when it has no dot. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // Example: "a.tar.gz" gives "gz"; ".nomedia" gives "nomedia", unlike getFileTitle, which
        // keeps that name whole.
        return dot < 0 ? null : name.substring(dot + 1);
    }
}
