package audio.converter.video.cutter.mp3.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import audio.converter.video.cutter.mp3.cutter.service.VideoToAudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * Host side for the ffmpeg jobs' tests: runs the machine's ffmpeg/ffprobe, gives Robolectric's
 * metadata reader what ffprobe reads, and starts the converting service as the system would.
 */
public final class FfmpegHost {
    /** Runs a command; its output, trimmed; fails the test on a non-zero exit. */
    public static String run(String... command) throws Exception {
        // stderr is merged into the output so ffmpeg's errors appear in the assertion message. All
        // output is read before waitFor so a full pipe cannot stall the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** ffprobe's values for the given entries ("stream=codec_name:format=duration"), '|'-joined. */
    public static String probe(String path, String entries) throws Exception {
        // With compact=p=0:nk=1 only the values are printed, one section per line. Joining the
        // lines gives, for example, "mp3|128000|3.0".
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "compact=p=0:nk=1", path)
                .replace('\n', '|');
    }

    /** The device's metadata reader: a file ffprobe can read reports its duration (ms). */
    public static File readable(File file) throws Exception {
        // ffprobe gives seconds and the reader reports milliseconds, for example 0.3 s becomes
        // "300".
        double seconds = Double.parseDouble(probe(file.getPath(), "format=duration"));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + Math.round(seconds * 1000));
        return file;
    }

    /** The running service, held as the system holds it (its binder keeps only a weak reference). */
    private static VideoToAudioService service;

    /** The system side of VideoToAudioService: created, and handed to whoever binds it. */
    public static VideoToAudioService startConverterService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(VideoToAudioService.class).create().get();
        // Any bindService to this component gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VideoToAudioService.class), service.onBind(null));
        return service;
    }

    /** Clicks the views, then extract; returns the path the service's result screen opens with. */
    public static String extract(Activity screen, int... clicks) throws Exception {
        for (int id : clicks)
            screen.findViewById(id).performClick();
        screen.findViewById(audio.converter.video.cutter.mp3.cutter.R.id.extract_button).performClick();
        // Up to 600 rounds of 50 ms, about 30 s. Other started activities are taken off the queue
        // and skipped.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (shown != null && shown.getComponent().getClassName().equals(ShowDialogueAudio.class.getName()))
                return shown.getStringExtra("file_path");
            Thread.sleep(50);
        }
        fail("no result screen");
        // Never reached, because fail throws.
        return null;
    }
}
