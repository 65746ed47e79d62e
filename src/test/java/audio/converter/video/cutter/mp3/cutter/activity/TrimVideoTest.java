/*
 * Robolectric tests of the video trimming screen. MediaRows takes the media store authority and
 * records the rows the app inserts. The first test makes a 6 s clip with ffmpeg, seeks the
 * VideoView to place the markers, takes the service intent the cut button starts, and runs the
 * service itself. It then probes the output and checks the media row and the result screen with
 * its play button. The other two tests check that a stop before the start shows a dialog and
 * starts nothing, and that a destroyed screen stops updating its time label.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.service.VideoTrimmingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store: keeps the rows the app inserts. */
    public static class MediaRows extends ContentProvider {
        /**
         * Static, so rows persist across instances and tests until cleared; the test that reads
         * them clears them first.
         */
        static final List<ContentValues> rows = new ArrayList<ContentValues>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned Uri ends with the new row count, so the first insert gives "<uri>/1".
            return Uri.withAppendedPath(uri, "" + rows.size());
        }
        /**
         * Nothing reads rows back through this provider, so query returns no cursor.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File makeVideo() throws Exception {
        // A 6 s clip with sound at clip.mp4 in external storage, which is long enough for the 1 s
        // to 4 s cut.
        return HostMediaProvider.ffmpeg(new File(Environment.getExternalStorageDirectory(), "clip.mp4"), "-f", "lavfi",
                "-i", "testsrc=size=160x120:rate=25:duration=6", "-f", "lavfi", "-i", "sine=duration=6", "-shortest",
                "-pix_fmt", "yuv420p");
    }

    private ActivityController<TrimVideo> open(File video) {
        Intent intent = new Intent(app, TrimVideo.class).putExtra("videofilename", video.getPath());
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(TrimVideo.class, intent).setup();
    }

    @Test
    public void cutsTheMarkedRangeAndShowsTheSavedFile() throws Exception {
        // Registered under "media" so that the service's insert lands in MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        MediaRows.rows.clear();
        File video = makeVideo();
        TrimVideo activity = open(video).get();
        VideoView videoView = activity.findViewById(R.id.VideoView);
        // The markers take the player's position, so a seek to 1000 ms shows 0:01 and one to 4000
        // ms shows 0:04.
        videoView.seekTo(1000);
        activity.findViewById(R.id.start_time_marker).performClick();
        videoView.seekTo(4000);
        activity.findViewById(R.id.stop_time_marker).performClick();
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.from_time)).getText().toString());
        assertEquals("0:04", ((TextView) activity.findViewById(R.id.to_time)).getText().toString());

        activity.findViewById(R.id.cut_video).performClick();
        // Robolectric records a started service without running it, so the test takes the intent
        // and runs the job itself.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(VideoTrimmingService.class.getName(), job.getComponent().getClassName());
        String output = job.getStringExtra("outputFileName");
        assertEquals(new File(Environment.getExternalStorageDirectory(),
                "AudioVideoConverter/trimmed video/trimmed-000-clip.mp4").getPath(), output);

        // Builds the service from the job's intent and calls onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(VideoTrimmingService.class, job).create().startCommand(0, 1);
        // Waits up to 300 × 100 ms, about 30 s, for the screen to finish after the job.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        double seconds = Double.parseDouble(FfmpegHost.probe(output, "format=duration"));
        // The range from 1 s to 4 s gives about 3 s, within a 0.2 s tolerance.
        assertEquals(3.0, seconds, 0.2);
        assertEquals(output, MediaRows.rows.get(0).getAsString(MediaStore.Video.Media.DATA));
        // The duration is stored in milliseconds: 3 s gives 3000.
        assertEquals(3000, (int) MediaRows.rows.get(0).getAsInteger(MediaStore.Video.Media.DURATION));
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowDialogueVideo.class.getName(), shown.getComponent().getClassName());
        assertEquals(output, shown.getStringExtra("file_path"));
        assertTrue(activity.isFinishing());
        // The result screen is built from the same intent the trimming screen started.
        ShowDialogueVideo result = Robolectric.buildActivity(ShowDialogueVideo.class, shown).setup().get();
        assertEquals(app.getString(R.string.saved_to, output),
                ((TextView) result.findViewById(R.id.dialog_message)).getText().toString());
        result.findViewById(R.id.dialog_play).performClick();
        Intent play = shadowOf(result).getNextStartedActivity();
        // The play intent is resolved through the package manager to find the activity that
        // handles it.
        assertEquals("audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLP",
                app.getPackageManager().resolveActivity(play, 0).activityInfo.name);
    }

    @Test
    public void stopBeforeStartShowsInvalidTimingAndRunsNothing() throws Exception {
        TrimVideo activity = open(makeVideo()).get();
        VideoView videoView = activity.findViewById(R.id.VideoView);
        // A start at 3000 ms and a stop at 1000 ms put the stop before the start.
        videoView.seekTo(3000);
        activity.findViewById(R.id.start_time_marker).performClick();
        videoView.seekTo(1000);
        activity.findViewById(R.id.stop_time_marker).performClick();

        activity.findViewById(R.id.cut_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No trimming service may be started for the invalid range.
        assertNull(shadowOf(app).getNextStartedService());
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_msg");
        assertNotNull(shown);
        assertEquals(app.getString(R.string.invalid_timing),
                ((TextView) shown.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void leavingTheScreenEndsItsTimeUpdates() throws Exception {
        ActivityController<TrimVideo> screen = open(makeVideo());
        TextView time = screen.get().findViewById(R.id.player_overlay_time);
        // Takes the screen through pause, stop and destroy.
        screen.pause().stop().destroy();
        // A known text is set so that any time update still posted would overwrite it during the
        // simulated second.
        time.setText("left");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("left", time.getText().toString());
    }
}
