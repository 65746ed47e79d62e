/*
 * Tests of the video converter screen, bound to a CmdService that Robolectric creates. device()
 * resets the static MyApplication flags and the rating manager before each test, makes a
 * six-second clip, and registers the service's binder for bindService; leave() tears the activity
 * and the service down. Tests open the screen through open(), set a range with trim(), choose
 * options and save with convert(), and then use waitForEnd() before reading the output through
 * probe() and seconds(). Expected codecs, sizes and rates are read back from the output file
 * rather than from the screen.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.rate.dialog.RateDialogManager;
import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import com.admob.ads.CmdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * The video converter's jobs, run as a user would on videos made with ffmpeg: the real CmdService
 * is bound and runs the machine's ffmpeg; outputs are read back with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityVideoConverterLLPTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CmdService> service;
    private ActivityController<ActivityVideoConverterLLP> screen;
    private File clip;

    @Before
    public void device() throws Exception {
        // These fields are static, so they outlive each activity; clearing them makes every test
        // start with no job running and no rating shown.
        MyApplication.processRunning = MyApplication.cancelRequested = false;
        MyApplication.state.converted = MyApplication.state.rateShown = false;
        // Cleared so that no rating manager from an earlier test is reused.
        RateDialogManager.instance = null;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clip = video("clip.mp4", 6, "320x240");
        service = Robolectric.buildService(CmdService.class).create();
        // Makes a bindService call to CmdService's component deliver this service's binder, so the
        // activity talks to the created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmdService.class),
                service.get().onBind(null));
    }

    @After
    public void leave() {
        // screen stays null if a test never opened the activity; the lifecycle steps run in order:
        // pause, stop, destroy.
        if (screen != null) screen.pause().stop().destroy();
        service.destroy();
    }

    /** A video on the device, known to its media player. */
    private File video(String name, int seconds, String size) throws Exception {
        // Test-pattern video of the given size at 25 fps with a tone of the same length; -shortest
        // and yuv420p fix the duration and the pixel format.
        File file = HostMediaProvider.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Movies/" + name),
                "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25:duration=" + seconds, "-f", "lavfi",
                "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p");
        return known(file, seconds);
    }

    private static File known(File file, int seconds) {
        // Registers seconds × 1000 ms as the duration, with no preparation delay, so the shadow
        // player can open the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    private ActivityVideoConverterLLP open(Intent intent) {
        screen = Robolectric.buildActivity(ActivityVideoConverterLLP.class, intent).setup();
        // Runs the work posted during setup before the test touches the screen.
        idle(100);
        return screen.get();
    }

    private ActivityVideoConverterLLP open(File video) {
        return open(new Intent(app, ActivityVideoConverterLLP.class).putExtra("key_vidpath", video.getPath()));
    }

    private static void idle(long millis) {
        // Moves the looper's clock forward and runs the tasks that fall due; a playing shadow
        // player's position moves with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What ffprobe shows of the entries, of the streams selected (a, v, or "" for all). */
    private static String probe(String path, String streams, String entries) throws Exception {
        // nw=1 drops the section wrappers but keeps the keys, so the output is "key=value" lines.
        // readAllBytes reads until ffprobe closes its output.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", streams + "", "-show_entries", entries,
                "-of", "default=nw=1", path).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    private static double seconds(String path) throws Exception {
        // Removes the "duration=" key and parses the rest as seconds.
        return Double.parseDouble(probe(path, "", "format=duration").replace("duration=", ""));
    }

    /** Moves the player to the times and takes them as the range with the trim buttons. */
    private static void trim(ActivityVideoConverterLLP a, long start, long end) {
        a.videoView.seekTo(start);
        // The short idle lets the seek settle before each trim button reads the position.
        idle(10);
        a.findViewById(R.id.trim_left).performClick();
        a.videoView.seekTo(end);
        idle(10);
        a.findViewById(R.id.trim_right).performClick();
    }

    /** Picks the format, quality and bitrate mode in the format dialog, then starts converting. */
    private static void convert(ActivityVideoConverterLLP a, boolean audio, int format, int quality, boolean vbr) {
        a.formatButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(audio ? R.id.rad_aud : R.id.rad_vid).performClick();
        ((Spinner) d.findViewById(R.id.spinn_formats)).setSelection(format);
        // A spinner reports its selection through a posted callback, so the idle lets the format
        // take effect before the quality is picked.
        idle(10);
        d.findViewById(quality).performClick();
        d.findViewById(vbr ? R.id.rad_vbr : R.id.rad_cbr).performClick();
        d.findViewById(R.id.txt_ok).performClick();
        a.saveConversionText.performClick();
        idle(10);
    }

    /** Waits for the running job to end and the screen to take its end. */
    private static void waitForEnd(ActivityVideoConverterLLP a) throws Exception {
        idle(10);
        // Polls up to 1200 × 50 ms = 60 s, until no job is running and the progress holder is no
        // longer visible.
        for (int i = 0; i < 1200 && (MyApplication.processRunning || a.progressHolder.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertFalse(MyApplication.processRunning);
    }

    private static ListAdapter outputList(ActivityVideoConverterLLP a) {
        idle(10);
        // The output list is a dialog fragment tagged "playlistfrag"; its list adapter holds the
        // file names.
        DialogFragment list = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("playlistfrag");
        return ((androidx.appcompat.app.AlertDialog) list.getDialog()).getListView().getAdapter();
    }

    @Test
    public void opensByVidpathDrawsThumbnailsPlaysAndPauses() throws Exception {
        // The device decodes a red first half and a blue second half.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888), blue = red.copy(red.getConfig(), true);
        red.eraseColor(Color.RED);
        blue.eraseColor(Color.BLUE);
        // Frames are registered every 100 ms up to 6000 ms, with times in microseconds (t * 1000),
        // red before 3000 ms and blue after.
        for (long t = 0; t <= 6000; t += 100)
            ShadowMediaMetadataRetriever.addFrame(clip.getPath(), t * 1000, t < 3000 ? red : blue);

        ActivityVideoConverterLLP a = open(clip);
        // The end label shows the whole six seconds as hh:mm:ss.mmm.
        assertEquals("00:00:06.000", a.endText.getText().toString());
        assertEquals(320, a.cropView.videoWidth);

        View timeline = a.timeline;
        Bitmap shot = Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888);
        float dp = app.getResources().getDisplayMetrics().density;
        // The track is the timeline's width minus a 16 dp inset on each side, and the row sampled
        // is 26 dp down. Pixels at 10% and 90% of the track are compared, and the loop redraws for
        // up to 100 × 30 ms until the late, blue pixel appears.
        int track = timeline.getWidth() - (int) (32 * dp), y = (int) (26 * dp);
        for (int i = 0; i < 100 && shot.getPixel((int) (16 * dp + track * 0.9), y) != Color.BLUE; i++) {
            Thread.sleep(30);
            idle(30);
            timeline.draw(new Canvas(shot));
        }
        assertEquals(Color.RED, shot.getPixel((int) (16 * dp + track * 0.1), y));
        assertEquals(Color.BLUE, shot.getPixel((int) (16 * dp + track * 0.9), y));

        a.playButton.performClick();
        idle(1000);
        assertTrue(a.videoView.isPlaying());
        assertEquals(R.drawable.ico_pause, shadowOf(a.playButton.getDrawable()).getCreatedFromResId());
        // One second into a six-second clip, the play cursor sits near 1/6.
        assertEquals(1 / 6f, a.timeline.playFraction, 0.03f);
        a.playButton.performClick();
        idle(400);
        assertFalse(a.videoView.isPlaying());
        assertEquals(R.drawable.ico_play, shadowOf(a.playButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void opensBySendTrimsNudgesRepeatsWhileHeldAndZooms() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, ActivityVideoConverterLLP.class)
                .setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip));
        ActivityVideoConverterLLP a = open(send);
        assertEquals(clip.getPath(), a.inputPath);

        // A 1000 to 4500 ms range is 3500 ms long, with its handles at 1000 / 6000 = 1/6 and 4500
        // / 6000 = 0.75.
        trim(a, 1000, 4500);
        assertEquals("00:00:01.000", a.startText.getText().toString());
        assertEquals("00:00:04.500", a.endText.getText().toString());
        assertEquals("00:00:03.500", a.trimLengthText.getText().toString());
        assertEquals(1 / 6f, a.timeline.leftFraction, 1e-4);
        assertEquals(0.75f, a.timeline.rightFraction, 1e-4);
        // A start after the end is refused.
        a.videoView.seekTo(5000);
        idle(10);
        a.findViewById(R.id.trim_left).performClick();
        assertEquals(1000, a.trimStart);

        // Each nudge moves a handle by 100 ms: the start goes from 1000 to 1100 and the end from
        // 4500 to 4400.
        a.findViewById(R.id.btn_rpt_left_max).performClick();
        a.findViewById(R.id.btn_rpt_rght_min).performClick();
        assertEquals(1100, a.trimStart);
        assertEquals(4400, a.trimEnd);

        // Held for 90 ms: a step every 20 ms, and one more on release.
        View back = a.findViewById(R.id.btn_rpt_left_min);
        back.setPressed(true);
        back.performLongClick();
        idle(90);
        back.setPressed(false);
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(200);
        // The hold took the start from 1100 to 500, which is six steps of 100 ms.
        assertEquals(500, a.trimStart);

        a.zoomInButton.performClick();
        assertEquals("2x", a.zoomIndicator.getText().toString());
        // 2x zoom shows the range as a window: the length is 4400 − 500 = 3900 and the offset is
        // 500.
        assertEquals(3900, a.timeline.videoLength);
        assertEquals(500, a.timeline.startOffset);
        assertTrue(a.zoomOutButton.isEnabled());
        // In zoom a nudge places the handle in the window (500 to 4400), where its time is.
        a.findViewById(R.id.btn_rpt_left_max).performClick();
        // The start nudged to 600 sits at (600 − 500) / 3900; the end nudged to 4300 sits at (4300
        // − 500) / 3900.
        assertEquals(100 / 3900f, a.timeline.leftFraction, 1e-4);
        a.findViewById(R.id.btn_rpt_rght_min).performClick();
        assertEquals(3800 / 3900f, a.timeline.rightFraction, 1e-4);
        a.findViewById(R.id.btn_rpt_rght_max).performClick();
        a.zoomInButton.performClick();
        assertEquals("3x", a.zoomIndicator.getText().toString());
        // With the end back at 4400 and the start at 600, the 3x window is 4400 − 600 = 3800 long.
        assertEquals(3800, a.timeline.videoLength);

        a.zoomOutButton.performClick();
        assertEquals("2x", a.zoomIndicator.getText().toString());
        assertEquals(3900, a.timeline.videoLength);
        assertEquals(500, a.timeline.startOffset);
        assertEquals(100 / 3900f, a.timeline.leftFraction, 1e-4);
        // Zooming out restores the 500 to 4400 window, so the end at 4400 sits at 1.
        assertEquals(1f, a.timeline.rightFraction, 1e-4);
        // A drag maps to the times of this window: its middle is 500 + 3900 / 2.
        float dp = app.getResources().getDisplayMetrics().density;
        touch(a, MotionEvent.ACTION_MOVE, 16 * dp + (a.timeline.getWidth() - 32 * dp) / 2);
        // 500 + 3900 / 2 = 2450 ms.
        assertEquals(2450, a.videoView.getCurrentPosition(), 10);
        a.zoomOutButton.performClick();
        assertEquals("1x", a.zoomIndicator.getText().toString());
        assertEquals(6000, a.timeline.videoLength);
        assertEquals(0.1f, a.timeline.leftFraction, 1e-4);
        // At 1x the handles sit over the full 6000 ms: 600 / 6000 = 0.1 and 4400 / 6000.
        assertEquals(4400 / 6000f, a.timeline.rightFraction, 1e-4);
        assertFalse(a.zoomOutButton.isEnabled());
        assertFalse(a.zoomActive);
    }

    @Test
    public void draggingOnTheTimelineMovesThePlayCursorAndSeeksThere() throws Exception {
        ActivityVideoConverterLLP a = open(clip);
        // The track is the width minus the two 16 dp insets, the same geometry the thumbnail test
        // samples.
        float dp = app.getResources().getDisplayMetrics().density, track = a.timeline.getWidth() - 32 * dp;
        touch(a, MotionEvent.ACTION_DOWN, 16 * dp);
        touch(a, MotionEvent.ACTION_MOVE, 16 * dp + track / 2);
        touch(a, MotionEvent.ACTION_UP, 16 * dp + track / 2);
        assertEquals(0.5f, a.timeline.playFraction, 1e-3);
        // The track's middle is 0.5 of 6000 ms = 3000 ms, which the label shows as "00:03.0".
        assertEquals("00:03.0", a.timeline.progressLabel);
        assertEquals(3000, a.videoView.getCurrentPosition(), 20);
        a.findViewById(R.id.trim_left).performClick();
        assertEquals(3000, a.trimStart, 20);

        // Past the track's end the cursor stays at its end.
        touch(a, MotionEvent.ACTION_DOWN, 16 * dp + track / 2);
        // Twice the track's width lies beyond its end, so the fraction stops at 1 and the seek at
        // the full 6000 ms.
        touch(a, MotionEvent.ACTION_MOVE, 2 * track);
        assertEquals(1f, a.timeline.playFraction, 0f);
        assertEquals(6000, a.videoView.getCurrentPosition(), 20);
    }

    /** A touch on the timeline, then the time a finger takes: drag seeks come at most one per 100 ms. */
    private static void touch(ActivityVideoConverterLLP a, int action, float x) throws Exception {
        // The assert requires the timeline to consume the event.
        assertTrue(a.timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0)));
        // Sleeps past minSeekInterval so the next touch's seek is not dropped, then idles so the
        // posted updates run.
        Thread.sleep(a.minSeekInterval + 20);
        idle(200);
    }

    @Test
    public void convertsTheRangeToEachVideoFormatAndListsTheOutputs() throws Exception {
        ActivityVideoConverterLLP a = open(clip);
        // A 1000 to 3500 ms range, so every output should last 2.5 s.
        trim(a, 1000, 3500);
        String[] formats = app.getResources().getStringArray(R.array.formats_vid);
        // format index, quality, codec and width ffprobe shows
        Object[][] rows = {{0, R.id.rad_max, "h264", 320}, {1, R.id.rad_mid, "h264", 320}, {2, R.id.rad_min, "h264", 320},
                {3, R.id.rad_mid, "h263", 704}, {3, R.id.rad_min, "h263", 352},
                {4, R.id.rad_mid, "h264", 320}, {5, R.id.rad_mid, "msmpeg4v3", 320}, {6, R.id.rad_mid, "h264", 320}};
        for (Object[] row : rows) {
            convert(a, false, (Integer) row[0], (Integer) row[1], false);
            waitForEnd(a);
            File out = new File(a.outputPath);
            // Each output's extension is the lower-cased name at that index of formats_vid, and
            // each output lands in "trimmed video".
            String ext = formats[(Integer) row[0]].toLowerCase();
            assertEquals("trimmed video", out.getParentFile().getName());
            assertTrue(out.getName(), out.getName().endsWith("." + ext));
            // The format's extension serves as the assert message, so a failure names the format.
            // For index 3, the quality sets the width: 704 at mid and 352 at min.
            assertEquals(ext, "codec_name=" + row[2] + "\nwidth=" + row[3], probe(a.outputPath, "v", "stream=codec_name,width"));
            assertEquals(ext, 2.5, seconds(a.outputPath), 0.15);
        }
        // Each conversion shows the output list; the menu shows it too.
        shadowOf(a).clickMenuItem(R.id.action_output);
        ListAdapter list = outputList(a);
        assertEquals(rows.length, list.getCount());
        // The count equals the number of conversions made, and the latest output is listed first.
        assertEquals(new File(a.outputPath).getName(), list.getItem(0));
    }

    @Test
    public void convertsToMp3CbrAndVbrAtEachQualityAndToOtherAudioFormats() throws Exception {
        ActivityVideoConverterLLP a = open(clip);
        // A 1000 to 3000 ms range, so every audio output should last 2.0 s.
        trim(a, 1000, 3000);
        int[] qualities = {R.id.rad_max, R.id.rad_mid, R.id.rad_min};
        // The constant mp3 rates in kbit/s for max, mid and min; ffprobe reports them in bit/s,
        // hence the "000".
        int[] cbr = {320, 256, 128};
        long[] vbr = new long[3];
        for (int q = 0; q < 3; q++) {
            convert(a, true, 1, qualities[q], false);
            waitForEnd(a);
            assertEquals("converted audio", new File(a.outputPath).getParentFile().getName());
            assertEquals("codec_name=mp3\nbit_rate=" + cbr[q] + "000", probe(a.outputPath, "a", "stream=codec_name,bit_rate"));
            assertEquals(2.0, seconds(a.outputPath), 0.1);
            convert(a, true, 1, qualities[q], true);
            waitForEnd(a);
            // Splitting at "\nbit_rate=" leaves the codec line and the measured rate, which varies
            // with the content.
            String[] vbrProbe = probe(a.outputPath, "a", "stream=codec_name,bit_rate").split("\nbit_rate=");
            assertEquals("codec_name=mp3", vbrProbe[0]);
            vbr[q] = Long.parseLong(vbrProbe[1]);
        }
        // -qscale:a 0, 5, 8: the better quality takes more bits, and none is a fixed rate
        assertTrue(vbr[0] > vbr[1] && vbr[1] >= vbr[2] && vbr[0] < 320000);
        // AC3 at the best quality takes its highest rate.
        convert(a, true, 0, R.id.rad_max, false);
        waitForEnd(a);
        // Format index 0 is AC3; at max quality it reports 384000 bit/s.
        assertEquals("codec_name=ac3\nbit_rate=384000", probe(a.outputPath, "a", "stream=codec_name,bit_rate"));

        // Sample-rate formats follow the quality; AAC and DTS take their codecs.
        Object[][] rows = {{4, R.id.rad_max, "codec_name=flac\nsample_rate=96000"},
                {3, R.id.rad_min, "codec_name=pcm_s16le\nsample_rate=12000"},
                {5, R.id.rad_mid, "codec_name=aac\nsample_rate=44100"},
                {10, R.id.rad_min, "codec_name=dts\nsample_rate=44100"}};
        for (Object[] row : rows) {
            convert(a, true, (Integer) row[0], (Integer) row[1], false);
            waitForEnd(a);
            assertEquals(row[2], probe(a.outputPath, "a", "stream=codec_name,sample_rate"));
            assertEquals(2.0, seconds(a.outputPath), 0.15);
        }
    }

    @Test
    public void muteDropsTheAudioAndACropRatioCropsTheTurnedFrame() throws Exception {
        // Stored 320x240, shown turned a quarter: a 240x320 frame.
        File raw = video("raw.mp4", 4, "320x240");
        // Copies both streams unchanged and adds rotate=90 to the video stream, then registers a 4
        // s duration.
        File turned = known(HostMediaProvider.ffmpeg(new File(raw.getParent(), "turned.mp4"), "-i", raw.getPath(),
                "-c", "copy", "-metadata:s:v:0", "rotate=90"), 4);
        ActivityVideoConverterLLP a = open(turned);
        trim(a, 500, 3000);
        a.muteCheckBox.setChecked(true);
        shadowOf(a).clickMenuItem(R.id.m_crop_169);
        // The 16:9 menu item shows the crop overlay on the player.
        assertEquals(View.VISIBLE, a.cropView.cropOverlay.getVisibility());
        a.saveConversionText.performClick();
        waitForEnd(a);

        // With mute on, only a video stream is left.
        assertEquals("codec_type=video", probe(a.outputPath, "", "stream=codec_type"));
        // Removing the "key=" prefixes leaves the width and the height, one per line.
        String[] size = probe(a.outputPath, "v", "stream=width,height").replaceAll("\\w+=", "").split("\n");
        assertEquals(240, Integer.parseInt(size[0]));
        // The turned frame is 240 wide, and 240 × 9 / 16 = 135, within 2 pixels; 3000 − 500 gives
        // 2.5 s.
        assertEquals(135, Integer.parseInt(size[1]), 2);
        assertEquals(2.5, seconds(a.outputPath), 0.15);
    }

    @Test
    public void aRangeOfOneSecondOrLessIsRefused() {
        ActivityVideoConverterLLP a = open(clip);
        // The 2000 to 3000 ms range is exactly one second long, so it is refused.
        trim(a, 2000, 3000);
        a.saveConversionText.performClick();
        idle(100);
        assertEquals(app.getString(R.string.file_smal), ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.processRunning);
        // No job starts: there is no output path and the save button stays visible.
        assertNull(a.outputPath);
        assertEquals(View.VISIBLE, a.saveConversionText.getVisibility());
    }

    @Test
    public void aSecondConversionAsksWhileOneRunsAndCancelDeletesThePartialFile() throws Exception {
        // Nothing is trimmed, so the whole five-second 640x480 clip is converted, which keeps the
        // job running long enough to interrupt.
        ActivityVideoConverterLLP a = open(video("long.mp4", 5, "640x480"));
        a.saveConversionText.performClick();
        idle(10);
        assertTrue(MyApplication.processRunning);
        File partial = new File(a.outputPath);

        a.saveConversionText.performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // A second save while a job runs asks through a dialog titled operation_progrs; its
        // negative button leaves the running job alone.
        assertEquals(app.getString(R.string.operation_progrs),
                ((android.widget.TextView) asked.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) asked).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Waits up to 100 × 50 ms for the output file to appear on disk.
        for (int i = 0; i < 100 && !partial.exists(); i++) Thread.sleep(50);
        assertTrue(partial.exists() && MyApplication.processRunning);
        a.cancelText.performClick();
        // Cancel deletes the partial file at once and shows the canceling title while the job
        // stops.
        assertFalse(partial.exists());
        assertEquals(app.getString(R.string.canceling), a.progressTitle.getText().toString());

        waitForEnd(a);
        // Once the job has ended, the toast reports the cancel and the file is still gone.
        assertEquals(app.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(partial.exists());
        assertEquals(View.VISIBLE, a.saveConversionText.getVisibility());
    }

    @Test
    public void leavingAfterAConversionAsksForARatingWhoseButtonsAreKept() throws Exception {
        // Installed long ago and launched often.
        app.getSharedPreferences("android_rate_pref_file", 0).edit().putLong("android_rate_install_date", 1)
                .putInt("android_rate_launch_times", 20).commit();
        ActivityVideoConverterLLP a = open(clip);
        trim(a, 0, 2000);
        // A two-second AC3 conversion completes a job before the back key is pressed.
        convert(a, true, 0, R.id.rad_min, false);
        waitForEnd(a);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first back shows the rating dialog instead of closing the screen.
        assertTrue(rating.isShowing() && !a.isFinishing());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the app's store page and turns the asking off.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertFalse(app.getSharedPreferences("android_rate_pref_file", 0)
                .getBoolean("android_rate_is_agree_show_dialog", true));

        // In a later run of the app, "cancel" also stops the asking and leaves the screen open.
        MyApplication.state.rateShown = false;
        app.getSharedPreferences("android_rate_pref_file", 0).edit().putBoolean("android_rate_is_agree_show_dialog", true).commit();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        rating = (AlertDialog) ShadowDialog.getLatestDialog();
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(app.getSharedPreferences("android_rate_pref_file", 0)
                .getBoolean("android_rate_is_agree_show_dialog", true));
        // Cancel starts no activity, turns the asking off and leaves the screen open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // Asked once: the next back leaves.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
