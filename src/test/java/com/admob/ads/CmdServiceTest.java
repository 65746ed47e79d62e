/*
 * Robolectric tests for CmdService that run a real ffmpeg job. Before each test, the class
 * registers on EventBus for String events, creates the service, and maps its binder so
 * ServiceUtils.bindToService connects after a looper idle. It then generates a 3 s sine WAV and
 * starts a real-time mp3 encode. It also checks that a second job is refused with a toast while
 * the first one runs. Each test polls until an event arrives: a finished run must post
 * "ffmpeg_excte", and a notification close must post "cancelff" and stop ffmpeg early.
 */
package com.admob.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CmdServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File(Environment.getExternalStorageDirectory(), "out.mp3");
    /**
     * Synchronized because the ffmpeg run ends on the executor's own thread, not the main one.
     */
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private ServiceController<CmdService> controller;
    private CmdService service;

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    /** A screen binds the service through ServiceUtils and starts a real-time (3 s) mp3 encode. */
    @Before
    public void bindAndStart() throws Exception {
        MyApplication.processRunning = false;
        EventBus.getDefault().register(this);
        // create() runs only onCreate; the shadow then hands its onBind binder to any bindService
        // call for this component.
        controller = Robolectric.buildService(CmdService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CmdService.class), controller.get().onBind(null));
        ServiceUtils.bindToService(app, new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((CmdService.LocalBinder) binder).getService();
            }
            @Override public void onServiceDisconnected(ComponentName name) { }
        });
        // The service connection is delivered on the main looper, so service is set only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        service.setListener(progress::add);
        File in = HostMediaProvider.ffmpeg(new File(out.getParentFile(), "in.wav"), "-f", "lavfi", "-i", "sine=duration=3");
        ArrayList<String> inputs = new ArrayList<String>(Collections.singletonList(in.getPath()));
        // arealtime makes ffmpeg encode at real speed, so the 3 s input takes about 3 s; that is
        // long enough for the refused second call and the close test.
        service.processCmd(inputs, out.getPath(), "-af arealtime -acodec libmp3lame", 3);
        assertTrue(service.getIsProcessRunning());
        // a second job while one runs is refused
        service.processCmd(inputs, out.getPath() + "2", "-acodec libmp3lame", 3);
        assertEquals(app.getString(R.string.operation_progrs), ShadowToast.getTextOfLatestToast());
    }

    @After
    public void leave() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    /**
     * Up to 100 rounds of 100 ms real sleep plus 100 ms of looper time, about 10 s, ending as soon
     * as any event arrives.
     */
    private void waitForEvent() throws Exception {
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsTheCommandReportsProgressPostsDoneAndStops() throws Exception {
        waitForEvent();
        assertEquals(Collections.singletonList("ffmpeg_excte"), events);
        // probe output begins with the codec name and the duration, so its first 7 characters
        // check for mp3 lasting 3.0 seconds.
        assertEquals("mp3|3.0", FfmpegHost.probe(out.getPath(), "stream=codec_name:format=duration").substring(0, 7));
        assertFalse(new File(out.getPath() + "2").exists());
        // ffmpeg's own progress: 1 s of 3 gives 33 %
        assertTrue(progress.toString(), Collections.max(progress) >= 33 && Collections.max(progress) <= 100);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        assertFalse(service.getIsProcessRunning());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationCloseDeletesTheOutputAndPostsCancel() throws Exception {
        // Lets ffmpeg write about 1 s of its 3 s job, so the close hits a running encode.
        Thread.sleep(1000);
        long closed = System.currentTimeMillis();
        // Sends the notification's close action through onStartCommand, as tapping the
        // notification would.
        controller.withIntent(new Intent(CmdService.CLOSE_ACTION)).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        waitForEvent();
        assertEquals(Collections.singletonList("cancelff"), events);
        assertFalse(out.exists());
        // ffmpeg is stopped then, not left to write the remaining 2 s of its 3 s job
        assertTrue(System.currentTimeMillis() - closed < 1500);
        assertFalse(service.getIsProcessRunning());
    }
}
