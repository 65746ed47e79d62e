/*
 * Robolectric tests that drive the video player screen end to end on real media files. Each test
 * writes files to the emulated external storage and registers their lengths with the shadow media
 * player and their streams with the shadow extractor. It then opens the screen through an intent
 * the manifest must accept and advances the main looper so playback time passes. Files must be
 * announced before the screen opens them, so media or announce comes before play. Assertions read
 * the screen's fields (videoView, seekBar, currentPath) and its views by id.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.ActivityFileAccessLLP;
import audio.converter.video.cutter.mp3.cutter.utils.AppUtils;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoPlaybackLLPTest {

    /**
     * Runs before every test so the screen's storage permission checks pass without a prompt.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A real file made with ffmpeg (a video with one English audio stream, or a tone), announced to the
     * host's player with its ffprobe'd length and to the host's extractor with its streams.
     */
    static File media(String path, int seconds) throws Exception {
        // Paths are relative to the emulated storage root, such as "Movies/clip.mp4".
        File f = new File(Environment.getExternalStorageDirectory(), path);
        // The extractor tracks are keyed by the plain path, so the screen's extractor must open
        // the file by that path to see them.
        DataSource source = DataSource.toDataSource(f.getPath());
        // Only .mp4 names get a picture stream and extractor tracks; any other name becomes a tone
        // with no extractor tracks.
        if (path.endsWith(".mp4")) {
            // The testsrc input gives 160x120 frames at 10 fps and the sine input gives the sound;
            // -shortest stops at the shorter one, and the first audio stream is tagged eng.
            HostMediaProvider.ffmpeg(f, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                    "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p",
                    "-metadata:s:a:0", "language=eng");
            // These formats mirror the generated file; the video format has no language key, which
            // the info dialog later shows as "und".
            MediaFormat video = MediaFormat.createVideoFormat("video/avc", 160, 120);
            video.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
            MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            audio.setString(MediaFormat.KEY_LANGUAGE, "eng");
            // Tracks carry only a format and empty sample data.
            ShadowMediaExtractor.addTrack(source, video, new byte[0]);
            ShadowMediaExtractor.addTrack(source, audio, new byte[0]);
        } else {
            HostMediaProvider.ffmpeg(f, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
        }
        // The announced length is probed from the written file, so a 3-second request may announce
        // slightly more or less than 3000 ms.
        return announce(f, HostMediaProvider.durationMs(f).intValue());
    }

    /** Tells the host's player the file's length, opened by path or by file: Uri. */
    static File announce(File f, int ms) {
        // The length is registered under both the plain path and the file: Uri. The 100 is the
        // shadow player's preparation delay in ms.
        for (String source : new String[]{f.getPath(), Uri.fromFile(f).toString()})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(ms, 100));
        return f;
    }

    /** Starts the screen with the intent, after checking that its manifest filters let Android start it so. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        boolean handles = false;
        // Resolving through the package manager checks the manifest filter against the intent's
        // action, data and type; |= keeps a match from any handler.
        for (ResolveInfo handler : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0))
            handles |= handler.activityInfo.name.equals(type.getName());
        assertTrue(intent.toString(), handles);
        // The intent is made explicit only after the check, and setup takes the screen through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), type.getName())).setup().get();
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs the tasks now due; shadow playback
        // position moves only with this clock.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static ActivityVideoPlaybackLLP play(Intent intent) {
        ActivityVideoPlaybackLLP player = start(ActivityVideoPlaybackLLP.class, intent);
        // One second passes the 100 ms preparation delay so playback is running when tests begin.
        idle(1000);
        return player;
    }

    private static Intent view(File f) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "video/*");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aViewedVideoPlaysWithItsControlsAndClosesAtTheEnd() throws Exception {
        File clip = media("Movies/clip.mp4", 3);
        ActivityVideoPlaybackLLP player = play(view(clip));
        // After 1000 + 500 ms of playback the time label reads 00:01, and the seek bar's max
        // equals the 3000 ms clip length.
        idle(500);
        assertTrue(player.videoView.isPlaying());
        assertEquals("clip", text(player, R.id.txt_vidtitle));
        assertEquals("00:01", text(player, R.id.player_overlay_time));
        assertEquals("00:03", text(player, R.id.player_overlay_trim_length));
        assertEquals(3000, player.seekBar.getMax());
        assertTrue(player.seekBar.getProgress() >= 1000);
        // Non-zero heights show the controls were laid out and visible.
        assertTrue(player.seekBar.getHeight() > 0 && player.findViewById(R.id.player_overlay_time).getHeight() > 0);

        // The play button toggles, so the first click pauses and the position stays fixed across
        // the next second.
        player.findViewById(R.id.player_overlay_play).performClick();
        long paused = player.videoView.getCurrentPosition();
        idle(1000);
        assertFalse(player.videoView.isPlaying());
        assertEquals(paused, player.videoView.getCurrentPosition());

        AudioManager audio = (AudioManager) player.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Muting drops the music stream to 0, and the second click puts back the 7 set before it.
        player.findViewById(R.id.mute_button).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.findViewById(R.id.mute_button).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.findViewById(R.id.screen_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

        // Resuming at about 1.5 s, 2500 ms more runs past the 3 s end, and completion finishes the
        // screen.
        player.findViewById(R.id.player_overlay_play).performClick();
        assertFalse(player.isFinishing());
        idle(2500);
        assertTrue(player.isFinishing());
    }

    /**
     * Two down/up pairs 80 ms apart, each up 30 ms after its down, so they count as one double
     * tap. The y is mid-screen, so only x picks the side.
     */
    private static void doubleTap(Activity a, float x) {
        long t = SystemClock.uptimeMillis();
        float y = a.getResources().getDisplayMetrics().heightPixels / 2f;
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        a.onTouchEvent(MotionEvent.obtain(t + 80, t + 80, MotionEvent.ACTION_DOWN, x, y, 0));
        a.onTouchEvent(MotionEvent.obtain(t + 80, t + 110, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void doubleTapsAtTheSidesSkipTenSeconds() throws Exception {
        ActivityVideoPlaybackLLP player = play(view(media("Movies/long.mp4", 30)));
        int width = player.getResources().getDisplayMetrics().widthPixels;
        long start = player.videoView.getCurrentPosition();
        // 90% of the width is the right side and skips forward; 10% is the left side and skips
        // back.
        doubleTap(player, width * 0.9f);
        idle(50);
        assertEquals("[+00:10]", text(player, R.id.forwardDoubleTapTextView));
        long ahead = player.videoView.getCurrentPosition();
        // The upper bound allows for playback during the 50 ms idle on top of the 10000 ms skip.
        assertTrue(ahead - start >= 10000 && ahead - start < 10500);

        // 600 ms separates the gestures, so the left taps start a new double tap.
        idle(600);
        doubleTap(player, width * 0.1f);
        idle(50);
        assertEquals("[-00:10]", text(player, R.id.backwardDoubleTapTextView));
        long back = player.videoView.getCurrentPosition();
        // The back distance is below 10000 because about 650 ms of playback ran between the two
        // skips.
        assertTrue(ahead - back > 9000 && ahead - back <= 10000);

        // The buttons shown in landscape skip the same way.
        for (int id : new int[]{R.id.img_ff_fwd, R.id.img_ff_bwd}) {
            idle(600);
            long at = player.videoView.getCurrentPosition();
            player.findViewById(id).performClick();
            idle(50);
            // Expects a 10000 ms step either way, with 500 ms tolerance for playback during the
            // idles.
            assertEquals(at + (id == R.id.img_ff_fwd ? 10000 : -10000), player.videoView.getCurrentPosition(), 500);
        }
    }

    @Test
    public void draggingTheSeekBarPreviewsThePositionAndSeeksOnRelease() throws Exception {
        ActivityVideoPlaybackLLP player = play(view(media("Movies/long.mp4", 30)));
        View root = player.findViewById(R.id.player_root);
        // A fixed 1280x720 layout gives the bar a real width, so touch x maps to a progress value.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        PreviewSeekBar bar = player.seekBar;
        long t = SystemClock.uptimeMillis();
        int y = bar.getHeight() / 2;
        // Middle of the track between the paddings, which on a 30000 ms bar maps near 15000.
        int x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2;
        // Down near the left edge, then a move to the middle makes a drag. The preview shows the
        // target and its offset from playback, such as 00:15 [+00:14] when about a second has
        // played.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.previewFrameLayout).getVisibility());
        assertTrue(text(player, R.id.txt_prevseek).matches("00:1[45] \\[\\+00:1[34]\\]"));
        // Release commits the seek and hides the preview.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.previewFrameLayout).getVisibility());
        assertTrue(Math.abs(player.videoView.getCurrentPosition() - 15000) < 600);

        // Playback moves on; the same place again seeks there again.
        idle(1000);
        // The same layout is applied again so the same x maps to the same progress on the second
        // drag.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        // Playback has moved to about 16 s, so the repeated drag to the same progress must still
        // seek back to 15000.
        assertEquals(15000, player.videoView.getCurrentPosition(), 600);
    }

    @Test
    public void theAspectButtonCyclesTheModesAndTheFileKeepsItsChoice() throws Exception {
        File clip = media("Movies/clip.mp4", 3);
        ActivityVideoPlaybackLLP player = play(view(clip));
        ArrayList<String> shown = new ArrayList<>();
        // Seven clicks through six modes wrap around. Starting from index 0, 7 mod 6 leaves index
        // 1, Fill, which is the value stored.
        for (int i = 0; i < 7; i++) {
            player.findViewById(R.id.player_overlay_size).performClick();
            shown.add(text(player, R.id.player_overlay_textinfo));
        }
        assertEquals(Arrays.asList("Fill", "Original", "Stretch", "16:9", "4:3", "Fit", "Fill"), shown);
        // The choice is stored in "localpref" under the file's path followed by "video_ratio0".
        assertEquals(1, player.getSharedPreferences("localpref", 0).getInt(clip.getPath() + "video_ratio0", -1));

        // Reopening the same file restores mode 1, while a file with no stored choice starts at 0.
        ActivityVideoPlaybackLLP again = play(view(clip));
        assertEquals(1, again.videoView.currentAspectRatio);
        ActivityVideoPlaybackLLP other = play(view(media("Movies/other.mp4", 3)));
        assertEquals(0, other.videoView.currentAspectRatio);
    }

    @Test
    public void theMenuListsTracksSharesShowsInfoAndDeletesThroughFileAccess() throws Exception {
        File clip = media("Movies/clip.mp4", 3);
        ActivityVideoPlaybackLLP player = play(view(clip));

        shadowOf(player).clickMenuItem(R.id.video_menu_audio_track);
        AlertDialog tracks = (AlertDialog) ShadowDialog.getLatestDialog();
        // The track list holds only the one audio track, labelled by its language.
        assertEquals(1, tracks.getListView().getAdapter().getCount());
        assertEquals("eng", tracks.getListView().getAdapter().getItem(0));
        // Opening the track list pauses playback; choosing an item dismisses the dialog and
        // resumes.
        assertFalse(player.videoView.isPlaying());
        shadowOf(tracks.getListView()).performItemClick(0);
        idle(100);
        assertFalse(tracks.isShowing());
        assertTrue(player.videoView.isPlaying());

        shadowOf(player).clickMenuItem(R.id.action_show_info);
        AlertDialog infoDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String info = ((TextView) infoDialog.findViewById(android.R.id.message)).getText().toString();
        // The info text is built from the file's length, path and size plus the extractor formats:
        // channel count 1 reads as mono and the untagged video as und.
        assertTrue(info, info.contains("Duration : 00:03"));
        assertTrue(info, info.contains("Location : " + clip.getPath()));
        assertTrue(info, info.contains("Size : " + AppUtils.formatFileSize(clip.length())));
        assertTrue(info, info.contains("Stream #0 Video, und, video/avc, 160 x 120, 10 fps"));
        assertTrue(info, info.contains("Stream #1 Audio, eng, audio/mp4a-latm, 44100 Hz, mono, N/A"));
        infoDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        shadowOf(player).clickMenuItem(R.id.action_share);
        // Share starts a chooser, and the actual send intent is carried in its EXTRA_INTENT.
        Intent shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(clip), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(player).clickMenuItem(R.id.action_delete);
        // Delete hands off to the file access screen; built with the same intent, its confirm
        // button removes the file and the player then finishes.
        Intent delete = shadowOf(player).getNextStartedActivity();
        Robolectric.buildActivity(ActivityFileAccessLLP.class, delete).setup();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(clip.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playlistsComeFromViewSendAndSendMultiple() throws Exception {
        File a = media("Movies/a.mp4", 1);
        // b and c are byte copies of the 1-second a in the same folder, so they are announced as
        // 1000 ms instead of being probed.
        File b = new File(a.getParent(), "b.mp4");
        File c = new File(a.getParent(), "c.mp4");
        Files.copy(a.toPath(), b.toPath());
        Files.copy(a.toPath(), c.toPath());
        announce(b, 1000);
        announce(c, 1000);

        // VIEW lists the folder and starts at the file; a file not among them starts at the first.
        ActivityVideoPlaybackLLP running = play(view(b));
        assertEquals(b.getPath(), running.currentPath);
        // A new VIEW intent to the running player plays its file.
        running.onNewIntent(view(c));
        idle(1000);
        assertEquals(c.getPath(), running.currentPath);
        // Folder playlist entries are handed to the view as parsed plain paths, not as file: Uris.
        assertEquals(Uri.parse(c.getPath()), running.videoView.uri);
        // gone.mp4 is not in the folder, so playback starts at the first listed file, a.
        assertEquals(a.getPath(), play(view(new File(a.getParent(), "gone.mp4"))).currentPath);
        // A gallery's content: Uri is read back to its file through the media index.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        Intent gallery = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/video/media/2"), "video/*");
        assertEquals(b.getPath(), play(gallery).currentPath);

        // SEND plays the single EXTRA_STREAM Uri as given, keeping its file: form.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(c));
        ActivityVideoPlaybackLLP sent = play(send);
        assertEquals(Uri.fromFile(c), sent.videoView.uri);
        assertTrue(sent.videoView.isPlaying());

        // SEND_MULTIPLE starts at the first Uri in the list, c, even though a sorts earlier.
        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(c), Uri.fromFile(a))));
        ActivityVideoPlaybackLLP multi = play(many);
        assertEquals(c.getPath(), multi.currentPath);
        assertTrue(multi.videoView.isPlaying());
    }

    @Test
    public void aMissingFileOrNothingToPlayClosesThePlayer() {
        // A path that does not exist shows the error toast and closes the screen.
        ActivityVideoPlaybackLLP player = play(view(new File("/nowhere/gone.mp4")));
        assertTrue(player.isFinishing());
        assertEquals("Error playing the file", ShadowToast.getTextOfLatestToast());
        // SEND with no stream and SEND_MULTIPLE with no list also close the screen.
        assertTrue(play(new Intent(Intent.ACTION_SEND).setType("video/*")).isFinishing());
        assertTrue(play(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")).isFinishing());
    }

    @Test
    public void playerTimesReadMinutesHoursAndOffsetsBack() {
        // 9999 ms truncates to 00:09 and 3599000 ms is 59:59. At 3605000 ms an unpadded hour
        // appears, giving 1:00:05, and -65000 ms gets a leading minus before 01:05.
        assertEquals("00:09", AppUtils.formatTime(9999));
        assertEquals("59:59", AppUtils.formatTime(3599000));
        assertEquals("1:00:05", AppUtils.formatTime(3605000));
        assertEquals("-01:05", AppUtils.formatTime(-65000));
    }
}
