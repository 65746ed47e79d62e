/*
 * Robolectric tests of taking audio out of a video through the converting service, with the host's
 * ffmpeg making the input clips and ffprobe checking the output. Each test makes a clip, records
 * its duration in the metadata shadow through FfmpegHost.readable, and starts the service before
 * the screen so that binding finds it. The first test checks the output name and format for three
 * choices. The second runs a 0.3 s clip through both ExtractAudio and AudioConverter with real
 * countdown timers. The third checks that a clip with no sound gives a toast and starts no
 * activity.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.extract;
import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.probe;
import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.readable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.service.VideoToAudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void extractsMp3AndAacIntoExtractedAudio() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // A 3 s 160x120 test pattern with a 3 s sine track; -shortest ends the file at the shorter
        // stream, and readable records 3000 ms.
        File video = readable(HostMediaProvider.ffmpeg(new File(storage, "Movies/clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=3", "-f", "lavfi", "-i", "sine=duration=3",
                "-shortest", "-pix_fmt", "yuv420p"));
        // Started before any screen so that the screen's bind is handed this service's binder.
        FfmpegHost.startConverterService();
        // Each job lists the view ids to click, the expected file name and the expected ffprobe
        // output.
        Object[][] jobs = { // clicks, name ending, what ffprobe sees
                {new int[0], "clip_medium_quality.mp3", "mp3|3.0"},
                {new int[]{R.id.cbr, R.id.min_text}, "clip_128kbps.mp3", "mp3|128000|3.0"},
                {new int[]{R.id.aac}, "clip.aac", "aac|3.0"}};
        for (Object[] job : jobs) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtractAudio.class)
                    .putExtra("videofilename", video.getPath());
            String path = extract(Robolectric.buildActivity(ExtractAudio.class, intent).setup().get(), (int[]) job[0]);
            assertEquals(new File(storage, "AudioVideoConverter/extracted audio/" + job[1]).getPath(), path);
            // Bit rate is asked for only for the job whose expectation holds "000" (128000), so
            // the number of '|'-joined fields matches.
            String entries = job[2].toString().contains("000") ? "stream=codec_name,bit_rate" : "stream=codec_name";
            // The regex keeps one decimal digit of each number, so a duration of "3.024000"
            // becomes "3.0".
            assertEquals(job[2], probe(path, entries + ":format=duration").replaceAll("(\\.\\d)\\d*", "$1"));
        }
    }

    @Test
    public void aClipUnder400msExtractsAndTheEstimateEndsWithTheJob() throws Exception {
        // the device's timers tick (Robolectric's stand-in for them would not)
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        // The finally block clears the property so that later tests get the default timers.
        try {
            File clip = readable(HostMediaProvider.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Movies/short.mp4"),
                    "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=0.3", "-f", "lavfi", "-i", "sine=duration=0.3",
                    "-shortest", "-pix_fmt", "yuv420p"));
            VideoToAudioService service = FfmpegHost.startConverterService();
            ShadowLooper ui = shadowOf(Looper.getMainLooper());
            for (Class<? extends Activity> screen : new Class[]{ExtractAudio.class, AudioConverter.class}) {
                // ExtractAudio reads the path from "videofilename" and AudioConverter reads it
                // from "url".
                Intent intent = new Intent(app, screen).putExtra(screen == ExtractAudio.class ? "videofilename" : "url", clip.getPath());
                Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.extract_button).performClick();
                Intent shown = null;
                // Up to 600 rounds of about 50 ms each, roughly 30 s, until the result screen
                // starts.
                for (int i = 0; i < 600 && shown == null; i++) {
                    // a timer whose next tick is always due at once keeps the UI thread busy for good
                    for (int t = 0; t < 50 && !ui.isIdle(); t++)
                        ui.runOneTask();
                    // Fails when 50 task runs leave the queue busy, as a timer that reposts itself
                    // at once would.
                    assertTrue(ui.isIdle());
                    shown = shadowOf(app).getNextStartedActivity();
                    Thread.sleep(50);
                }
                // The result file, read from "file_path", must have an mp3 stream.
                assertEquals("mp3", probe(shown.getStringExtra("file_path"), "stream=codec_name"));
                // the job is done: its progress estimate no longer puts the notification back
                ui.idleFor(Duration.ofSeconds(1));
                // After a simulated second the service must be out of the foreground.
                assertTrue(shadowOf(service).isForegroundStopped());
            }
        } finally {
            System.clearProperty("robolectric.useRealCountDownTimer");
        }
    }

    @Test
    public void aClipWithoutSoundShowsTryAgainAndNoResult() throws Exception {
        // This clip has only the video input, so the file has no audio stream.
        File silent = readable(HostMediaProvider.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Movies/silent.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=2", "-pix_fmt", "yuv420p"));
        FfmpegHost.startConverterService();
        Intent intent = new Intent(app, ExtractAudio.class).putExtra("videofilename", silent.getPath());
        Robolectric.buildActivity(ExtractAudio.class, intent).setup().get().findViewById(R.id.extract_button).performClick();
        String tryAgain = app.getString(R.string.try_again);
        // Polls for up to about 30 s until the try_again toast shows, and asserts in every round
        // that no activity has started.
        for (int i = 0; i < 600 && !tryAgain.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertEquals(tryAgain, ShadowToast.getTextOfLatestToast());
    }
}
