package audio.converter.video.cutter.mp3.cutter.utils;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;

public class AppUtils {

    /**
     * A new file in the output folder dir (an OutputDirs name) for input converted to format (a
     * name of formats_vid / formats_aud, used as the extension; null = the first video format,
     * mp4). The folder is created; an existing name gets a number: clip.mp3, clip-1.mp3, ...
     */
    public static String getOutputPath(String input, String dir, String format) {
        File folder = new File(Environment.getExternalStorageDirectory(),
                MyApplication.instance.getString(R.string.output_folder) + "/" + dir);
        folder.mkdirs();
        String name = new File(input).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        String extension = format == null ? "mp4" : format.toLowerCase(Locale.ENGLISH);
        File output = new File(folder, name + "." + extension);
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
        long hours = millis / 3600000;
        long minutes = millis / 60000 % 60;
        long seconds = millis / 1000 % 60;
        long tenths = millis / 100 % 10;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d.%d", hours, minutes, seconds, tenths);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d.%d", minutes, seconds, tenths);
    }
}
