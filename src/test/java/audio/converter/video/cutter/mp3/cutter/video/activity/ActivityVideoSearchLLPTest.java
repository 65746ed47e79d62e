/*
 * Robolectric tests that search for videos on the video search screen, using a simulated external
 * storage filled with copies of a one-second clip generated by ffmpeg. Before each test, a set of
 * video, audio, hidden and .nomedia files is written. start() launches the activity in a given
 * mode and pumps the main looper until the fragment reports loaded. type() sets the toolbar search
 * query, waitForSearch() pumps until the fragment's searchTask finishes, and listed() lays out the
 * RecyclerView to read the shown paths. The tests cover query matching, the hidden-videos
 * preference, rescanning after recreation, and refreshing the list after a rename or delete.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.common.shared.lib.util.Constants;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.ActivityFileAccessLLP;
import audio.converter.video.cutter.mp3.cutter.utils.AppUtils;
import audio.converter.video.cutter.mp3.cutter.video.fragments.SearchFragmentLLP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoSearchLLPTest {
    /**
     * Static and created only while null, so ffmpeg encodes the clip once and later tests copy the
     * same file.
     */
    private static File clip;
    private File root;
    private ActivityVideoSearchLLP activity;
    private SearchFragmentLLP fragment;

    @Before
    public void makeVideos() throws Exception {
        // AppUtils.externalStoragePath is set to Robolectric's external storage directory, so the
        // app code and the test use the same root.
        root = Environment.getExternalStorageDirectory();
        AppUtils.externalStoragePath = root.getPath();
        if (clip == null) {
            clip = HostMediaProvider.ffmpeg(File.createTempFile("clip", ".mp4"), "-f", "lavfi", "-i",
                    "testsrc=size=160x120:rate=10:duration=1", "-pix_fmt", "yuv420p");
        }
        // Each name covers one expected case: a match with a space, an upper-case folder and
        // extension, an mp3 that is never listed, a hidden file, a hidden folder, a .nomedia
        // folder and a video not matching "beach".
        for (String name : new String[] {"Movies/Beach Day.mp4", "BEACH/party.MKV", "Movies/beach.mp3",
                "Movies/.beach.mp4", ".beaches/one.mp4", "Quiet/beach.mp4", "Movies/sea.mp4"}) {
            File f = new File(root, name);
            f.getParentFile().mkdirs();
            Files.copy(clip.toPath(), f.toPath());
        }
        // With this marker, Quiet/beach.mp4 is listed only when the hidden-videos preference is
        // on.
        new File(root, "Quiet/.nomedia").createNewFile();
    }

    private void start(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoSearchLLP.class)
                .putExtra(Constants.EXTRA_MODE, mode);
        activity = Robolectric.buildActivity(ActivityVideoSearchLLP.class, intent).setup().get();
        fragment = (SearchFragmentLLP) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // At most 200 rounds, each with a 20 ms sleep, so queries run against a fully loaded list.
        for (int i = 0; i < 200 && !fragment.loaded; i++) {
            idle();
        }
    }

    /**
     * Drains the main looper, sleeps 20 ms of real time so AsyncTask threads can progress, then
     * drains again to deliver what they posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the query into the bar's search field and returns the listed paths. */
    private List<String> type(String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
        waitForSearch();
        return listed();
    }

    private void waitForSearch() {
        // Ends at once when no task exists, as after a one-letter query; the final idle delivers
        // the results to the adapter.
        for (int i = 0; i < 200 && fragment.searchTask != null
                && fragment.searchTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            idle();
        }
        idle();
    }

    private List<String> listed() {
        RecyclerView list = fragment.recyclerView;
        // RecyclerView creates row views only during layout, and getChildCount counts only
        // laid-out rows, so a 4000 px height lets every row for these few results be read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            paths.add(((TextView) list.getChildAt(i).findViewById(R.id.path)).getText().toString());
        }
        java.util.Collections.sort(paths);
        return paths;
    }

    private String tapFirstRow() {
        // The first laid-out row, whichever path it holds; its path is returned so the test can
        // compare it with the intent that was started.
        android.view.View row = fragment.recyclerView.getChildAt(0);
        row.performClick();
        return ((TextView) row.findViewById(R.id.path)).getText().toString();
    }

    private String path(String name) {
        return new File(root, name).getAbsolutePath();
    }

    @Test
    public void aQueryListsMatchingVideosByPathAndATapConverts() {
        start(Constants.MODE_CONVERT);
        // A single letter starts no search, so the list stays empty and searchTask stays null.
        assertEquals(Arrays.asList(), type("b"));
        assertNull(fragment.searchTask);
        List<String> found = type("bEaCh");
        assertEquals(Arrays.asList(path("BEACH/party.MKV"), path("Movies/Beach Day.mp4")), found);
        // Another one-letter query keeps the previous results instead of searching for "e".
        assertEquals(found, type("e"));
        String tapped = tapFirstRow();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoConverterLLP.class.getName(), opened.getComponent().getClassName());
        assertEquals(tapped, opened.getStringExtra("key_vidpath"));
    }

    @Test
    public void theHiddenPreferenceAddsHiddenAndNomediaVideosAndATapPlays() {
        // Committed before start() so that the first scan already sees the preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_show_hidenvid), true).commit();
        start(0);
        List<String> found = type("beach");
        assertEquals(Arrays.asList(path(".beaches/one.mp4"), path("BEACH/party.MKV"), path("Movies/.beach.mp4"),
                path("Movies/Beach Day.mp4"), path("Quiet/beach.mp4")), found);
        String tapped = tapFirstRow();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlaybackLLP.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(new File(tapped)), opened.getData());
    }

    @Test
    public void turningTheScreenWhileTheScanRunsScansAgain() {
        // The paused executor holds the first scan until after recreate() replaces the activity;
        // reset() restores the normal executor for the later type() call.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoSearchLLP.class)
                .putExtra(Constants.EXTRA_MODE, Constants.MODE_CONVERT);
        activity = Robolectric.buildActivity(ActivityVideoSearchLLP.class, intent).setup().recreate().get();
        fragment = (SearchFragmentLLP) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        worker.runAll();
        idle();
        ShadowPausedAsyncTask.reset();
        assertEquals(Arrays.asList(path("BEACH/party.MKV"), path("Movies/Beach Day.mp4")), type("beach"));
    }

    @Test
    public void aRenameOrDeleteRunsTheLastQueryAgain() {
        start(Constants.MODE_CONVERT);
        type("BEACH");
        // The delete_msg field takes the new name Sunny, which no longer matches BEACH, so after
        // the query reruns only party.MKV remains.
        operate(501, path("Movies/Beach Day.mp4"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.delete_msg)).setText("Sunny");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForSearch();
        assertEquals(Arrays.asList(path("BEACH/party.MKV")), listed());

        operate(502, path("BEACH/party.MKV"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSearch();
        assertEquals(Arrays.asList(), listed());
    }

    /**
     * Launches the file-access screen for one path and operation code, then idles so
     * ShadowDialog.getLatestDialog returns its dialog.
     */
    private static void operate(int operation, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFileAccessLLP.class)
                .putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(path))).putExtra("oprtn", operation);
        Robolectric.buildActivity(ActivityFileAccessLLP.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
