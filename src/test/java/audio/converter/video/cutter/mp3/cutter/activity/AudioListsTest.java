/*
 * Robolectric tests that drive the main screen's audio lists over music files that ffmpeg makes on
 * the host, which a content provider then serves. startMain fixes the order of setup: network
 * state, then the files, then the provider, then the permissions, and last the launch. The row and
 * menu helpers lay the RecyclerView out at a fixed 480x2000 size so that child views and view
 * holders exist before they are read. waitFor polls the main looper because the screen fills its
 * list after the launch, not during it. The static MyApplication.proAudio flag is set by one test
 * and reset after each one. The last test calls the four list adapters' setAdd directly, without
 * an activity, to check where each one inserts ad rows.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.MainActivityLLPVC;
import audio.converter.video.cutter.mp3.cutter.adapter.GalleryVideoAdapter;
import audio.converter.video.cutter.mp3.cutter.adapter.ResultSonglistRecyclerAdapter;
import audio.converter.video.cutter.mp3.cutter.adapter.ResultTrimVideoRecyclerAdapter;
import audio.converter.video.cutter.mp3.cutter.adapter.SonglistRecyclerAdapter;
import audio.converter.video.cutter.mp3.cutter.cutter.ActivityAudioEditorLLP;
import audio.converter.video.cutter.mp3.cutter.data.AdItem;
import audio.converter.video.cutter.mp3.cutter.data.ListItem;
import audio.converter.video.cutter.mp3.cutter.data.SongItem;
import audio.converter.video.cutter.mp3.cutter.data.VideoItem;
import audio.converter.video.cutter.mp3.cutter.result.ResultConvAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimVideo;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityJNIAudioPlayerLLP;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The audio lists on the main screen: the device's music by title, search, tap and the row menu. */
@RunWith(RobolectricTestRunner.class)
public class AudioListsTest {

    /** The device's Wi-Fi and mobile networks, named as a device names them; only Wi-Fi may be up. */
    static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each NetworkInfo the shadow ConnectivityManager reports is sorted as Wi-Fi or mobile by
        // its type constant.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            boolean isWifi = info.getType() == ConnectivityManager.TYPE_WIFI;
            // NetworkInfo has no public setter for its type name, so it is set through reflection;
            // getTypeName() then returns "WIFI" or "MOBILE".
            ReflectionHelpers.setField(info, "mTypeName", isWifi ? "WIFI" : "MOBILE");
            // Only the Wi-Fi entry can be connected, and only when wifi is true, so every mobile
            // entry is down and wifi=false leaves the device with no connection.
            shadowOf(info).setConnectionStatus(wifi && isWifi);
        }
    }

    /** Starts the main screen with storage granted over an offline device holding the given music. */
    public static MainActivityLLPVC startMain(String... music) throws Exception {
        // Keeps the device offline.
        return startMain(false, music);
    }

    static MainActivityLLPVC startMain(boolean wifi, String... music) throws Exception {
        // The network state is set before the activity is built so the screen sees it from its
        // first lifecycle call.
        network(wifi);
        // Each name becomes a one-second sine mp3 in Music/ on external storage; for example "Beta
        // Tune" becomes Music/Beta Tune.mp3.
        for (String name : music)
            HostMediaProvider.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Music/" + name + ".mp3"),
                    "-f", "lavfi", "-i", "sine=duration=1");
        // The provider is registered under the "media" authority, which is the MediaStore
        // authority, so the app's media queries reach the files made above.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        // Both storage permissions are granted before the launch so the screen finds them already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivityLLPVC main = Robolectric.buildActivity(MainActivityLLPVC.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs the work that the launch posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Picks a drawer entry as the user would. */
    public static void drawer(Activity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Idling runs the fragment work the selection posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, idling the main looper between checks so results
     * posted from background threads land; the final assert fails the test if the condition never
     * held.
     */
    public static void waitFor(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    /** The texts the list's rows show (ad rows have none), laid out on a phone-sized screen. */
    public static List<String> rows(RecyclerView list, int textId) {
        // A RecyclerView creates children only after layout, and only for rows that fit, so just
        // the rows inside 2000 px are read.
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows without this text view are skipped; with three songs and one ad row this gives
            // three strings.
            if (text != null)
                out.add(text.getText().toString());
        }
        return out;
    }

    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** Opens the row's menu with its button and picks the item from the shown popup. */
    public static void rowMenu(Activity a, RecyclerView list, int row, int buttonId, int itemId) {
        layout(list);
        // The view holder exists only for a row laid out on screen; for any other position it is
        // null and the click throws.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(buttonId).performClick();
        // The popup opens as a window of its own, so the last window the shadow window manager
        // holds is taken as the popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        // Items are matched by menu id rather than position, and each item whose id matches is
        // clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId)
                menu.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the type, v itself included, or null when
     * no view in the tree matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null)
                    return t;
            }
        return null;
    }

    private static RecyclerView shownList(Activity a) throws Exception {
        // Waits until the list view exists and has an adapter, because the fragment attaches the
        // adapter after its load.
        waitFor(() -> a.findViewById(R.id.track_list_recycler_view) != null
                && ((RecyclerView) a.findViewById(R.id.track_list_recycler_view)).getAdapter() != null);
        return a.findViewById(R.id.track_list_recycler_view);
    }

    /** Loads the shown list once more (as a new view of the tab does); its rows stay as they were. */
    private static void reload(MainActivityLLPVC a, RecyclerView list) throws Exception {
        // The rows and the adapter are captured first so that the refresh can be checked against
        // them.
        List<String> shown = rows(list, R.id.result_text);
        RecyclerView.Adapter<?> before = list.getAdapter();
        // The tab is found by its shared fragment tag; any tab type other than these two fails the
        // cast.
        Fragment tab = a.getSupportFragmentManager().findFragmentByTag("myfragmenttag");
        if (tab instanceof AudioCutterFragment)
            ((AudioCutterFragment) tab).refresh();
        else
            ((AudioConverterFragment) tab).refresh();
        // The refresh counts as done once a different adapter instance is attached.
        waitFor(() -> list.getAdapter() != before);
        assertEquals(shown, rows(list, R.id.result_text));
    }

    private static void search(Activity a, String text) throws Exception {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.action_search_filter).getActionView();
        // Expands the search box so that the query is applied to it.
        box.setIconified(false);
        // With submit set to false, the list filters on the text change alone.
        box.setQuery(text, false);
        // The pause gives the filter time to run before idling delivers its result to the list.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void freeVersion() {
        // The static flag outlives a test in the same JVM, so it is reset after each test.
        MyApplication.proAudio = false;
    }

    @Test
    public void audioListShowsMusicByTitleSearchesAndTapOpensTheConverter() throws Exception {
        // The names are given out of title order, so the row check shows that the list sorts them.
        MainActivityLLPVC main = startMain(true, "Gamma Song", "Alpha Song", "Beta Tune");
        RecyclerView list = shownList(main);
        // Online, an ad row (the ads stand-in) follows a short list.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(3));
        assertEquals("[Alpha Song, Beta Tune, Gamma Song]", rows(list, R.id.result_text).toString());
        reload(main, list);

        // "tune" matches "Beta Tune", so the filter ignores case.
        search(main, "tune");
        assertEquals("[Beta Tune]", rows(list, R.id.result_text).toString());
        search(main, "nosuchword");
        // With no match the list holds no items, not even the ad row.
        assertEquals(0, list.getAdapter().getItemCount());
        search(main, "");
        // Clearing the query brings back all four items, the ad row included.
        assertEquals(4, list.getAdapter().getItemCount());

        // After sorting, position 1 is Beta Tune.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioConverter.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("Music/Beta Tune.mp3"));

        rowMenu(main, list, 1, R.id.result_more_options, R.id.menu_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(opened.getStringExtra("url"))), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cutterListTapOpensTheEditorAndTheRowMenuDoesEachJob() throws Exception {
        // Offline, so no ad row is added, and after sorting position 1 is Beta Tune.
        MainActivityLLPVC main = startMain("Alpha Song", "Beta Tune");
        shownList(main);
        // Set before the drawer changes tabs; freeVersion sets it back after the test.
        MyApplication.proAudio = true;
        // The screen moves to another entry before the audio entry; the wait below holds until the
        // tab under the shared tag is the cutter fragment.
        drawer(main, R.id.nav_vid_results);
        drawer(main, R.id.nav_audi_conv);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("myfragmenttag") instanceof AudioCutterFragment);
        // The list is looked up again because the new fragment shows its own RecyclerView.
        RecyclerView list = shownList(main);
        reload(main, list);
        String beta = new File(Environment.getExternalStorageDirectory(), "Music/Beta Tune.mp3").getPath();

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAudioEditorLLP.class.getName(), opened.getComponent().getClassName());
        assertEquals(beta, opened.getStringExtra("url"));

        rowMenu(main, list, 1, R.id.result_more_options, R.id.menu_play);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(beta)), play.getData());
        // The play intent carries only data, so the package manager resolves it to the player
        // activity.
        assertEquals(ActivityJNIAudioPlayerLLP.class.getName(), main.getPackageManager()
                .resolveActivity(play, 0).activityInfo.name);

        rowMenu(main, list, 1, R.id.result_more_options, R.id.menu_cut);
        // Cut reopens the editor with the same path.
        assertEquals(beta, shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        rowMenu(main, list, 1, R.id.result_more_options, R.id.menu_convert);
        Intent convert = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioConverter.class.getName(), convert.getComponent().getClassName());
        assertEquals(beta, convert.getStringExtra("url"));

        rowMenu(main, list, 1, R.id.result_more_options, R.id.menu_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(beta)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(main, list, 1, R.id.result_more_options, R.id.menu_info);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // The info dialog shows the file name with its extension.
        assertEquals("Beta Tune.mp3", shadowOf(info).getMessage().toString());
    }

    /** Announces each inserted ad row at its own position, as an attached list needs. */
    private static String announcedAds(RecyclerView.Adapter<?> adapter, ArrayList<ListItem> items, Runnable setAdd) {
        // Collects each position that setAdd announces as inserted.
        List<Integer> announced = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // A range insert is split into single positions, so an insert of count 2 at 7
                // records 7 and 8.
                for (int i = 0; i < count; i++) announced.add(start + i);
            }
        });
        setAdd.run();
        // Each announced position must hold an AdItem once setAdd is done.
        for (int position : announced) assertTrue(items.get(position) instanceof AdItem);
        // Returned as text such as "[7, 15]" for a one-line compare.
        return announced.toString();
    }

    @Test
    public void eachListAdapterAnnouncesOnlyTheAdsItInserts() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<ListItem> songs = new ArrayList<>(), results = new ArrayList<>(), videos = new ArrayList<>(), trims = new ArrayList<>();
        // Each adapter gets 20 items of its own in a separate list, so one adapter's inserts
        // cannot affect another's.
        for (int i = 0; i < 20; i++) {
            songs.add(new SongItem("Song " + i, "/Music/" + i + ".mp3"));
            results.add(new SongItem("Song " + i, "/Music/" + i + ".mp3"));
            videos.add(new VideoItem("Clip " + i, "00:01", null, "/Movies/" + i + ".mp4"));
            trims.add(new VideoItem("Clip " + i, "00:01", null, "/Movies/" + i + ".mp4"));
        }
        // A null owner is passed because only setAdd and the observer calls are used.
        SonglistRecyclerAdapter song = new SonglistRecyclerAdapter((AudioConverterFragment) null, context, songs);
        // Song lists get ad rows at positions 7 and 15 of the list after insertion; the video
        // lists below get them at 6 and 13.
        assertEquals("[7, 15]", announcedAds(song, songs, song::setAdd));
        ResultSonglistRecyclerAdapter result = new ResultSonglistRecyclerAdapter((ResultConvAudio) null, context, results);
        assertEquals("[7, 15]", announcedAds(result, results, result::setAdd));
        GalleryVideoAdapter video = new GalleryVideoAdapter(context, videos);
        assertEquals("[6, 13]", announcedAds(video, videos, video::setAdd));
        ResultTrimVideoRecyclerAdapter trim = new ResultTrimVideoRecyclerAdapter(context, trims, (ResultTrimVideo) null);
        assertEquals("[6, 13]", announcedAds(trim, trims, trim::setAdd));
    }
}
