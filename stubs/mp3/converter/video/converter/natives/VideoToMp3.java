/*
 * Stand-in for the app's native ffmpeg binding (libvideo-to-mp3 / libffmpeg), which cannot be had.
 * myCommand_ runs the given ffmpeg argument vector with the machine's ffmpeg and returns its exit
 * code, as the native call returns ffmpeg's.
 */
package mp3.converter.video.converter.natives;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoToMp3 {
    private static final String TAG = "VideoToMp3";

    /**
     * Runs ffmpeg with argv[1..argc-1]; argv[0] names the program ("ffmpeg") and is replaced by the
     * machine's ffmpeg. Blocks until ffmpeg ends. Returns its exit code, or -1 when it cannot be
     * started or the calling thread is interrupted.
     */
    public int myCommand_(String[] argv, int argc) {
        List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(argv).subList(1, argc));
        final Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        Thread logger = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.d(TAG, line);
                    }
                } catch (Exception e) {
                    // stream closed when ffmpeg ends
                }
            }
        });
        logger.setDaemon(true);
        logger.start();
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            // the calling task was cancelled: stop ffmpeg with it
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
