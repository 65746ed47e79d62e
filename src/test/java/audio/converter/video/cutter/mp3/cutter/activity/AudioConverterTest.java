/*
 * Robolectric tests run the AudioConverter and ExtractAudio screens on real media made with ffmpeg
 * through HostMediaProvider and FfmpegHost. The conversion test clicks each format option in turn,
 * reads the output path returned by extract, and uses probe to check codec, bit rate and duration,
 * then opens ShowDialogueAudio on the last output. The other tests check the preview's play, seek
 * and seek-bar controls, the handling of a file that is not media, and that the on-screen time
 * stops updating once the screen is gone.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.extract;
import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.probe;
import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.readable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioConverterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Mixes a sine tone with quiet noise into a stereo mp3 of the given length at Music/song.mp3,
     * and passes the file through readable before returning it.
     */
    private File song(int seconds) throws Exception {
        return readable(HostMediaProvider.ffmpeg(new File(storage, "Music/song.mp3"),
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-f", "lavfi", "-i", "anoisesrc=a=0.05:d=" + seconds,
                "-filter_complex", "amix=inputs=2", "-ac", "2"));
    }

    /**
     * The file's path goes in under the extra key each screen reads.
     */
    private <T extends Activity> T open(Class<T> screen, String extra, File file) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra(extra, file.getPath())).setup().get();
    }

    @Test
    public void convertsToEachFormatIntoConvertedAudio() throws Exception {
        // Started once, before all eleven conversions.
        FfmpegHost.startConverterService();
        File song = song(3);
        Object[][] jobs = { // clicks, name ending, codec, bit rate
                {new int[]{R.id.cbr, R.id.max_text}, "_320kbps.mp3", "mp3", 320000},
                {new int[]{R.id.cbr, R.id.med_text}, "_256kbps.mp3", "mp3", 256000},
                {new int[]{R.id.cbr, R.id.min_text}, "_128kbps.mp3", "mp3", 128000},
                {new int[]{R.id.vbr, R.id.max_text}, "_high_quality.mp3", "mp3", 0},
                {new int[]{R.id.vbr, R.id.med_text}, "_medium_quality.mp3", "mp3", 0},
                {new int[]{R.id.vbr, R.id.min_text}, "_low_quality.mp3", "mp3", 0},
                {new int[]{R.id.aac}, ".aac", "aac", 0},
                {new int[]{R.id.wma}, ".wma", "wmav2", 0},
                {new int[]{R.id.ac3}, ".ac3", "ac3", 0},
                {new int[]{R.id.wav}, ".wav", "pcm_s16le", 0},
                {new int[]{R.id.flac}, ".flac", "flac", 0}};
        // Measured bit rates of the three vbr rows, in high, medium, low order.
        int[] vbrRates = new int[3];
        for (int j = 0; j < jobs.length; j++) {
            // A fresh screen for each row; extract clicks the row's ids in order and returns the
            // path written.
            String path = extract(open(AudioConverter.class, "url", song), (int[]) jobs[j][0]);
            // Outputs land in "AudioVideoConverter/converted audio" as the source name plus the
            // row's ending, such as song_320kbps.mp3.
            assertEquals(new File(storage, "AudioVideoConverter/converted audio/song" + jobs[j][1]).getPath(), path);
            // The probe text splits on '|' into codec name, bit rate and duration, in that order.
            String[] seen = probe(path, "stream=codec_name,bit_rate:format=duration").split("\\|");
            assertEquals(path, jobs[j][2], seen[0]);
            // Duration must be within 0.15 s of the 3-second source.
            assertEquals(path, 3.0, Double.parseDouble(seen[2]), 0.15);
            // Rows with 0 in the bit rate column skip the exact check; cbr rows must match the
            // text, such as "320000".
            if ((int) jobs[j][3] > 0)
                assertEquals(path, "" + jobs[j][3], seen[1]);
            if (j >= 3 && j < 6)
                vbrRates[j - 3] = Integer.parseInt(seen[1]);
            // the service's process ends with its job
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            // Cleared so the next row's check sees only the kill from its own job.
            ShadowProcess.clearKilledProcesses();
        }
        // vbr quality stops: high above medium above low
        assertTrue(vbrRates[0] > vbrRates[1] && vbrRates[1] > vbrRates[2]);

        // The flac row runs last, so this path points at the newest output.
        String last = new File(storage, "AudioVideoConverter/converted audio/song.flac").getPath();
        Activity result = Robolectric.buildActivity(ShowDialogueAudio.class,
                new Intent(app, ShowDialogueAudio.class).putExtra("file_path", last)).setup().get();
        assertEquals(app.getString(R.string.saved_to, last),
                ((TextView) result.findViewById(R.id.dialog_message)).getText().toString());
        result.findViewById(R.id.dialog_play).performClick();
        Intent play = shadowOf(result).getNextStartedActivity();
        // The play intent is resolved to learn which activity would receive it, and its data path
        // must be the saved file.
        assertEquals("audio.converter.video.cutter.mp3.cutter.video.activity.ActivityJNIAudioPlayerLLP",
                app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        assertEquals(last, play.getData().getPath());
        assertTrue(result.isFinishing());
    }

    @Test
    public void previewControlsMoveTheVideo() throws Exception {
        AudioConverter screen = open(AudioConverter.class, "url", song(30));
        VideoView video = screen.findViewById(R.id.VideoView);
        ShadowVideoView player = shadowOf(video);
        // The shadow has no media, so the length is set to 30000 ms by hand.
        player.setDuration(30000);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        screen.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        screen.findViewById(R.id.forward).performClick();
        // Forward moves 10000 ms from the start.
        assertEquals(10000, video.getCurrentPosition());
        screen.findViewById(R.id.play_pause).performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Resuming play keeps the position.
        assertEquals(10000, video.getCurrentPosition());
        screen.findViewById(R.id.rewind).performClick();
        screen.findViewById(R.id.rewind).performClick();
        // Two rewinds bring 10000 back to 0.
        assertEquals(0, video.getCurrentPosition());

        SeekBar bar = screen.findViewById(R.id.player_overlay_seekbar);
        bar.setProgress(50);
        // The seek is applied when tracking stops, so the listener's stop call is made by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // A progress of 50 lands on 15000 ms, half of the 30000 ms length.
        assertEquals(15000, video.getCurrentPosition());
    }

    @Test
    public void unreadableFileShowsErrorPlayingAndCloses() throws Exception {
        File broken = new File(storage, "broken.mp4");
        // Plain text bytes under a .mp4 name, so playback cannot read it.
        java.nio.file.Files.write(broken.toPath(), "not media".getBytes());
        for (Class<? extends Activity> screen : new Class[]{AudioConverter.class, ExtractAudio.class}) {
            // Each screen takes the path under its own extra key.
            Activity shown = open(screen, screen == AudioConverter.class ? "url" : "videofilename", broken);
            assertEquals(app.getString(R.string.error_playing), ShadowToast.getTextOfLatestToast());
            assertTrue(shown.isFinishing());
            // Cleared so the next screen's check cannot be met by this screen's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void leavingTheScreenEndsItsTimeUpdates() throws Exception {
        ActivityController<AudioConverter> screen = Robolectric.buildActivity(AudioConverter.class,
                new Intent(app, AudioConverter.class).putExtra("url", song(3).getPath())).setup();
        TextView time = screen.get().findViewById(R.id.player_overlay_time);
        // Pausing, stopping and destroying the screen must cancel any pending time updates.
        screen.pause().stop().destroy();
        time.setText("left");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The text set after destruction is still there a second later, so no update ran.
        assertEquals("left", time.getText().toString());
    }
}
