/*
 * Robolectric tests of the results screen, reached from the main activity's drawer. openResults()
 * writes eight media files with ffmpeg, one older and one newer in each of four output folders,
 * then starts the main activity with the helpers from AudioListsTest and waits for the
 * ResultFragment. tab() selects a tab and returns the list on that page; rowMenu() picks an item
 * from a row's overflow menu; confirm() presses the positive button of the latest dialog.
 * HostMediaProvider's inserted and deleted records show what reached the media index.
 */
package audio.converter.video.cutter.mp3.cutter.result;

import static audio.converter.video.cutter.mp3.cutter.activity.AudioListsTest.drawer;
import static audio.converter.video.cutter.mp3.cutter.activity.AudioListsTest.rowMenu;
import static audio.converter.video.cutter.mp3.cutter.activity.AudioListsTest.rows;
import static audio.converter.video.cutter.mp3.cutter.activity.AudioListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.ResultFragment;
import audio.converter.video.cutter.mp3.cutter.act.MainActivityLLPVC;
import audio.converter.video.cutter.mp3.cutter.activity.AudioConverter;
import audio.converter.video.cutter.mp3.cutter.activity.AudioListsTest;
import audio.converter.video.cutter.mp3.cutter.activity.ExtractAudio;
import audio.converter.video.cutter.mp3.cutter.cutter.ActivityAudioEditorLLP;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityJNIAudioPlayerLLP;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLP;
import audio.converter.video.cutter.mp3.cutter.widgets.SlidingTabLayoutLLP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The results screen (drawer "results"): four tabs over the output folders and each row's jobs. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * The root of the app's output folders; each job kind writes to its own subfolder under it.
     */
    private final File out = new File(Environment.getExternalStorageDirectory(), "AudioVideoConverter");
    private MainActivityLLPVC main;

    /**
     * Paths ending in .mp4 get two seconds of test-pattern video with a tone; any other path gets
     * one second of sine audio. setLastModified then fixes the date that the lists sort by.
     */
    private File make(String path, long modified) throws Exception {
        File f = path.endsWith(".mp4")
                ? HostMediaProvider.ffmpeg(new File(out, path), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=2",
                        "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-pix_fmt", "yuv420p")
                : HostMediaProvider.ffmpeg(new File(out, path), "-f", "lavfi", "-i", "sine=duration=1");
        f.setLastModified(modified);
        return f;
    }

    private void openResults() throws Exception {
        // 1_000_000_000_000 and 1_600_000_000_000 ms give each folder an old and a new file. In
        // two folders the newer file is made first, so creation order cannot decide the order of
        // the list.
        make("converted audio/conv old.mp3", 1_000_000_000_000L);
        make("converted audio/conv new.m4a", 1_600_000_000_000L);
        make("trimmed audio/trim old.mp3", 1_000_000_000_000L);
        make("trimmed audio/trim new.mp3", 1_600_000_000_000L);
        make("extracted audio/ex new.mp3", 1_600_000_000_000L);
        make("extracted audio/ex old.mp3", 1_000_000_000_000L);
        make("trimmed video/b clip.mp4", 1_000_000_000_000L);
        make("trimmed video/a clip.mp4", 1_600_000_000_000L);
        main = AudioListsTest.startMain();
        drawer(main, R.id.nav_vid_results);
        // waitFor polls until the results fragment is found under its tag.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("myfragmenttag") instanceof ResultFragment);
    }

    /** Taps the tab and returns the list its page shows. */
    private RecyclerView tab(int index, Class<? extends Fragment> page, int listId) throws Exception {
        SlidingTabLayoutLLP tabs = main.findViewById(R.id.sliding_tabs);
        // The children of tabStrip are the tab views in index order.
        tabs.tabStrip.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checks that both the pager's page and the tab strip's selection follow the tap.
        assertEquals(index, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.tabStrip.getChildAt(index).isSelected());
        Fragment results = main.getSupportFragmentManager().findFragmentByTag("myfragmenttag");
        // The pages are child fragments of the results fragment. The page of the given class is
        // used once its list has an adapter, and an AssertionError is thrown if no such page is
        // shown.
        for (Fragment f : results.getChildFragmentManager().getFragments())
            if (page.isInstance(f)) {
                waitFor(() -> ((RecyclerView) f.getView().findViewById(listId)).getAdapter() != null);
                return f.getView().findViewById(listId);
            }
        throw new AssertionError(page + " not shown");
    }

    private void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fourTabsListTheFourFoldersNewestFirst() throws Exception {
        openResults();
        SlidingTabLayoutLLP tabs = main.findViewById(R.id.sliding_tabs);
        // There are exactly four tabs, one for each output folder.
        assertEquals(4, tabs.tabStrip.getChildCount());
        assertEquals("[conv new.m4a, conv old.mp3]",
                rows(tab(0, ResultConvAudio.class, R.id.ex_audio_listview), R.id.result_text).toString());
        assertEquals("[trim new.mp3, trim old.mp3]",
                rows(tab(1, ResultTrimAudio.class, R.id.ex_audio_listview), R.id.result_text).toString());
        assertEquals("[ex new.mp3, ex old.mp3]",
                rows(tab(2, ResultExAudio.class, R.id.ex_audio_listview), R.id.result_text).toString());
        // The trimmed videos come from MediaStore sorted by title.
        assertEquals("[a clip, b clip]",
                rows(tab(3, ResultTrimVideo.class, R.id.trim_video_listview), R.id.file_name).toString());
    }

    @Test
    public void audioRowsPlayCutConvertShareInfoRingtoneAndDelete() throws Exception {
        openResults();
        RecyclerView list = tab(1, ResultTrimAudio.class, R.id.ex_audio_listview);
        File newest = new File(out, "trimmed audio/trim new.mp3");
        int more = R.id.result_more_options;

        // Tapping a row plays the file. The intent is implicit, so resolveActivity shows which
        // activity receives it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(newest), play.getData());
        assertEquals(ActivityJNIAudioPlayerLLP.class.getName(),
                main.getPackageManager().resolveActivity(play, 0).activityInfo.name);

        // Cut and convert start their activities by class and pass the file's path as the "url"
        // extra.
        rowMenu(main, list, 0, more, R.id.menu_cut);
        Intent cut = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAudioEditorLLP.class.getName(), cut.getComponent().getClassName());
        assertEquals(newest.getPath(), cut.getStringExtra("url"));

        rowMenu(main, list, 0, more, R.id.menu_convert);
        Intent convert = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioConverter.class.getName(), convert.getComponent().getClassName());
        assertEquals(newest.getPath(), convert.getStringExtra("url"));

        rowMenu(main, list, 0, more, R.id.menu_share);
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the inner send intent carrying
        // the stream.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(newest), share.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(main, list, 0, more, R.id.menu_info);
        // The info dialog's message is the file name.
        assertEquals("trim new.mp3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        rowMenu(main, list, 0, more, R.id.menu_set_as_ring_tone);
        // The ringtone action indexes the file: the last inserted values hold its path in "_data".
        assertEquals(newest.getPath(), HostMediaProvider.inserted.get(HostMediaProvider.inserted.size() - 1)
                .getAsString("_data"));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        assertTrue(ringtone != null);
        assertEquals(main.getString(R.string.ringtone_changed), ShadowToast.getTextOfLatestToast());
        // A second time the index refuses the row: the ringtone stays and the toast says so.
        rowMenu(main, list, 0, more, R.id.menu_set_as_ring_tone);
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        assertEquals(main.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());

        // Cleared so that only this delete's record is compared: the selection "_data=?" with the
        // canonical path as its argument.
        HostMediaProvider.deleted.clear();
        rowMenu(main, list, 0, more, R.id.menu_delete);
        // Nothing is deleted until the dialog is confirmed.
        assertTrue(newest.exists());
        confirm();
        assertFalse(newest.exists());
        assertEquals("[_data=? [" + newest.getCanonicalPath() + "]]", HostMediaProvider.deleted.toString());
        // After the delete the list refreshes to the one remaining row.
        assertEquals("[trim old.mp3]", rows(list, R.id.result_text).toString());
    }

    @Test
    public void deleteNeedsConfirmingAndDeletingTheLastFileEmptiesTheList() throws Exception {
        openResults();
        RecyclerView list = tab(0, ResultConvAudio.class, R.id.ex_audio_listview);
        rowMenu(main, list, 0, R.id.result_more_options, R.id.menu_delete);
        // The negative button dismisses the dialog, and the file stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(out, "converted audio/conv new.m4a").exists());

        rowMenu(main, list, 0, R.id.result_more_options, R.id.menu_delete);
        confirm();
        assertEquals("[conv old.mp3]", rows(list, R.id.result_text).toString());
        rowMenu(main, list, 0, R.id.result_more_options, R.id.menu_delete);
        confirm();
        assertFalse(new File(out, "converted audio/conv old.mp3").exists());
        // Deleting the last file leaves the list with no rows.
        assertEquals("[]", rows(list, R.id.result_text).toString());
    }

    @Test
    public void videoRowsPlayShareInfoExtractAndDelete() throws Exception {
        openResults();
        RecyclerView list = tab(3, ResultTrimVideo.class, R.id.trim_video_listview);
        File clip = new File(out, "trimmed video/a clip.mp4");
        int more = R.id.video_more;

        // For video rows, play opens the playback activity by class, with the file's Uri as its
        // data.
        rowMenu(main, list, 0, more, R.id.menu_play);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityVideoPlaybackLLP.class.getName(), play.getComponent().getClassName());
        assertEquals(Uri.fromFile(clip), play.getData());

        rowMenu(main, list, 0, more, R.id.menu_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(clip.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        rowMenu(main, list, 0, more, R.id.menu_info);
        assertEquals("a clip.mp4", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        rowMenu(main, list, 0, more, R.id.menu_extract);
        Intent extract = shadowOf(main).getNextStartedActivity();
        assertEquals(ExtractAudio.class.getName(), extract.getComponent().getClassName());
        // Extract passes the clip's path in the "videofilename" extra.
        assertEquals(clip.getPath(), extract.getStringExtra("videofilename"));

        rowMenu(main, list, 0, more, R.id.menu_delete);
        confirm();
        assertFalse(clip.exists());
        // The video list refreshes after the delete, so the test waits until one row is left.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[b clip]", rows(list, R.id.file_name).toString());
    }
}
