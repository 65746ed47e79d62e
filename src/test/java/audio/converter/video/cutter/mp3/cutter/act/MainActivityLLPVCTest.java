/*
 * Robolectric tests cover the main screen MainActivityLLPVC: title and device music at start, the
 * storage permission flow, drawer tab switching, the share, link and licence menu items,
 * configuration defaults, CmdService progress and cancel, and leaving with a double back press.
 * host resets MyApplication's static flags, which otherwise carry from one test to the next, and
 * registers HostMediaProvider before each screen starts. Media and results arrive from background
 * work, so settle and list mix looper draining with real sleeps and give them wall time to post
 * back. Fragments are found by the tag the screen uses for its current tab.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.admob.ads.CmdService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.ResultFragment;
import audio.converter.video.cutter.mp3.cutter.StartApp;
import audio.converter.video.cutter.mp3.cutter.activity.AudioConverterFragment;
import audio.converter.video.cutter.mp3.cutter.fragments.VideoFragment;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoConverterLLP;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLLPVCTest {
    Application app;
    File storage;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        MyApplication.serviceEnabled = false;
        MyApplication.proAudio = false;
        MyApplication.processRunning = false;
        // "media" is the MediaStore authority, so the screen's media queries reach
        // HostMediaProvider.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        StartApp.nameNetworks(app);
    }

    /**
     * Without this call the screen asks for storage first, as the denial test shows.
     */
    void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs ms / 50 rounds of draining the main looper then sleeping 50 ms of real time:
     * settle(500) makes 10 rounds, settle(120) makes 2, and anything under 50 does nothing.
     */
    static void settle(int ms) throws Exception {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Starts the screen the way the launcher does, then gives it half a second to load.
     */
    MainActivityLLPVC start() throws Exception {
        MainActivityLLPVC a = Robolectric.buildActivity(MainActivityLLPVC.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle(500);
        return a;
    }

    /**
     * Returns the current tab's fragment, or null while no tab has been shown.
     */
    static Fragment shown(MainActivityLLPVC a) {
        return a.getSupportFragmentManager().findFragmentByTag("myfragmenttag");
    }

    /**
     * Waits for the adapter in settle(100) steps, up to 100 of them, which is about 10 s; if none
     * arrives it carries on and the caller's checks fail. Measuring and laying out at 720x1280 is
     * needed for the RecyclerView to create child views for getChildAt.
     */
    static RecyclerView list(MainActivityLLPVC a, int id) throws Exception {
        RecyclerView list = a.findViewById(id);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++)
            settle(100);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list;
    }

    /**
     * performIdentifierAction runs the drawer item as if it were tapped.
     */
    static void drawer(MainActivityLLPVC a, int id) throws Exception {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        settle(200);
    }

    @Test
    public void startShowsTitleAndDeviceMusic() throws Exception {
        // The two test songs are one-second sine tones; the list shows each file name without its
        // extension, in name order.
        HostMediaProvider.ffmpeg(new File(storage, "Music/Song One.mp3"), "-f", "lavfi", "-i", "sine=duration=1");
        HostMediaProvider.ffmpeg(new File(storage, "Music/Song Two.mp3"), "-f", "lavfi", "-i", "sine=duration=1");
        grant();
        MainActivityLLPVC a = start();
        assertEquals("Video Converter", a.getSupportActionBar().getTitle().toString());
        assertTrue(shown(a) instanceof AudioConverterFragment);
        RecyclerView songs = list(a, R.id.track_list_recycler_view);
        assertEquals("Song One", ((TextView) songs.getChildAt(0).findViewById(R.id.result_text)).getText().toString());
        assertEquals("Song Two", ((TextView) songs.getChildAt(1).findViewById(R.id.result_text)).getText().toString());
    }

    @Test
    public void withoutStorageAsksAndPermanentDenialOffersSettings() throws Exception {
        MainActivityLLPVC a = start();
        // With no grant the screen asks with request code 123 and shows no tab.
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(shown(a));
        // denied, and the system will not ask again: the settings dialog
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1, -1}));
        // Answering with -1 for both, the value of PERMISSION_DENIED, leads straight to
        // EasyPermissions' settings dialog holder activity.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", next.getComponent().getClassName());
        // the toolbar menu asks first too, and does nothing else
        a.toolbar.getMenu().performIdentifierAction(R.id.action_sendapp, 0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void drawerTabsSwitchAndTheOpenTabStays() throws Exception {
        File v = HostMediaProvider.ffmpeg(new File(storage, "Movies/clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2", "-pix_fmt", "yuv420p");
        grant();
        MainActivityLLPVC a = start();
        Fragment audio = shown(a);
        // Choosing the tab that is already open keeps the same fragment instance.
        drawer(a, R.id.nav_audi_conv);
        assertSame(audio, shown(a));

        drawer(a, R.id.nav_vid_conv);
        Fragment video = shown(a);
        assertTrue(video instanceof VideoFragment);
        RecyclerView videos = list(a, R.id.video_list_recycler_view);
        // The adapter holds the single clip made above.
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityVideoConverterLLP.class.getName(), next.getComponent().getClassName());
        // The row click passes the clip's absolute path under "key_vidpath".
        assertEquals(v.getAbsolutePath(), next.getStringExtra("key_vidpath"));
        drawer(a, R.id.nav_vid_conv);
        assertSame(video, shown(a));

        drawer(a, R.id.nav_vid_results);
        assertTrue(shown(a) instanceof ResultFragment);
        drawer(a, R.id.nav_audi_conv);
        assertTrue(shown(a) instanceof AudioConverterFragment);
        // Coming back to audio from another tab builds a new fragment, so an instance is reused
        // only while its tab stays open.
        assertNotSame(audio, shown(a));
    }

    @Test
    public void drawerAndToolbarSendIntentsAndShowLicences() throws Exception {
        grant();
        MainActivityLLPVC a = start();
        Menu toolbar = a.toolbar.getMenu();
        Menu nav = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // The drawer and the toolbar are checked against the same item ids and must start the same
        // intents.
        for (Menu m : new Menu[]{nav, toolbar}) {
            m.performIdentifierAction(R.id.action_sendapp, 0);
            Intent share = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The shared text ends with the store id query for this package.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + a.getPackageName()));
            m.performIdentifierAction(R.id.action_moreapps, 0);
            Intent more = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, more.getAction());
            assertTrue(more.getDataString().contains("/store/apps/developer"));
            m.performIdentifierAction(R.id.action_privacypolicy, 0);
            Intent policy = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, policy.getAction());
            assertTrue(policy.getDataString().contains("privacy-policy"));

            m.performIdentifierAction(R.id.action_licence, 0);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            ListView lv = d.getListView();
            // The licence dialog lists 13 libraries.
            assertEquals(13, lv.getAdapter().getCount());
            String licences = "";
            for (int i = 0; i < 13; i++) {
                // getView with a null convertView builds a fresh row for each position so its text
                // can be read.
                View row = lv.getAdapter().getView(i, null, lv);
                ViewGroup names = row.findViewById(R.id.attribution_licenses);
                // Each line pairs a library name with its first licence name, and the whole text
                // is the assertion message so a failure prints every pair.
                licences += ((TextView) row.findViewById(R.id.attribution_name)).getText() + ": "
                        + ((TextView) names.getChildAt(0)).getText() + "\n";
            }
            assertTrue(licences, licences.contains("EasyPermissions: Apache"));
            d.dismiss();
        }
    }

    @Test
    public void configDefaultsApply() throws Exception {
        // proAudio is preset to true so the test can see startup overwrite it.
        MyApplication.proAudio = true;
        grant();
        start();
        // The extra wait gives startup's configuration work time to land before the flags are
        // read.
        settle(500);
        assertTrue(MyApplication.serviceEnabled);
        assertFalse(MyApplication.proAudio);
    }

    @Test
    public void serviceProgressCancelAndReset() throws Exception {
        File in = HostMediaProvider.ffmpeg(new File(storage, "Music/long.mp3"), "-f", "lavfi", "-i", "sine=duration=20");
        File out = new File(storage, "out.mp3");
        MyApplication.serviceEnabled = true;
        // The service is created by hand and registered with the shadow application, so the
        // screen's bindService receives this instance's binder.
        ServiceController<CmdService> service = Robolectric.buildService(CmdService.class).create();
        CmdService svc = service.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmdService.class), svc.onBind(null));
        grant();
        MainActivityLLPVC a = start();
        assertSame(svc, a.cmdService);

        // The arealtime filter makes ffmpeg run at playback speed, so the 20-second job is still
        // running when the progress is read.
        svc.processCmd(new ArrayList<>(Collections.singletonList(in.getAbsolutePath())), out.getAbsolutePath(),
                "-af arealtime", 20);
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        settle(500);
        // Progress shows the progres string followed by a percentage in brackets, such as "(7%)".
        assertTrue(a.progressText.getText().toString().matches(a.getString(R.string.progres) + "\\(\\d+%\\)"));
        assertTrue(out.exists());

        a.findViewById(R.id.txt_cancel).performClick();
        // Cancelling removes the partial output, disables the cancel button at once, and makes the
        // service stop itself.
        assertFalse(out.exists());
        assertFalse(a.cancelButton.isEnabled());
        assertTrue(shadowOf(svc).isStoppedBySelf());
        service.destroy(); // the system ends the stopped service
        // Waits up to 50 rounds of 100 ms for the button to come back on, which marks the end of
        // the reset.
        for (int i = 0; i < 50 && a.cancelButton.isEnabled() == false; i++)
            settle(100);
        assertFalse(MyApplication.processRunning);
        // After the reset the job flag is off, the progress reads "0%", the progress area is
        // hidden and the canceled toast is the latest one.
        assertEquals("0%", a.progressText.getText().toString());
        assertTrue(a.cancelButton.isEnabled());
        assertEquals(View.GONE, a.progressViewHolder.getVisibility());
        assertEquals(a.getString(R.string.canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        grant();
        MainActivityLLPVC a = start();
        a.onBackPressed();
        // The first press only shows the doubleexit toast.
        assertEquals(a.getString(R.string.doubleexit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After 3001 ms the first press has expired, so this press only starts a new window.
        shadowOf(Looper.getMainLooper()).idleFor(3001, TimeUnit.MILLISECONDS);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // A press 2900 ms later still falls inside the window and closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
