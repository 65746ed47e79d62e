/*
 * Runs a media-processing command in a bound service and shows its progress in a foreground
 * notification. processCmd marks a run as active in the shared MyApplication flags and builds the
 * command with videoKit. It then starts the command through AsyncCmdExecutor and begins a
 * one-second refresh loop on mHandler, which reposts the notification and reports progress to the
 * static mEventListener. The static FFCMD_Finished posts a string on EventBus; onMessageEvent,
 * registered in onCreate, reacts on the main thread by scanning the output and stopping the
 * service. The notification's close button comes back as a CLOSE_ACTION start command, which
 * cancels the run and deletes the partial output.
 */
package com.admob.ads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.MainActivityLLPVC;

import audio.converter.video.cutter.mp3.cutter.media.MediaScanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class CmdService extends Service {

    public static final int ONGOING_NOTIFICATION_ID = 133;
    public static final String CLOSE_SERVICE = "video.player.music.action_closeservice";
    public static final String CLOSE_ACTION = "video.player.music.action_close";
    private static final int REFRESH = 9;
    private static final String TAG = "CmdService";
    /**
     * Last value handed out by the slow-growth branch of getProgress; static, so all instances
     * share it, and FFCMD_Finished resets it to 1.
     */
    private static int returnProgress = 1;
    private NotificationManager nManager;
    /**
     * Start id from the latest onStartCommand, passed to stopSelf by stop; stays -1 until the
     * first start.
     */
    private int mServiceStartId = -1;
    private final IBinder mBinder = new LocalBinder();
    private String outputFilePath = "";
    private FfCmd videoKit = new FfCmd();
    private int totalDurationInSec = 0;
    private String inputFilePath = "";
    /**
     * Drives the refresh loop: each REFRESH message rebuilds the notification and queues the next
     * one a second later, so the loop runs until REFRESH messages are removed.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    updateNotification();
                    queueNextRefresh(1000);
                    break;
            }
        }
    };

    /**
     * fakeProgress, lastProgressShownTime and minTimeMillsToIncreaseProgress let getProgress keep
     * creeping forward when measured progress stalls; the interval works out to 4000 ms.
     */
    private double fakeProgress = 1;
    private long lastProgressShownTime = 0;
    private int minTimeMillsToIncreaseProgress = (3 + 1) * 1000;
    private boolean forceStopCalled = false;

    /**
     * Static, so one listener is shared by every instance of the service.
     */
    public static EventListener mEventListener;
    /**
     * Static end-of-run callback that clears the running flag and resets returnProgress. It then
     * posts "ffmpeg_excte" for a normal finish or "cancelff" after a cancel, so subscribers react
     * on their own threads. The result argument is not read.
     */
    @Keep
    public static void FFCMD_Finished(String result) {
        try {
            returnProgress = 1;

            MyApplication.processRunning = false;
            if (!MyApplication.cancelRequested)
                EventBus.getDefault().post("ffmpeg_excte");
            else
                EventBus.getDefault().post("cancelff");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the silent, low-importance channel only once; later calls find it by id and just
     * return the id. Needs API 26, so updateNotification calls it only on O and above.
     */
    @RequiresApi(26)
    private String createNotificationChannel() {
        String NOTIFICATION_CHANNEL_ID = "my_service";
        if (nManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            chan.setLightColor(Color.BLUE);
            chan.enableLights(false);
            chan.setSound(null, null);
            chan.enableVibration(false);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nManager.createNotificationChannel(chan);
        }
        return NOTIFICATION_CHANNEL_ID;
    }

    /**
     * Keeps at most one REFRESH pending: any queued one is removed before the new one is sent with
     * the given delay.
     */
    private void queueNextRefresh(long delay) {
        Message msg = mHandler.obtainMessage(REFRESH);
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Rebuilds the whole custom notification and reposts it through startForeground under the same
     * id, replacing the previous one. Progress text and the listener callback appear only when a
     * duration is known, because getProgress divides by it.
     */
    private void updateNotification() {
        try {
            RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_ffmpeg_llp);
            remoteView.setImageViewResource(R.drawable.ico_music, R.drawable.ico_music);
            remoteView.setTextViewText(R.id.trackname, getString(R.string.app_name));

            if (totalDurationInSec > 0) {
                int progress = getProgress();
                if(mEventListener!=null){
                    mEventListener.onProgress(progress);
                }
                remoteView.setTextViewText(R.id.artistalbum, progress + "% " + getString(R.string.operation_progrs));
            }


            ComponentName comName = new ComponentName(this, CmdService.class);
            Intent close = new Intent(CLOSE_ACTION);
            close.setComponent(comName);
            // The close button starts this service with CLOSE_ACTION, which onStartCommand routes
            // to handleCommand.
            PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0, close, 0);
            remoteView.setOnClickPendingIntent(R.id.close, pendingCloseIntent);


            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = createNotificationChannel();
                builder = new Notification.Builder(this, channelId);
            } else {
                //noinspection deprecation
                builder = new Notification
                        .Builder(this);
            }
            builder.setSmallIcon(R.drawable.ico_play)
                    .setAutoCancel(false).setOngoing(true);


            Intent notificationIntent = new Intent(this, MainActivityLLPVC.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.content, contentIntent);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);

            Notification notification = builder.build();
            notification.contentView = remoteView;

            startForeground(ONGOING_NOTIFICATION_ID, notification);


        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getInputFilePath() {
        return inputFilePath;
    }

    public boolean getIsProcessRunning() {
        return MyApplication.processRunning;
    }

    public String getOutFile() {
        return outputFilePath;
    }

    /**
     * Reports 0 when no command is running, so progress after a finish sees no processed time.
     */
    public int getProcessedTime() {
        if (videoKit != null && MyApplication.processRunning)
            return videoKit.getProcessedTime();
        else
            return 0;
    }

    /**
     * Measured percent is processed time over total duration; 101 to 1000 is capped at 100 and
     * anything above 1000 becomes 1. Example: 30 of 120 gives 25, returned at once if it exceeds
     * fakeProgress. Otherwise, at most once per 4 s, fakeProgress grows by a step shrinking from 1
     * to 0.1 as it passes 10, 20, 30, 40 and 50. The result is the average of its whole part and
     * the measured value, capped at 99; between steps the previous result repeats.
     */
    public int getProgress() {
        int prog = (int) (getProcessedTime() / (float) totalDurationInSec * 100);
        if (prog > fakeProgress) {
            if (prog > 1000)
                prog = 1;
            else if (prog > 100)
                prog = 100;
            return prog;
        } else {
            if (System.currentTimeMillis() - minTimeMillsToIncreaseProgress > lastProgressShownTime) {
                lastProgressShownTime = System.currentTimeMillis();
                double step = 1;
                if (fakeProgress > 50)
                    step = 0.1;
                else if (fakeProgress > 40)
                    step = 0.3;
                else if (fakeProgress > 30)
                    step = 0.5;
                else if (fakeProgress > 20)
                    step = 0.7;
                else if (fakeProgress > 10)
                    step = 0.9;
                fakeProgress = fakeProgress + step;
                // Example: fakeProgress 1 and prog 0 make fakeProgress 2 and the result (2 + 0) /
                // 2 = 1.
                returnProgress = ((int) fakeProgress + prog) / 2;
                if (returnProgress > 99)
                    returnProgress = 99;
                return returnProgress;
            } else {
                return returnProgress;
            }
        }
    }

    /**
     * Only CLOSE_ACTION is handled; other actions are ignored. The cancel flag is set first so the
     * finish callback posts "cancelff" instead of "ffmpeg_excte"; the running command is stopped.
     */
    public void handleCommand(String action) {
        // The action must be non-null; onStartCommand only passes non-null actions.
        switch (action) {
            case CLOSE_ACTION:
                MyApplication.cancelRequested = true;
                // The refresh loop is stopped first so it cannot repost the notification after the
                // service stops.
                mHandler.removeMessages(REFRESH);
                videoKit.stopffmpeg();
                // Removes the partial output so a cancelled run leaves no file behind.
                File file = new File(outputFilePath);
                if (file.exists()) {
                    file.delete();
                }

                stop();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here lets onMessageEvent receive the end-of-run strings; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }


    @Override
    public void onDestroy() {
        // Ends the refresh loop and any running command before unregistering from EventBus.
        mHandler.removeMessages(REFRESH);
        if (videoKit != null)
            videoKit.stopffmpeg();
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * On the main thread, CLOSE_SERVICE just stops the service, while "ffmpeg_excte" clears the
     * running flag, ends the refresh loop, hands the output file to MediaScanner and stops. Other
     * strings, including "cancelff", are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if(event != null){

            switch (event) {
                case CmdService.CLOSE_SERVICE:
                    stop();
                    break;
                case "ffmpeg_excte":
                    MyApplication.processRunning = false;
                    mHandler.removeMessages(REFRESH);
                    MediaScanner.scanFile(getApplicationContext(),new File(outputFilePath),false);
                    stop();
                    break;
            }
        }
    }

    @Override
    public void onRebind(Intent intent) {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.mServiceStartId = startId;
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                handleCommand(action);
            }
        }
        // The system does not recreate the service if it is killed.
        return Service.START_NOT_STICKY;
    }


    /**
     * Returns true either way so a later bind gets onRebind; the service stops only when no
     * command is running, so a run can outlive its client.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (MyApplication.processRunning) {
            return true;
        } else {
            stop();
            return true;
        }
    }


    /**
     * Refuses a second run while one is active, showing a toast instead. Otherwise resets the
     * per-run state, marks the run started, builds the command from all inputs and runs it
     * asynchronously. inputPaths must not be empty, because its first entry becomes inputFilePath.
     */
    public void processCmd(ArrayList<String> inputPaths, String outPath, String cmd, int mediaDurationInSec) {
        if (MyApplication.processRunning) {
            Toast.makeText(this, R.string.operation_progrs, Toast.LENGTH_LONG).show();
            return;
        }
        MyApplication.cancelRequested = false;
        outputFilePath = outPath;
        totalDurationInSec = mediaDurationInSec;
        fakeProgress = 1;
        lastProgressShownTime = 0;
        MyApplication.processRunning = true;
        inputFilePath = inputPaths.get(0);

        String[] inputPathsArray = inputPaths.toArray(new String[inputPaths.size()]);
        cmd command = videoKit.createCommand()
                .inputPaths(inputPathsArray)
                .overwrite()
                .extraCommand(cmd)
                .outputPath(outPath)
                .build();
        AsyncCmdExecutor asyncCmdExecutor = new AsyncCmdExecutor(command, new cmdProcessListener() {
            @Override
            public void onFailure(int errorCode) {
                // A failed run ends the refresh loop and stops the service; success needs nothing
                // here.
                mHandler.removeMessages(REFRESH);
                stop();
            }

            @Override
            public void onSuccess(String successMessage) {
            }
        });

        asyncCmdExecutor.execute();

        queueNextRefresh(200);
        // Posting right away puts the service in the foreground without waiting for the first
        // refresh.
        updateNotification();

    }

    public void setListener(EventListener eventListener) {
        // Writes the static field, so the listener stays set after this service is destroyed until
        // it is replaced.
        this.mEventListener = eventListener;
    }


    /**
     * Removes the notification and stops the service for the latest start id.
     */
    public void stop() {
        synchronized (this) {
            stopForeground(true);
            stopSelf(mServiceStartId);
        }
    }

    /**
     * Gives bound clients in the same process this service instance, so they can call processCmd
     * and the getters directly.
     */
    public class LocalBinder extends Binder {
        public CmdService getService() {
            return CmdService.this;
        }
    }

    public interface EventListener {
        void onProgress(int p);
    }
}
