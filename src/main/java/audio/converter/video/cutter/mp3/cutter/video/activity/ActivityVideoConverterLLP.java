/*
 * Hosts a screen that trims a video and converts it to another video or audio format. The video is
 * played in an embedded player and shown on a timeline, and the user sets start and end markers
 * from the playback position, with repeat nudges or by dragging, and can zoom the timeline into
 * the selection and crop a region. The code then builds an ffmpeg-style option string and hands
 * it, with input and output paths, to a bound CmdService. trimStart and trimEnd, in milliseconds,
 * are shared by every editing path, and refreshTrimViews keeps the labels and zoom buttons in step
 * with them. A main-looper handler runs a 50 ms sync loop while playing, and completion or cancel
 * arrives as EventBus strings.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.rate.dialog.OnRateClickListener;
import app.rate.dialog.RateDialogManager;
import app.rate.dialog.RateDialogShowListener;
import app.rate.dialog.RateNegativeClickListener;
import app.rate.dialog.RateNeutralClickListener;
import app.rate.dialog.RatePositiveClickListener;
import app.rate.dialog.RatingHolder;

import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.PermissionActivityWithEventBusLLP;
import audio.converter.video.cutter.mp3.cutter.utils.AppUtils;
import audio.converter.video.cutter.mp3.cutter.dialogs.OutputListDialog;
import audio.converter.video.cutter.mp3.cutter.utils.OutputDirs;
import audio.converter.video.cutter.mp3.cutter.util.TimerUtils;
import audio.converter.video.cutter.mp3.cutter.util.FileUtils;
import audio.converter.video.cutter.mp3.cutter.video.utils.ZoomSegment;
import audio.converter.video.cutter.mp3.cutter.video.widget.ABVideoViewLLP;
import audio.converter.video.cutter.mp3.cutter.widgets.RepeatingImageButtonLLP;
import audio.converter.video.cutter.mp3.cutter.widgets.VideoTimelinePlayViewLLP;
import audio.converter.video.cutter.mp3.cutter.widgets.cropview.window.CropViewLLP;
import audio.converter.video.cutter.mp3.cutter.widgets.cropview.window.VideoCropViewLLP;
import audio.converter.video.cutter.mp3.cutter.widgets.cropview.window.edge.Edge;

import com.admob.ads.CmdService;
import com.admob.ads.FFmpegMeta;
import com.admob.ads.ServiceUtils;
import com.android.media.video.player.abMediaPlayer;

import media.engine.core.common.shared.api.MediaPlayerApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class ActivityVideoConverterLLP extends PermissionActivityWithEventBusLLP
        implements ServiceConnection, MediaPlayerApi.OnPreparedListener, View.OnClickListener,
        RepeatingImageButtonLLP.RepeatListener {

    /**
     * Time of the last accepted seekRelative call, from SystemClock.elapsedRealtime; it limits
     * rewind and fast-forward taps to one every 200 ms.
     */
    public long lastSeekTime;
    public TextView cancelText;
    /**
     * Minimum gap in milliseconds between seeks passed through throttledSeek while the timeline is
     * dragged or played.
     */
    public int minSeekInterval = 100;
    /**
     * Repeat period handed to each of the four repeating nudge buttons in onCreate.
     */
    public int repeatInterval = 20;
    /**
     * Full video length in milliseconds, parsed from metadata in loadVideo; zero until then, and
     * seekTo does nothing to the player while it stays zero.
     */
    public long duration;
    /**
     * End marker in milliseconds; loadVideo sets it to the full duration, and the nudges and
     * trim_right keep it above trimStart and no later than duration.
     */
    public long trimEnd = 0;
    public long trimStart = 0;
    public TextView trimLengthText;
    public TextView startText;
    public TextView endText;
    public ABVideoViewLLP videoView;
    public VideoCropViewLLP cropView;
    public ImageView zoomInButton;
    public VideoTimelinePlayViewLLP timeline;
    public String inputPath;
    public ImageView playButton;
    public View progressHolder;
    public String startTimeText = "00:00";
    public String endTimeText = "00:00";
    /**
     * Stack of zoom levels, with the whole-video level pushed by loadVideo at the bottom; zoom in
     * pushes, zoom out pops, and more than one entry means a zoomed view is active.
     */
    public ArrayList<ZoomSegment> zoomSegments;
    public ImageView zoomOutButton;
    /**
     * Length in milliseconds of the window the timeline currently spans while zoomed; timeline
     * fractions are scaled by it.
     */
    public long zoomSpan = 0;
    /**
     * True while the timeline shows a zoomed window, so that fractions map to zoomBaseStart plus a
     * share of zoomSpan and not to a share of duration.
     */
    public boolean zoomActive = false;
    /**
     * Absolute start time in milliseconds of the zoomed window; fraction zero on the timeline maps
     * to it.
     */
    public long zoomBaseStart = 0;
    public CmdService cmdService;
    public ServiceUtils.ServiceToken serviceToken;
    /**
     * Progress label and progress title shown in progressHolder while a conversion runs.
     */
    public TextView progressText, progressTitle;
    public TextView saveConversionText;
    public Button formatButton;
    public TextView zoomIndicator;
    public ProgressBar progressBar;
    public CheckBox muteCheckBox;
    public String outputPath;
    public long lastUpdateTime;
    public static final int zeroValue = 0;

    public String[] videoFormats;
    public String[] audioFormats;
    /**
     * Preset names ordered from slowest to fastest encoding.
     */
    public String[] encodingPresets = {"slow", "medium", "fast", "faster", "veryfast", "superfast",
            "ultrafast"
    };
    public String defaultPreset = encodingPresets[4];


    /**
     * Span, start and end of the zoom level being returned to, read from the second entry from the
     * top of zoomSegments during zoom out.
     */
    public long prevZoomSpan = 0;
    public long prevZoomStart = 0;
    public long prevZoomEnd = 0;

    /**
     * Marker positions held across a zoom out, so they can be re-expressed as fractions of the
     * restored window.
     */
    public long savedStart;
    public long savedEnd;
    /**
     * Set by marker and zoom changes and cleared after a successful conversion; while set,
     * handleExit asks for a second back press.
     */
    public boolean edited = false;
    /**
     * Set through setCropMode from the options menu; generateCmd adds a crop filter only when it
     * is true.
     */
    public boolean cropEnabled = false;

    /**
     * Handler on the main looper. Message 2 is the playback sync loop and message 58 refreshes the
     * play button and starts or stops that loop.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Drops queued messages once the activity is finishing, so nothing touches views that
            // are going away.
            if (isFinishing()) return true;
            switch (msg.what) {
                case 2:
                    // Reschedules itself every 50 ms until syncTimeline returns -1, which it does
                    // after playback leaves the selection and is paused; pausePlayback also
                    // removes pending 2 messages.
                    if (syncTimeline() != -1) {
                        handler.sendMessageDelayed(handler.obtainMessage(2), 50);
                    }
                    break;
                case 58:
                    handleUpdatePlayPause();
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    /**
     * True when the output is audio only; it chooses both the format list and the output
     * directory.
     */
    public boolean audioMode = false;
    public String selectedFormat = null;

    public boolean vbrMode = false;
    /**
     * Quality level picked in the format dialog: 0 is the highest, 1 the middle and 2 the lowest
     * setting, matching rad_max, rad_mid and rad_min.
     */
    public int qualityIndex = 0;
    /**
     * Last target time passed on to throttledSeek from the timeline listener, used to skip repeat
     * seeks to the same millisecond.
     */
    public float lastProgressValue;

    /**
     * Target of the most recent seekTo and the player position taken just before it; -1 in both
     * means no seek is awaiting confirmation by getPlaybackPosition.
     */
    public long pendingSeek = -1;
    public long pendingSeekBase = -1;

    /**
     * Request code 123 lets the permission library call this method again once storage permission
     * is granted. With the permission it loads the video and refreshes ads, otherwise it asks for
     * it. A failure while loading, such as unreadable metadata, is only logged.
     */
    @AfterPermissionGranted(123)
    private void SDandRecPermissionReq() {
        if (hasStoragePermission()) {
            try {
                loadVideo(inputPath);
                adHelper.refreshAds(false, true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Seeks only when the player is prepared and at least minSeekInterval has passed since
     * lastUpdateTime. Example: with lastUpdateTime 1000 and interval 100, a call at 1050 is
     * dropped because 1100 is not below 1050, and a call at 1101 goes through.
     */
    public static void throttledSeek(ActivityVideoConverterLLP activity, long value) {

        long current = System.currentTimeMillis();
        if (!activity.playerReady) {
            return;
        }
        if (activity.lastUpdateTime + activity.minSeekInterval >= current) {
            return;
        }

        activity.seekTo(value);
        // Stamps the time after the seek, so the next window is counted from when this seek was
        // issued.
        activity.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * A held nudge button repeats the same 100 ms marker step that a single click gives in
     * onClick.
     */
    @Override
    public void onRepeat(View view, long howlong, int repcnt) {
        switch (view.getId()) {
            case R.id.btn_rpt_left_min:
                nudgeStartBack();
                break;
            case R.id.btn_rpt_left_max:
                nudgeStartForward();
                break;
            case R.id.btn_rpt_rght_min:
                nudgeEndBack();
                break;
            case R.id.btn_rpt_rght_max:
                nudgeEndForward();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the video encoder options for a format's index in videoFormats at the current
     * qualityIndex, or the cmd passed in when no case matches, as for index -1 from a format
     * missing from the list. Example: index 3 with quality 1 gives h263 at 704x576 with crf 23 and
     * AAC audio.
     */
    public final String buildVideoOptions(String cmd, int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 6:
                // Indexes 0, 1, 2 and 6 share libx264; quality picks preset and crf, where a
                // higher crf gives a smaller and lower quality file.
                switch (qualityIndex) {
                    case 0:
                        cmd = "-c:v libx264 -preset medium -crf 18";
                        break;
                    case 1:
                        cmd = "-c:v libx264 -preset fast -crf 23";
                        break;
                    case 2:
                        cmd = "-c:v libx264 -preset ultrafast -crf 40";
                        break;
                }
                break;
            case 3:
                // The h263 entries fix the frame size, halving both sides at each lower quality
                // level.
                switch (qualityIndex) {
                    case 0:
                        cmd =
                                "-vcodec h263 -crf 18 -acodec aac -strict experimental -s 1408x1152";
                        break;
                    case 1:
                        cmd = "" +
                                "-vcodec h263 -crf 23 -acodec aac -strict experimental -s 704x576";
                        break;
                    case 2:
                        cmd = "" +
                                "-vcodec h263 -crf 40 -acodec aac -strict experimental -s 352x288";
                        break;
                }
                break;
            case 4:
                switch (qualityIndex) {
                    case 0:
                        cmd = "-f mov -crf 18";
                        break;
                    case 1:
                        cmd = "-f mov -crf 23";
                        break;
                    case 2:
                        cmd = "-f mov -crf 40";
                        break;
                }
                break;
            case 5:
                // This index uses a qscale value in place of crf; larger numbers mean lower
                // quality.
                switch (qualityIndex) {
                    case 0:
                        cmd = "-qscale 4";
                        break;
                    case 1:
                        cmd = "-qscale 15";
                        break;
                    case 2:
                        cmd = "-qscale 25";
                        break;
                }
                break;
            default:
                break;
        }
        return cmd;
    }

    /**
     * Entry point for the save action. It needs a loaded file and a bound CmdService; when the
     * service is missing it binds, and onServiceConnected calls back into this method. Selections
     * of one second or shorter are rejected, and while another process runs the user is offered to
     * stop it rather than start a second one.
     */
    public final void startConversion() {
        // Without a loaded file, it tries the input path the service holds and returns without
        // converting this time.
        if (!fileLoaded) {
            if (cmdService != null) {
                inputPath = cmdService.getInputFilePath();
                loadVideo(inputPath);
            }
            return;
        }
        pausePlayback();
        // Example: trimStart 2000 and trimEnd 2900 give 900 ms, so the toast is shown and nothing
        // starts.
        if ((trimEnd - trimStart) <= 1000) {
            Toast.makeText(this, R.string.file_smal, Toast.LENGTH_SHORT).show();
            return;
        }
        if (cmdService != null) {
            // Shared application flag for a conversion in progress; the dialog's stop button asks
            // the service to stop that run.
            if (MyApplication.processRunning) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVideoConverterLLP.this);
                builder.setTitle(getString(R.string.operation_progrs));
                builder.setPositiveButton(R.string.stop_operation, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (cmdService != null) {
                            cmdService.stop();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog a = builder.create();
                a.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        a.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(getResources().getColor(R.color.card_icon_color));
                        a.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setTextColor(getResources().getColor(R.color.card_icon_color));
                    }
                });
                a.show();
            } else {
                // Swaps the save button for the progress view before handing off the work.
                progressHolder.setVisibility(View.VISIBLE);
                saveConversionText.setVisibility(View.GONE);
                // The output directory follows the audio or video mode, and the file extension
                // comes from selectedFormat.
                if (audioMode) {
                    outputPath = AppUtils.getOutputPath(inputPath, OutputDirs.audio, selectedFormat);
                } else {
                    outputPath = AppUtils.getOutputPath(inputPath, OutputDirs.video, selectedFormat);
                }
                ArrayList<String> inputPathlst = new ArrayList<String>();
                inputPathlst.add(inputPath);
                // The service receives a list holding one input, the output path, the option
                // string and the selection length in seconds.
                cmdService.processCmd(inputPathlst, outputPath, generateCmd(), (int) (trimEnd - trimStart) / 1000);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            // Binding is asynchronous; the conversion starts from onServiceConnected, not here.
            serviceToken = ServiceUtils.bindToService(this, this);
        }
    }

    /**
     * Builds the option string from the trim markers, the mode, the chosen format and quality, the
     * mute box and the crop window. Audio strings start with -vn to drop the video stream; video
     * strings may be prefixed with -an for mute and with a -vf crop filter. Example for video:
     * muted, format index 0 and quality 1 give "-an -ss <start> -to <end> -c:v libx264 -preset
     * fast -crf 23".
     */
    private String generateCmd() {
        String cmd = "";
        // Keeps the formatted start and end times in fields, because they go into both the audio
        // and the video option strings.
        startTimeText = TimerUtils.formatTime(trimStart);
        endTimeText = TimerUtils.formatTime(trimEnd);
        TimerUtils.formatTime(trimEnd - trimStart);
        if (audioMode) {
            cmd = "-vn -ss " + startTimeText + " -to " + endTimeText + " ";
            // Cases are positions in audioFormats; a format not found gives -1 and leaves only the
            // cut options.
            switch (Arrays.asList(audioFormats).indexOf(selectedFormat)) {
                case 0:
                    switch (qualityIndex) {
                        case 0:
                            cmd += "-b:a 384k";
                            break;
                        case 1:
                            cmd += "-b:a 256k";
                            break;
                        case 2:
                            cmd += "-b:a 128k";
                            break;
                    }
                    break;
                // Writes AAC explicitly at the chosen bitrate, with the experimental encoder flag.
                case 5:
                    switch (qualityIndex) {
                        case 0:
                            cmd += "-strict experimental -c:a aac -b:a 384k";
                            break;
                        case 1:
                            cmd += "-strict experimental -c:a aac -b:a 256k ";
                            break;
                        case 2:
                            cmd += "-strict experimental -c:a aac -b:a 128k";
                            break;
                    }
                    break;
                // For this format vbrMode picks libmp3lame quality scale 0, 5 or 8 in place of a
                // fixed 320, 256 or 128 kbps bitrate.
                case 1:
                    if (vbrMode) {
                        switch (qualityIndex) {
                            case 0:
                                cmd += "-codec:a libmp3lame -qscale:a 0 ";
                                break;
                            case 1:
                                cmd += "-codec:a libmp3lame -qscale:a 5 ";
                                break;
                            case 2:
                                cmd += "-codec:a libmp3lame -qscale:a 8 ";
                                break;
                        }
                    } else {
                        switch (qualityIndex) {
                            case 0:
                                cmd += "-codec:a libmp3lame -b:a 320k ";
                                break;
                            case 1:
                                cmd += "-codec:a libmp3lame -b:a 256k ";
                                break;
                            case 2:
                                cmd += "-codec:a libmp3lame -b:a 128k ";
                                break;
                        }
                    }
                    break;
                // Here the qscale order runs the other way round: the highest quality level passes
                // 29 and the lowest passes 0.
                case 2:
                    switch (qualityIndex) {
                        case 0:
                            cmd += "-qscale:a 29";
                            break;
                        case 1:
                            cmd += "-qscale:a 15";
                            break;
                        case 2:
                            cmd += "-qscale:a 0";
                            break;
                    }
                    break;
                // These formats take no codec option; quality only sets 32-bit samples at 96000,
                // 44100 or 12000 Hz through an aformat filter.
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    //sampling
                    switch (qualityIndex) {
                        case 0:
                            cmd += "-af aformat=s32:96000";
                            break;
                        case 1:
                            cmd += "-af aformat=s32:44100";
                            break;
                        case 2:
                            cmd += "-af aformat=s32:12000";
                            break;

                    }
                    break;
                // Uses the dca encoder, which needs the -strict -2 flag, at 1536, 882 or 640 kbps.
                case 10:
                    switch (qualityIndex) {
                        case 0:
                            cmd += "-c:a dca -strict -2 -b:a 1536k";
                            break;
                        case 1:
                            cmd += "-c:a dca -strict -2 -b:a 882k";
                            break;
                        case 2:
                            cmd += "-c:a dca -strict -2 -b:a 640k";
                            break;
                    }
                    break;
                case 11:
                    switch (qualityIndex) {
                        case 0:
                            cmd += "-strict experimental -b:a 510k";
                            break;
                        case 1:
                            cmd += "-strict experimental -b:a 256k";
                            break;
                        case 2:
                            cmd += "-strict experimental -b:a 64k";
                            break;
                    }
                    break;
            }
        } else {
            // A checked mute box strips the audio stream from the video output with -an.
            String soundoption = "";
            if (muteCheckBox.isChecked()) {
                soundoption = "-an ";
            }
            // Without a chosen format the first video entry's options are used.
            if (selectedFormat != null) {
                cmd = soundoption + "-ss " + startTimeText + " -to " + endTimeText + " ";
                cmd += buildVideoOptions("", Arrays.asList(videoFormats).indexOf(selectedFormat));
            } else {
                cmd = soundoption + "-ss " + startTimeText + " -to " + endTimeText + " ";
                cmd += buildVideoOptions("", 0);
            }
            // The crop filter goes in front of the whole string, so it precedes the -ss and -to
            // options.
            if (cropEnabled) {
                String videofilter = getVideoFilterParameters();
                if (videofilter != null) {
                    cmd = "-vf " + videofilter + " " + cmd;
                }

            }
        }
        return cmd;
    }

    /**
     * Turns the crop window, kept in view pixels by the Edge coordinates, into an ffmpeg crop
     * filter of width:height:x:y in video pixels. Example: a 1920x1080 video in a 960x540 view,
     * with edges left 100, right 580, top 50 and bottom 320, gives crop=960:540:200:100.
     */
    private String getVideoFilterParameters() {
        float x = Edge.LEFT.coordinate;
        float y = Edge.TOP.coordinate;
        float x2 = Edge.RIGHT.coordinate;
        float y2 = Edge.BOTTOM.coordinate;

        // Here right and bottom hold the crop width and height, not edge positions, matching the
        // order the crop filter expects.
        Rect cropRect = new Rect();

        int vw, vh;
        // For 90 or 270 degree rotation the frame is shown on its side, so the width and height
        // from metadata are swapped before scaling.
        if (cropView.videoRotation == 90 || cropView.videoRotation == 270) {
            vw = cropView.videoHeight;
            vh = cropView.videoWidth;
        } else {
            vw = cropView.videoWidth;
            vh = cropView.videoHeight;
        }

        cropRect.right = (int) (vw * (x2 - x) / cropView.getWidth());
        cropRect.bottom = (int) (vh * (y2 - y) / cropView.getHeight());
        cropRect.left = (int) (vw * (x / cropView.getWidth()));
        cropRect.top = (int) (vh * (y / cropView.getHeight()));

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        String cropParams = String.format(Locale.ENGLISH, "crop=%d:%d:%d:%d", cropRect.right, cropRect.bottom, cropRect.left, cropRect.top);

        return cropParams;
    }


    /**
     * Until this runs, throttledSeek and syncTimeline do nothing and timeline drags do not seek.
     */
    @Override
    public void onPrepared(MediaPlayerApi player) {
        playerReady = true;
    }

    /**
     * Moves the start marker 100 ms later only while more than 100 ms would remain before trimEnd.
     * The timeline fraction is taken against the timeline's own window: with startOffset 10000,
     * videoLength 20000 and a new start of 15000 it is 0.25.
     */
    public final void nudgeStartForward() {
        long newStart = trimStart + 100;
        if (trimEnd - newStart > 100) {
            trimStart = newStart;
            startText.setText(TimerUtils.formatTime(trimStart));
            timeline.setLeftProgress((float) (trimStart - timeline.startOffset) / timeline.videoLength);
            refreshTrimViews();
        }
        // Pauses even when the marker could not move, so a held button also stops playback.
        pausePlayback();
    }

    /**
     * Moves the start marker 100 ms earlier, stopping at zero.
     */
    public final void nudgeStartBack() {
        long newStart = trimStart - 100;
        if (newStart >= 0) {
            trimStart = newStart;
            startText.setText(TimerUtils.formatTime(trimStart));
            timeline.setLeftProgress((float) (trimStart - timeline.startOffset) / timeline.videoLength);
            refreshTrimViews();
        }
        pausePlayback();
    }

    /**
     * Moves the end marker 100 ms later, never past the video duration.
     */
    public final void nudgeEndForward() {
        long newEnd = trimEnd + 100;
        if (newEnd <= duration) {
            trimEnd = newEnd;
            endText.setText(TimerUtils.formatTime(trimEnd));
            timeline.setRightProgress((float) (trimEnd - timeline.startOffset) / timeline.videoLength);
            refreshTrimViews();
        }
        pausePlayback();
    }

    /**
     * Moves the end marker 100 ms earlier while it stays after trimStart.
     */
    public final void nudgeEndBack() {
        long newEnd = trimEnd - 100;
        if (newEnd > trimStart) {
            trimEnd = newEnd;
            endText.setText(TimerUtils.formatTime(trimEnd));
            timeline.setRightProgress((float) (trimEnd - timeline.startOffset) / timeline.videoLength);
            refreshTrimViews();
        }
        pausePlayback();
    }

    /**
     * Returns the player position, or the target of a recent seek until the player reports a
     * position past it, so the timeline does not jump back to the old position during the seek.
     * Returns 0 without a view or player.
     */
    public final long getPlaybackPosition() {
        if (videoView == null) return 0;
        MediaPlayerApi mp = videoView.mediaPlayer;
        if (mp == null) return 0;
        long cur = mp.getCurrentPosition();

        if (pendingSeek != -1 && pendingSeekBase != -1) {
            // For a backward seek the pending target is dropped once the position reads above the
            // target, whether or not it is above the base. Example: base 30000 and target 10000
            // with a reading of 10500 returns 10500, while a reading of 9000 still returns 10000.
            if (pendingSeekBase > pendingSeek) {
                if ((cur <= pendingSeekBase && cur > pendingSeek) || cur > pendingSeekBase) {
                    pendingSeek = pendingSeekBase = -1;
                }
            } else {
                // For a forward seek the target is reported until the player passes it. Example:
                // base 5000 and target 20000 give 20000 while the player reads 8000, then 20100
                // once it reads 20100.
                if (cur > pendingSeek) {
                    pendingSeek = pendingSeekBase = -1;
                }
            }
        }

        return (pendingSeek != -1) ? pendingSeek : cur;
    }

    /**
     * Handles the nudge buttons, ten-second rewind and fast-forward, setting markers from the
     * playback position, play and pause, and zooming in and out.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_rpt_left_min:
                nudgeStartBack();
                break;
            case R.id.btn_rpt_left_max:
                nudgeStartForward();
                break;
            case R.id.btn_rpt_rght_min:
                nudgeEndBack();
                break;
            case R.id.btn_rpt_rght_max:
                nudgeEndForward();
                break;
            // Rewind and fast-forward move 10 s from the current position and then redraw the
            // timeline once.
            case R.id.rew_imgbtn:
                seekRelative(-10000);
                syncTimeline();
                break;
            case R.id.ffwd_imgbtn:
                seekRelative(10000);
                syncTimeline();
                break;
            // Sets the start marker to the current position if it is before trimEnd. In zoom mode
            // the timeline spans only the window, so the marker takes the play head's fraction and
            // not trimStart divided by duration.
            case R.id.trim_left:
                if (zoomActive) {
                    long ts = videoView.getCurrentPosition();
                    if (ts >= 0 && ts < trimEnd) {
                        trimStart = ts;
                        startText.setText(TimerUtils.formatTime(trimStart));
                        timeline.setLeftProgress(timeline.playFraction);
                        refreshTrimViews();
                    }
                    pausePlayback();
                } else {
                    long ts = videoView.getCurrentPosition();
                    if (ts >= 0 && ts < trimEnd) {
                        trimStart = ts;
                        startText.setText(TimerUtils.formatTime(trimStart));
                        // Example: outside zoom, trimStart 30000 of a 120000 ms video puts the
                        // left marker at 0.25.
                        timeline.setLeftProgress((float) trimStart / duration);
                        refreshTrimViews();
                    }
                    pausePlayback();
                }
                // Counts as an edit even when the position was outside the allowed range and the
                // marker did not move.
                edited = true;
                break;
            // Mirror of trim_left for the end marker: it accepts positions after trimStart and up
            // to the duration.
            case R.id.trim_right:
                if (zoomActive) {
                    long te = videoView.getCurrentPosition();
                    if (te > trimStart && te <= duration) {
                        trimEnd = te;
                        endText.setText(TimerUtils.formatTime(trimEnd));
                        timeline.setRightProgress(timeline.playFraction);
                        refreshTrimViews();
                    }
                    pausePlayback();
                } else {
                    long te = videoView.getCurrentPosition();
                    if (te > trimStart && te <= duration) {
                        trimEnd = te;
                        endText.setText(TimerUtils.formatTime(trimEnd));
                        timeline.setRightProgress((float) trimEnd / duration);
                        refreshTrimViews();
                    }
                    pausePlayback();
                }
                edited = true;
                break;

            case R.id.player_overlay_play:

                // Ignores the press until a player exists.
                if (videoView.mediaPlayer == null) break;
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    if (videoView.mediaPlayer != null) {
                        // In zoom mode playback restarts from the start marker, so it runs inside
                        // the selection.
                        if (zoomActive) {
                            videoView.start();
                            seekTo(trimStart);
                        } else videoView.start();
                    }
                    break;
                }
                break;

            // Zooms the timeline onto the current selection. It pushes the new level onto
            // zoomSegments, points the timeline at the window starting at trimStart and seeks
            // there. Example: markers at 20000 and 50000 give a 30000 ms window in which fraction
            // 0.5 means 35000.
            case R.id.button_zoom_in:
                try {
                    edited = true;
                    zoomSpan = trimEnd - trimStart;

                    if (timeline != null) {
                        timeline.setVideoPath(inputPath, 0f, 1f, zoomSpan, trimStart);
                        zoomSegments.add(new ZoomSegment(trimStart, trimEnd, zoomSpan));
                        zoomBaseStart = trimStart;
                        seekTo(zoomBaseStart);
                        zoomActive = true;
                        timeline.setProgress(0f, AppUtils.formatTimeLabel(zoomBaseStart));
                        refreshTrimViews();
                    }
                } catch (Exception e) {
                }
                break;

            // Returns to the previous zoom level, restoring its window and re-expressing the
            // current markers as fractions of that window.
            case R.id.button_zoom_out:
                try {
                    edited = true;
                    // Marker times are saved first, because the timeline is re-pointed before the
                    // new fractions are worked out.
                    savedStart = trimStart;
                    savedEnd = trimEnd;

                    if (zoomSegments != null) {
                        // The entry below the top is the level to go back to. With fewer than two
                        // entries get() throws, and the catch ends the step.
                        ZoomSegment segment = zoomSegments.get(zoomSegments.size() - 2);
                        prevZoomSpan = segment.span;
                        prevZoomStart = segment.start;
                        prevZoomEnd = segment.end;
                    }
                    // The restored window is the level below the top of the stack; the top entry
                    // is removed further down, after seeking.
                    if (timeline != null) {
                        timeline.setVideoPath(inputPath, 0f, 1f, prevZoomSpan, prevZoomStart);
                    }

                    zoomBaseStart = prevZoomStart;
                    zoomSpan = prevZoomSpan;
                    seekTo(savedStart);
                    timeline.setProgress(0f, AppUtils.formatTimeLabel(zoomBaseStart));

                    zoomSegments.remove(zoomSegments.size() - 1);

                    // Example: restoring a 0 to 60000 window with markers at 15000 and 30000 puts
                    // them at 0.25 and 0.5.
                    long r = prevZoomStart;
                    float total = prevZoomEnd - r;
                    float startPct = (savedStart - r) / total;
                    float endPct = (savedEnd - r) / total;
                    timeline.setLeftProgress(startPct);
                    timeline.setRightProgress(endPct);

                    // The play head label is set to the saved start marker, where playback was
                    // just sought.
                    timeline.setProgress(startPct, AppUtils.formatTimeLabel(savedStart));

                    refreshTrimViews();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set by the first back press on an edited session; a second press while it is set finishes
     * the activity.
     */
    public boolean exitPending = false;

    /**
     * Ads are refreshed on a configuration change after the base class handles it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adHelper.refreshAds(false, true, true);
    }

    /**
     * Sets up the window, resolves the input path from the launching intent, binds every control
     * and the timeline listener, creates the video view inside the crop view, then loads the video
     * through the permission-checked method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int dark_color = getResources().getColor(R.color.app_bg);
        getWindow().setNavigationBarColor(dark_color);
        getWindow().setStatusBarColor(getResources().getColor(R.color.rating_green));

        // Keeps the screen on while the editor is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.video_crop_llp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.videoconverter));

        String path = null;

        Intent i = this.getIntent();

        if (i != null) {
            // Without an action, the path comes from the key_vidpath extra.
            if (i.getAction() == null) {
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    path = b.getString("key_vidpath");
                }
            } else {
                String action = i.getAction();
                switch (action) {
                    // A shared file arrives as a content URI in EXTRA_STREAM and is resolved to a
                    // file path.
                    case Intent.ACTION_SEND:
                        Uri uri_1 = i.getParcelableExtra(Intent.EXTRA_STREAM);
                        path = FileUtils.getPath(this, uri_1);

                        break;
                    case Intent.ACTION_VIEW:
                        Uri uri = getIntent().getData();
                        if (uri != null) {
                            String p = FileUtils.getPath(this, uri);
                            // When the view URI cannot be resolved to a path, the raw data string
                            // is used as it is.
                            path = p == null ? i.getDataString() : p;
                        }
                        break;
                    // Both custom actions carry the path in the same key_vidpath extra as a launch
                    // without an action.
                    case "video.editor.cutter":
                    case "video.mp3.convert":
                        Bundle b_1 = getIntent().getExtras();
                        if (b_1 != null) {
                            path = b_1.getString("key_vidpath");
                        }

                        break;

                }
            }
        } else {
            // A null intent finishes the activity, but setup below still runs with a null path,
            // and loadVideo returns early for a null path.
            this.finish();
        }
        inputPath = path;

        Intent in = getIntent();
        if (in != null) {
            Bundle b = in.getExtras();
            if (b != null) {
                b.getInt("oprtn");
            }
        }


        // The format lists come from resources; the conversion code picks option blocks by
        // position in these arrays.
        videoFormats = getResources().getStringArray(R.array.formats_vid);
        audioFormats = getResources().getStringArray(R.array.formats_aud);


        muteCheckBox = (CheckBox) findViewById(R.id.muteCheckBox);
        saveConversionText = (TextView) findViewById(R.id.txt_save_conversion);
        progressText = (TextView) findViewById(R.id.txt_progress);
        progressTitle = (TextView) findViewById(R.id.progresstitle);
        progressHolder = findViewById(R.id.progressviewholder);

        cropView = (VideoCropViewLLP) findViewById(R.id.cropvideoview);
        // Crop mode starts off, so the crop overlay is disabled and no crop filter is added.
        setCropMode(false);
        abMediaPlayer.loadLibraries(null);
        abMediaPlayer.native_profileBegin("liberyalp.so");
        startText = (TextView) findViewById(R.id.txt_start);
        endText = (TextView) findViewById(R.id.txt_end);
        formatButton = (Button) findViewById(R.id.btn_format);
        trimLengthText = (TextView) findViewById(R.id.player_overlay_trim_length);
        cancelText = (TextView) findViewById(R.id.txt_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView sizeText = (TextView) findViewById(R.id.txt_size);

        ImageView startImage = (ImageView) findViewById(R.id.trim_left);
        startImage.setOnClickListener(this);

        ImageView endImage = (ImageView) findViewById(R.id.trim_right);
        endImage.setOnClickListener(this);

        // Each repeating button gets the same handler for single clicks and for repeats, with the
        // shared repeat interval.
        RepeatingImageButtonLLP rewindButton = (RepeatingImageButtonLLP) findViewById(R.id.btn_rpt_left_min);
        rewindButton.setOnClickListener(this);
        rewindButton.repeatListener = this;
        rewindButton.repeatInterval = repeatInterval;

        RepeatingImageButtonLLP fwdButton = (RepeatingImageButtonLLP) findViewById(R.id.btn_rpt_left_max);
        fwdButton.setOnClickListener(this);
        fwdButton.repeatListener = this;
        fwdButton.repeatInterval = repeatInterval;

        RepeatingImageButtonLLP rewerseButton = (RepeatingImageButtonLLP) findViewById(R.id.btn_rpt_rght_min);
        rewerseButton.setOnClickListener(this);
        rewerseButton.repeatListener = this;
        rewerseButton.repeatInterval = repeatInterval;

        RepeatingImageButtonLLP fastfwrdButton = (RepeatingImageButtonLLP) findViewById(R.id.btn_rpt_rght_max);
        fastfwrdButton.setOnClickListener(this);
        fastfwrdButton.repeatListener = this;
        fastfwrdButton.repeatInterval = repeatInterval;

        playButton = (ImageView) findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(this);
        zoomInButton = (ImageView) findViewById(R.id.button_zoom_in);
        zoomInButton.setOnClickListener(this);
        zoomOutButton = (ImageView) findViewById(R.id.button_zoom_out);
        zoomOutButton.setOnClickListener(this);

        // Zoom buttons start greyed out; refreshTrimViews enables them once a selection is smaller
        // than the timeline or a zoom level exists.
        zoomInButton.setEnabled(false);
        zoomInButton.setColorFilter(Color.GRAY);
        zoomOutButton.setEnabled(false);
        zoomOutButton.setColorFilter(Color.GRAY);
        zoomIndicator = (TextView) findViewById(R.id.txt_zoom_indicator);
        // Created here, before loadVideo pushes the whole-video level onto it.
        zoomSegments = new ArrayList<ZoomSegment>();

        // Opens the format dialog preset to the current mode, format, quality and bitrate mode;
        // the listeners attached at the end react to changes in it.
        formatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog settingsDialog = new Dialog(ActivityVideoConverterLLP.this);

                settingsDialog.setContentView(R.layout.dialog_convertion);
                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                RadioGroup rg = (RadioGroup) settingsDialog.findViewById(R.id.radgrup_vidaud);
                RadioGroup qualityGroup = (RadioGroup) settingsDialog.findViewById(R.id.list_quality);
                RadioGroup cbrvbr = (RadioGroup) settingsDialog.findViewById(R.id.rad_bitrate);
                Spinner formatSpinner = (Spinner) settingsDialog.findViewById(R.id.spinn_formats);
                TextView ok_action = (TextView) settingsDialog.findViewById(R.id.txt_ok);
                TextView cancel_action = (TextView) settingsDialog.findViewById(R.id.txt_cancel);

                final RadioButton cbr = (RadioButton) settingsDialog.findViewById(R.id.rad_cbr);

                final ArrayAdapter<String> video = new ArrayAdapter<String>(
                        ActivityVideoConverterLLP.this, android.R.layout.simple_spinner_item,
                        videoFormats);
                video.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                final ArrayAdapter<String> audio = new ArrayAdapter<String>(
                        ActivityVideoConverterLLP.this, android.R.layout.simple_spinner_item,
                        audioFormats);
                audio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // The spinner lists audio or video formats according to the current mode.
                if (audioMode) {
                    formatSpinner.setAdapter(audio);
                } else {
                    formatSpinner.setAdapter(video);
                }

                cbrvbr.check(vbrMode ? R.id.rad_vbr : R.id.rad_cbr);
                // Any quality value outside 0 to 2 is shown as the lowest setting.
                switch (qualityIndex) {
                    case 0:
                        qualityGroup.check(R.id.rad_max);
                        break;
                    case 1:
                        qualityGroup.check(R.id.rad_mid);
                        break;
                    case 2:
                        qualityGroup.check(R.id.rad_min);
                        break;
                    default:
                        qualityGroup.check(R.id.rad_min);
                        break;
                }

                if (audioMode) {
                    rg.check(R.id.rad_aud);
                } else {
                    rg.check(R.id.rad_vid);
                }
                // Restores the previous format choice by its position in the current list.
                if (selectedFormat != null) {
                    if (audioMode) {
                        formatSpinner.setSelection(Arrays.asList(audioFormats).indexOf(selectedFormat));
                    } else {
                        formatSpinner.setSelection(Arrays.asList(videoFormats).indexOf(selectedFormat));
                    }
                }

                // For MP3 in audio mode, the CBR button label shows the bitrate the chosen quality
                // level maps to in generateCmd.
                if (rg.getCheckedRadioButtonId() == R.id.rad_aud) {
                    int indx = formatSpinner.getSelectedItemPosition();
                    if (audioFormats[indx].equals("MP3")) {
                        switch (qualityGroup.getCheckedRadioButtonId()) {
                            case R.id.rad_max:
                                cbr.setText("CBR(320kbps)");
                                break;
                            case R.id.rad_mid:
                                cbr.setText("CBR(256kbps)");
                                break;
                            case R.id.rad_min:
                                cbr.setText("CBR(128kbps)");
                                break;
                        }
                    }
                }

                // The dialog's controls are passed to listener classes that take this activity, so
                // they can read and update its state.
                cancel_action.setOnClickListener(
                        new DialogCancelClickListener(ActivityVideoConverterLLP.this, settingsDialog));
                cbrvbr.setOnCheckedChangeListener(new BitrateCheckedChangeListener(ActivityVideoConverterLLP.this));
                formatSpinner.setOnItemSelectedListener(
                        new FormatItemSelectedListener(ActivityVideoConverterLLP.this, rg, cbrvbr));
                rg.setOnCheckedChangeListener(
                        new MediaTypeCheckedChangeListener(ActivityVideoConverterLLP.this, formatSpinner, audio, video));
                qualityGroup.setOnCheckedChangeListener(
                        new QualityCheckedChangeListener(ActivityVideoConverterLLP.this, rg, formatSpinner, cbr));
                ok_action.setOnClickListener(new ConvertOkClickListener(ActivityVideoConverterLLP.this, rg,
                        formatSpinner, cbrvbr, qualityGroup, settingsDialog));
                settingsDialog.show();
            }
        });
        timeline = (VideoTimelinePlayViewLLP) findViewById(R.id.video_timeline);

        // Connects timeline gestures to the player: drags seek, and the timeline's play progress
        // drives throttled seeks and the play head label.
        timeline.timelineListener = new VideoTimelinePlayViewLLP.TimelineListener() {
            public void onDragStateChanged(int action) {
                videoView.isPlaying();

                // Any drag event other than a move, such as touching down or lifting off, pauses
                // playback.
                if (action != MotionEvent.ACTION_MOVE) {

                    pausePlayback();

                }
            }

            // Maps a dragged fraction to a time. Outside zoom a plain seek is made and
            // lastUpdateTime is stamped, so throttled seeks wait after it. In zoom, example: base
            // 10000, span 20000 and fraction 0.5 give 20000.
            public void onProgressChanged(int action, float percentage) {
                long millis = (long) (duration * percentage);
                if (playerReady) {
                    if (zoomActive) {
                        long zoomTimeValue = zoomBaseStart + (long) (zoomSpan * percentage);
                        // Skips a throttled seek to the same millisecond as the previous one.
                        if (lastProgressValue != zoomTimeValue) {
                            throttledSeek(ActivityVideoConverterLLP.this, zoomTimeValue);
                            lastProgressValue = zoomTimeValue;
                        }


                    } else {
                        seekTo(millis);
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
            }

            // Same time mapping as a drag, but always throttled; it also moves the timeline's play
            // head and label and redraws the timeline.
            public void onPlayProgressChanged(float p) {
                if (zoomActive) {
                    long zoomTimeValue = zoomBaseStart + (long) (zoomSpan * p);
                    if (lastProgressValue != zoomTimeValue) {
                        throttledSeek(ActivityVideoConverterLLP.this, zoomTimeValue);
                        lastProgressValue = zoomTimeValue;
                    }


                    timeline.playFraction = p;
                    timeline.progressLabel = AppUtils.formatTimeLabel(zoomTimeValue);
                    timeline.invalidate();
                } else {
                    long t = (long) (duration * p);
                    if (lastProgressValue != t) {
                        throttledSeek(ActivityVideoConverterLLP.this, t);
                        lastProgressValue = t;
                    }

                    timeline.playFraction = p;
                    timeline.progressLabel = AppUtils.formatTimeLabel(t);
                    timeline.invalidate();
                }
            }
        };
        // Save starts or prepares the conversion, then shows an interstitial unless the activity
        // is finishing.
        saveConversionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startConversion();

                try {
                    if (!isFinishing())
                        adHelper.showInterstitial();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Cancel stops the running service, marks the title as cancelling and deletes the partial
        // output file. The shared cancel flag is set even if those steps throw.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.processRunning) {
                    try {

                        // Disabled so repeated taps do not stop the service twice; the cancelff
                        // event enables it again.
                        cancelText.setEnabled(false);
                        cmdService.stop();
                        progressTitle.setText(R.string.canceling);
                        progressTitle.setTextColor(getResources().getColor(R.color.material_red_700));
                        File file = new File(outputPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyApplication.cancelRequested = true;
                }
            }
        });

        // The video view is created in code and centred to fill the crop view's surface frame.
        videoView = new ABVideoViewLLP(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        videoView.setLayoutParams(params);

        // put the video surface into the crop view and reset an already initialized crop window
        FrameLayout surfaceFrame = (FrameLayout) cropView.findViewById(R.id.player_surface_frame);
        surfaceFrame.removeAllViews();
        surfaceFrame.addView(videoView);
        CropViewLLP cropOverlay = cropView.cropOverlay;
        if (cropOverlay.initializedCropWindow) {
            cropOverlay.initCropWindow(cropOverlay.bitmapRect);
            cropOverlay.invalidate();
        }

        // Lets onPrepared mark the player ready.
        videoView.playerListener = this;
        // Loads the video only if storage permission is held, otherwise asks for it.
        SDandRecPermissionReq();
        adHelper.load();
    }

    /**
     * Records the seek target and the position it leaves from for getPlaybackPosition before
     * seeking. The player is only asked to seek once duration is known from metadata.
     */
    public final void seekTo(long newPos) {
        MediaPlayerApi mp = videoView.mediaPlayer;
        if (mp == null) return;
        pendingSeek = newPos;
        pendingSeekBase = mp.getCurrentPosition();
        if (duration > 0) {
            videoView.seekTo(newPos);

        }
    }

    /**
     * Seeks by delta from the current player position, at most once every 200 ms. The result is
     * not clamped here, so it can fall before zero or past the duration.
     */
    public final void seekRelative(long delta) {
        if (videoView.mediaPlayer == null) return;
        long now = SystemClock.elapsedRealtime();
        if ((now - lastSeekTime) > 200) {
            lastSeekTime = now;
            long newpos = videoView.mediaPlayer.getCurrentPosition() + delta;
            seekTo(newpos);

        }
    }

    /**
     * The home button goes through the same exit path as the back key. Crop entries enable the
     * crop window with a free or fixed aspect ratio, and the output entry lists converted files
     * for the current mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                handleExit();
                return true;

            // Turning crop off also stops generateCmd from adding a crop filter.
            case R.id.m_crop_none:
                setCropMode(false);
                break;
            case R.id.m_crop_custom:
                setCropMode(true);
                cropView.setFixedAspectRatio(false);
                break;
            case R.id.m_crop_43:
                setCropMode(true);
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(4, 3);
                break;
            case R.id.m_crop_169:
                setCropMode(true);
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 9);
                break;
            case R.id.m_crop_916:
                setCropMode(true);
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(9, 16);
                break;
            case R.id.m_crop_portrait:
                setCropMode(true);
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(8, 16);
                break;
            case R.id.m_crop_Landscape:
                setCropMode(true);
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(16, 8);
                break;
            case R.id.m_crop_squre:
                setCropMode(true);
                cropView.setFixedAspectRatio(true);
                cropView.setAspectRatio(10, 10);
                break;
            // Shows the output directory that matches the current audio or video mode.
            case R.id.action_output:
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    if (audioMode)
                        OutputListDialog.newInstance(OutputDirs.audio).show(fm, "playlistfrag");
                    else
                        OutputListDialog.newInstance(OutputDirs.video).show(fm, "playlistfrag");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Every item other than home still reaches the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Keeps cropEnabled and the crop view's enabled state together; without a crop view neither
     * changes.
     */
    public final void setCropMode(boolean isEnable) {
        if (null == cropView) {
            return;
        } else {
            this.cropEnabled = isEnable;
            cropView.setEnabled(isEnable);
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_vid_converter, menu);
        return true;
    }

    /**
     * Detaches from the service first so no progress callback reaches the dead activity, then
     * unbinds, stops the timeline and the handler loop, and releases the player. Each step is
     * guarded so a failure is logged and shutdown goes on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (cmdService != null) {
                cmdService.setListener(null);
            }
            if (serviceToken != null) ServiceUtils.unbindFromService(serviceToken);
            if (timeline != null) timeline.destroy();

            getSupportActionBar().setTitle(getResources().getString(R.string.videoconverter));
            // Clears both sync and play-state messages so none run after teardown.
            handler.removeCallbacksAndMessages(null);
            try {
                // The player is stopped, released and its state reset to idle before the view
                // itself is released.
                if (videoView != null) {
                    if (videoView.mediaPlayer != null) {
                        videoView.mediaPlayer.stop();
                        videoView.mediaPlayer.release();
                        videoView.mediaPlayer = null;
                        videoView.currentState = ABVideoViewLLP.STATE_IDLE;
                        videoView.targetState = ABVideoViewLLP.STATE_IDLE;
                    }
                    videoView.release(true);
                    abMediaPlayer.native_profileEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The back key is routed to handleExit for the double-press and rating logic.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reports a connection when the active network uses Wi-Fi, cellular or Ethernet. From Android
     * M it checks transports on the active network's capabilities, and before that the type of the
     * active network info.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager)
                context.getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = conMgr.getActiveNetwork();
            if (network == null) {
                isConnected = false;
            } else {
                NetworkCapabilities networkCapabilities =
                        conMgr.getNetworkCapabilities(network);
                if (networkCapabilities != null
                        && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                    isConnected = true;
                }
            }
        } else {
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_ETHERNET:
                        isConnected = true;
                        break;
                    default:
                        isConnected = false;
                }
            }
        }
        return isConnected;
    }

    /**
     * Receives plain string events on the main thread: conversion done, player state change, and
     * conversion cancelled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        if (isFinishing()) return;
        if (event != null) {
            switch (event) {
                // On success it records that a conversion happened, for the rating prompt in
                // handleExit, restores the save button, lists the outputs and clears the edited
                // flag.
                case "ffmpeg_excte":
                    MyApplication.state.converted = true;
                    progressHolder.setVisibility(View.GONE);
                    saveConversionText.setVisibility(View.VISIBLE);

                    try {
                        FragmentManager fm = getSupportFragmentManager();
                        if (audioMode)
                            OutputListDialog.newInstance(OutputDirs.audio).show(fm, "playlistfrag");
                        else
                            OutputListDialog.newInstance(OutputDirs.video).show(fm, "playlistfrag");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    edited = false;

                    progressBar.setVisibility(View.INVISIBLE);

                    // Passes a filedel event on to other subscribers on the bus.
                    EventBus.getDefault().post("filedel");
                    break;
                // Player state changes are debounced: removing pending 58 messages first leaves
                // one refresh 300 ms after the last change.
                case ABVideoViewLLP.PLAY_STATE:
                    if (handler != null) {
                        handler.removeMessages(58);
                        handler.sendMessageDelayed(handler.obtainMessage(58), 300);
                    }
                    break;
                // Returns the progress view to its idle state so that a later run starts with the
                // processing title and cancel enabled.
                case "cancelff":
                    if (progressHolder != null) {
                        progressHolder.setVisibility(View.GONE);
                        saveConversionText.setVisibility(View.VISIBLE);
                        cancelText.setEnabled(true);
                        Toast.makeText(this, R.string.canceled, Toast.LENGTH_LONG).show();
                        progressTitle.setText(R.string.processing);
                        progressTitle.setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
            }
        }
    }

    /**
     * Pauses playback, which also stops the sync loop, when the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * Keeps the service, forwards its progress percentage to the progress label on the UI thread,
     * and starts the conversion the binding was made for.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            CmdService.LocalBinder cmdServiceBinder = (CmdService.LocalBinder) service;
            cmdService = cmdServiceBinder.getService();
            cmdService.setListener(new CmdService.EventListener() {
                @Override
                public void onProgress(final int e) {

                    // Progress callbacks are posted to the UI thread before a view is touched.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressText != null) {
                                progressText.setText(getString(R.string.progres) + "(" + e + "%)");
                            }
                        }
                    });
                }
            });

            // Second half of the bind path in startConversion; with the service now set, the
            // conversion proceeds or the file is loaded.
            startConversion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the reference makes the next save bind again.
     */
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        cmdService = null;
    }

    /**
     * Pausing also removes pending sync messages, so the timeline stops following playback.
     */
    public final void pausePlayback() {
        if (videoView.mediaPlayer != null) {
            videoView.pause();
            handler.removeMessages(2);
        }
    }

    /**
     * Runs 300 ms after a play state change: updates the play icon and starts the sync loop if
     * playing, or stops it.
     */
    private void handleUpdatePlayPause() {
        if (isFinishing() || videoView == null) return;

        updatePlayButton();

        if (videoView.isPlaying()) {
            handler.removeMessages(2);
            // Removing first keeps a single sync loop from running twice.
            handler.sendEmptyMessage(2);
        } else {
            handler.removeMessages(2);
        }
    }

    /**
     * Shows pause while playing and play otherwise.
     */
    public final void updatePlayButton() {
        try {
            if (videoView.isPlaying()) {
                playButton.setImageResource(R.drawable.ico_pause);

            } else {
                playButton.setImageResource(R.drawable.ico_play);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False until onPrepared; loadVideo resets it for each new file.
     */
    public boolean playerReady = false;

    /**
     * Moves the timeline play head with playback and enforces the selection. Returns -1 once
     * playback leaves the markers, after pausing and seeking back to the left marker, which ends
     * the handler loop; otherwise 0.
     */
    public final int syncTimeline() {
        if (!playerReady) {
            return 0;
        }
        if (videoView.mediaPlayer == null) return 0;
        // An idle player has nothing to follow.
        int state = videoView.currentState;
        if (state == ABVideoViewLLP.STATE_IDLE) return 0;
        float left = timeline.leftFraction;
        float right = timeline.rightFraction;

        // Only positions past the start marker are checked and drawn.
        if (getPlaybackPosition() > trimStart) {

            long absPos = getPlaybackPosition();
            // Position as a fraction of the timeline window; outside zoom startOffset is zero and
            // videoLength spans the whole video.
            float relPos = (float) (absPos - timeline.startOffset) / timeline.videoLength;

            // Example: markers at 0.2 and 0.6 on a 60000 ms window, with playback at 37000, give
            // 0.617, so playback pauses and returns to 12000.
            if (relPos < left || relPos > right) {
                pausePlayback();

                // In zoom mode the marker fraction is offset by the window start to give an
                // absolute time.
                if (zoomActive)
                    seekTo((long) (timeline.videoLength * left) + timeline.startOffset);
                else
                    seekTo((long) (timeline.videoLength * left));

                timeline.setProgress(left, AppUtils.formatTimeLabel(trimStart));
                return -1;
            }

            timeline.setProgress(relPos, AppUtils.formatTimeLabel(getPlaybackPosition()));
        }

        return 0;
    }

    /**
     * Set by loadVideo; until then startConversion tries to load the service's input path in place
     * of converting.
     */
    public boolean fileLoaded = false;

    /**
     * Opens the file in the player, then reads duration, frame size and rotation from metadata for
     * the crop view. The timeline is pointed at the whole video, the base zoom level is pushed,
     * and the end marker is set to the full length. Non-numeric size or duration values throw to
     * the caller.
     */
    public final void loadVideo(String path) {
        if (videoView == null || path == null) return;
        // playerReady stays false until onPrepared. Seeks and timeline syncing are skipped until
        // then.
        fileLoaded = true;
        playerReady = false;

        videoView.videoPath = path;
        videoView.uri = Uri.parse(path);
        videoView.headers = null;
        videoView.seekWhenPrepared = 0;
        videoView.openVideo();
        videoView.requestLayout();
        videoView.invalidate();

        // Metadata comes from a separate reader, released once the values are read.
        FFmpegMeta ffmpegmeta = new FFmpegMeta();
        ffmpegmeta.setDataSource(path);
        String duration_ = ffmpegmeta.extractMeta("duration");
        int vw = Integer.parseInt(ffmpegmeta.extractMeta("video_width"));
        int vh = Integer.parseInt(ffmpegmeta.extractMeta("video_height"));
        int rotationDeg = 0;
        // Missing or non-numeric rotation is logged and treated as 0 degrees.
        try {
            String rot = ffmpegmeta.extractMeta("rotate");
            rotationDeg = Integer.parseInt(rot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The crop view keeps the raw size and rotation; getVideoFilterParameters swaps the sides
        // for 90 and 270 degrees.
        cropView.videoWidth = vw;
        cropView.videoHeight = vh;
        cropView.videoRotation = rotationDeg;
        ffmpegmeta.release();
        // The metadata duration is taken as milliseconds, the unit used by every marker and seek.
        duration = Long.parseLong(duration_);

        timeline.setVideoPath(path, 0, 1f, duration, trimStart);

        // The bottom zoom level covers the whole video; zoom out stays disabled while it is the
        // only entry.
        zoomSegments.add(new ZoomSegment(trimStart, duration, duration));

        trimLengthText.setText(TimerUtils.formatTime(duration));
        // A fresh load selects the whole video, with trimStart unchanged from before.
        trimEnd = duration;
        endText.setText(TimerUtils.formatTime(trimEnd));
    }

    /**
     * Resumes the view if it was flagged to, then pauses it so it comes back paused. A play button
     * refresh is scheduled 300 ms later.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (videoView != null) {
            if (videoView.resumeOnStart)
                videoView.resume();
            videoView.pause();
        }
        if (handler != null) {
            handler.removeMessages(58);
            handler.sendMessageDelayed(handler.obtainMessage(58), 300);
        }
    }

    /**
     * Hides a stale progress view if no conversion is running any more.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!MyApplication.processRunning) {
            if (progressHolder != null) {
                progressHolder.setVisibility(View.GONE);
                saveConversionText.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Refreshes the selection length label and zoom controls after any marker or zoom change.
     */
    public final void refreshTrimViews() {
        long selectedDuration = trimEnd - trimStart;

        trimLengthText.setText(TimerUtils.formatTime(selectedDuration));

        // Zoom in is only offered when the selection is shorter than the window the timeline
        // shows. Example: 30000 ms selected in a 120000 ms window enables it.
        if (selectedDuration < timeline.videoLength) {
            zoomInButton.setEnabled(true);
            zoomInButton.setColorFilter(Color.WHITE);
        } else {
            zoomInButton.setEnabled(false);
            zoomInButton.setColorFilter(Color.GRAY);
        }

        // Zoom out is offered only above the base level; with just the base level zoom mode is
        // switched off.
        if (zoomSegments != null) {
            if (zoomSegments.size() > 1) {
                zoomOutButton.setEnabled(true);
                zoomOutButton.setColorFilter(Color.WHITE);
            } else {
                zoomOutButton.setEnabled(false);
                zoomOutButton.setColorFilter(Color.GRAY);
                zoomActive = false;
            }
            // The indicator shows the stack depth, such as 2x after one zoom in.
            zoomIndicator.setText(zoomSegments.size() + "x");
        }
    }

    /**
     * Chooses between a double-press exit for edited sessions, a rating prompt after a conversion,
     * and finishing at once.
     */
    public final void handleExit() {
        if (edited) {
            // The first press shows a toast and arms exitPending; ExitResetRunnable is posted for
            // 1000 ms later.
            if (exitPending) {
                finish();
            } else {
                Toast.makeText(this, R.string.doubleexit, Toast.LENGTH_SHORT).show();
                exitPending = true;
                new Handler().postDelayed(new ExitResetRunnable(this), 1000);
            }
        } else {
            // The rating check runs only after a conversion, with a connection, and only while
            // rateShown is false.
            if (MyApplication.state.converted) {
                System.out.println();
                boolean isON = isNetworkConnected(this);
                // With no connection or the prompt already seen, the activity just finishes.
                if ((isON && !MyApplication.state.rateShown)) {
                    View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.ask_rating_llp, null);
                    // The rating manager takes the inflated layout as its title view and monitor()
                    // is called before its fields are read below.
                    RateDialogManager rateManager = RateDialogManager.with(this);
                    rateManager.titleView = view;
                    rateManager.monitor();

                    RateDialogManager ar = RateDialogManager.instance;
                    // Debug mode always passes. Otherwise the stored prefs must still agree to
                    // show, launches must reach launchTimes, the install date and remind interval
                    // must be past their day counts, and showInterval must have passed since
                    // lastShownTime.
                    boolean hasLaunchFWCondition = ar.debug || ((
                            ar.context.getSharedPreferences("android_rate_pref_file", 0).
                                    getBoolean("android_rate_is_agree_show_dialog", true)
                                    && ((ar.context.getSharedPreferences("android_rate_pref_file", 0)
                                    .getInt("android_rate_launch_times", 0) >= ar.launchTimes))
                                    && ar.isOverDate(ar.context.getSharedPreferences("android_rate_pref_file", 0)
                                    .getLong("android_rate_install_date", 0), ar.installDays)
                                    && ar.isOverDate(ar.context.getSharedPreferences("android_rate_pref_file", 0)
                                    .getLong("android_rate_remind_interval", 0), ar.remindInterval))
                            && (System.currentTimeMillis() - ar.lastShownTime > ar.showInterval));
                    // When the condition holds, a dialog with OK, cancel and optional neutral
                    // buttons is shown and the activity stays open.
                    if (hasLaunchFWCondition) {
                        RateDialogManager rate = RateDialogManager.instance;
                        Context mContext = this;
                        if (!isFinishing()) {
                            boolean isCancelable = rate.cancelable;
                            OnRateClickListener userSelectListener = rate.listener;
                            View view_ = rate.titleView;
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                            if (view_ != null) {
                                builder.setCustomTitle(view_);
                                // The rating bar from the title layout is kept in a static holder.
                                RatingHolder.ratingBar
                                        = (RatingBar) view_.findViewById(R.id.ratingBar1);
                                ImageView img_icon = (ImageView) view_.findViewById(R.id.img_icon);
                                TextView textView_title = (TextView) view_.findViewById(R.id.title);
                                TextView textView_summary = (TextView) view_.findViewById(R.id.sub_title);
                            }

                            builder.setPositiveButton(android.R.string.ok, new RatePositiveClickListener(mContext, userSelectListener));
                            // The neutral button is added only when the rating manager is
                            // cancelable.
                            if (isCancelable) {
                                builder.setNeutralButton(R.string.rate_dialog_cancel, new RateNeutralClickListener(mContext, userSelectListener));
                            }
                            builder.setNegativeButton(android.R.string.cancel, new RateNegativeClickListener(mContext, userSelectListener));
                            android.app.AlertDialog alertDialog = builder.create();
                            alertDialog.setOnShowListener(new RateDialogShowListener(alertDialog, mContext));
                            alertDialog.show();
                        }
                    }
                    // When the condition fails, the activity finishes without a prompt.
                    if (!hasLaunchFWCondition) {
                        finish();
                    }
                    // Marked as shown either way, so later exits skip the rating check.
                    MyApplication.state.rateShown = true;
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }
}
