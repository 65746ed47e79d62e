/*
 * Full-screen player activity. It takes a playlist handed over through the application object, or
 * else one built from the launching intent, and passes the selected path to an ABVideoViewLLP that
 * it creates inside the player frame. A main-looper Handler acts as the shared clock: numbered
 * messages hide the controls and info overlays after their timeouts, refresh the clock and seek
 * bar on whole-second boundaries while playing, resync the play/pause icon, and reapply a saved
 * aspect ratio. Touches go through onTouchEvent, where taps toggle the controls, side double taps
 * skip 10 s, horizontal drags seek, and vertical drags change the music stream volume on the right
 * or the window brightness on the left. Every seek goes through seekTo, which records a pending
 * target that getPlaybackPosition reports until the player catches up; the source itself is set in
 * SDpermissionReq once storage permission is held.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.PermissionActivityWithEventBusLLP;
import audio.converter.video.cutter.mp3.cutter.util.FileUtils;
import audio.converter.video.cutter.mp3.cutter.utils.AppDirs;
import audio.converter.video.cutter.mp3.cutter.utils.AppUtils;
import audio.converter.video.cutter.mp3.cutter.utils.SystemUi;
import audio.converter.video.cutter.mp3.cutter.video.widget.ABVideoViewLLP;
import audio.converter.video.cutter.mp3.cutter.widgets.RepeatingImageButtonLLP;

import com.android.media.video.player.abMediaPlayer;
import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.github.rubensousa.previewseekbar.PreviewView;

import media.engine.core.common.shared.api.MediaPlayerApi;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click handler and its own prepared and completion listener, so onCreate
 * registers this on the buttons and on both listener fields of the video view.
 */
public class ActivityJNIAudioPlayerLLP extends PermissionActivityWithEventBusLLP implements View.OnClickListener, MediaPlayerApi.OnPreparedListener, MediaPlayerApi.CompletionListener {

    /**
     * Static, so the flag keeps its value across activity instances in the same process; onClick
     * flips it and paints or clears nightView.
     */
    public static boolean nightMode;
    /**
     * currentIndex points into playlist; onCreate starts it at -1 until the extras or loadPlaylist
     * set it. savedVolume is the music stream volume captured when the mute button first silences
     * the stream.
     */
    public int currentIndex, savedVolume, ratioIndex;
    public Boolean locked = Boolean.FALSE;
    /**
     * Paths the player can show; the entry at currentIndex becomes currentPath.
     */
    public ArrayList<String> playlist;
    /**
     * localPrefs is the private "localpref" file holding aspect-ratio choices keyed by path,
     * "video_ratio" and rotation; defaultPrefs supplies the screen_orientation setting read in
     * onCreate.
     */
    public SharedPreferences localPrefs, defaultPrefs;
    public String currentPath;
    public Toolbar toolbar;
    public ABVideoViewLLP videoView;
    /**
     * seekPosition is the running target of a burst of step seeks, with 0 meaning no burst is in
     * progress; message 65 resets it. lastSeekTime is the elapsedRealtime of the last performed
     * seek and enforces the 200 ms spacing in scheduleSeek and onStopPreview.
     */
    public long seekPosition = 0L, lastSeekTime;
    public AudioManager audioManager;
    /**
     * playerRoot carries the keep-screen-on flag set by updatePlayState, nightView receives the
     * dim colour in night mode, and previewFrame is visible only while the seek bar is being
     * dragged.
     */
    public View nightView, bottomShadow, progressOverlay, previewFrame, playerRoot;
    public View overlayInfo, overlayInfo2;
    /**
     * Registered in onCreate for two actions, but only AUDIO_BECOMING_NOISY (compared without
     * regard to case) has an effect: it pauses with autoResume false. Any other action is ignored.
     */
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                    pausePlayback(false);
                }
            }
        }
    };
    public View adContainer, adCloseButton, topShadow;

    /**
     * Created lazily on the first onTouchEvent; every touch event is fed to the detector before
     * the manual swipe handling runs.
     */
    public GestureDetector gestureDetector;
    public GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * topEdgeTouch marks an ACTION_DOWN within 24 dp of the top edge; edgeTouch marks one within
     * 24 dp of the bottom or 12 dp of the left or right edge. Either flag blocks volume and
     * brightness swipes, edgeTouch also blocks seek swipes, and both are cleared on ACTION_UP.
     */
    public boolean topEdgeTouch = false, edgeTouch = false;
    /**
     * Milliseconds added by consecutive forward or backward step seeks, shown in the double-tap
     * labels; message 65 zeroes both.
     */
    public int forwardOffset = 0, rewindOffset = 0;
    /**
     * Stream URI from an ACTION_SEND intent; SDpermissionReq plays it when no currentPath was
     * found.
     */
    public Uri pendingUri;
    /**
     * gestureMode is 0 when idle, 1 for a volume swipe, 2 for a brightness swipe and 3 for a
     * horizontal seek; once a swipe has chosen a mode, the other kinds are refused until the
     * finger lifts. volumeStep is the volume level the swipe steers, ranging from 0 to 2 ×
     * maxVolume. screenSize is the smaller screen dimension in pixels, cached on the first touch.
     */
    public int gestureMode = 0, maxVolume, volumeStep = 0, screenSize, orientationPref;
    /**
     * Fraction of screenSize a vertical move must cover before it counts; 0.05 for the first step
     * after ACTION_DOWN, then 0.01.
     */
    public double swipeThreshold;
    /**
     * Set only when setMuted(true) silences the stream for a seek drag, so that setMuted(false)
     * restores the volume only in that case.
     */
    public boolean volumeMuted = false;
    /**
     * True until the first brightness swipe has seeded the window brightness from the system
     * setting.
     */
    public boolean brightnessNeedsSave = true;
    /**
     * Stream volume captured at each ACTION_DOWN; setMuted(false) writes it back after a muted
     * seek drag.
     */
    public float restoreVolume;
    /**
     * Cached play state. RefreshTime keeps rescheduling itself only while it is true, and
     * showControls picks a 4 s auto-hide when it is true and no hide when it is false.
     */
    public boolean isPlaying = true;
    public boolean muted = false;
    public boolean finishing = false;
    public ImageView infoPlayIcon, infoImage, playButton, forwardIcon, rewindIcon;
    public TextView timeText, trimLengthText, overlayText, overlayText2, percentText;
    public TextView titleText, forwardDoubleTapText, backwardDoubleTapText, seekPreviewText;
    public HorizontalScrollView expandableScrollView;
    /**
     * Whether the control overlay is shown; hideControls and showControls change the views only
     * when this flag changes.
     */
    public boolean controlsVisible;
    /**
     * Milliseconds before message 1 hides the controls. -1 keeps them up indefinitely, and 0 lets
     * showControls choose from the play state.
     */
    public int overlayTimeout = 0;
    /**
     * Raw coordinates of the reference point for move deltas, both -1 when no gesture is in
     * progress.
     */
    public float lastTouchY = -1, lastTouchX = -1;
    /**
     * Playback position at ACTION_DOWN, used as the base of a horizontal seek drag.
     */
    public long touchStartPosition = 0;
    /**
     * Set when a second pointer goes down; until ACTION_UP it suppresses move handling and the
     * single-tap toggle.
     */
    public boolean multiTouch = false;
    /**
     * pendingSeekPosition is the target of the last seekTo and pendingSeekBase the player position
     * at that moment; -1 in both means no seek is pending.
     */
    public long pendingSeekPosition = -1, pendingSeekBase = -1;
    /**
     * Last position actually passed to the player's seekTo.
     */
    public float lastSeekPosition = -1;
    public boolean playerReady = false;
    /**
     * All UI timers run through this main-looper handler, keyed by msg.what; each message is
     * reported as handled.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the activity is finishing, pending messages are dropped without touching views.
            if (isFinishing()) {
                return true;
            }
            int pos;
            switch (msg.what) {
                // Fades out the skip arrows and the centre play icon. seekByStep sends it after
                // 100 ms and a centre double tap after 300 ms.
                case 64: {
                    if (forwardIcon != null && forwardIcon.getVisibility() == View.VISIBLE) {
                        forwardIcon.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        if (forwardIcon != null) {
                            forwardIcon.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (rewindIcon != null && rewindIcon.getVisibility() == View.VISIBLE) {
                        rewindIcon.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        if (rewindIcon != null) {
                            rewindIcon.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (infoPlayIcon != null && infoPlayIcon.getVisibility() == View.VISIBLE) {
                        infoPlayIcon.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        if (infoPlayIcon != null) {
                            infoPlayIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }

                // Ends a burst of step seeks. seekByStep reschedules it 500 ms after each step, so
                // taps arriving within 0.5 s of each other keep adding to the offsets and to
                // seekPosition.
                case 65: {
                    rewindOffset = 0;
                    forwardOffset = 0;
                    seekPosition = 0;

                    if (forwardDoubleTapText.getVisibility() == View.VISIBLE) {
                        forwardDoubleTapText.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        if (forwardDoubleTapText != null) {
                            forwardDoubleTapText.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (backwardDoubleTapText.getVisibility() == View.VISIBLE) {
                        backwardDoubleTapText.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        if (backwardDoubleTapText != null) {
                            backwardDoubleTapText.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }

                // Auto-hide for the controls, scheduled by showControls after overlayTimeout ms.
                case 1: {
                    hideControls();
                    break;
                }

                // Clock refresh. It updates the bar maximum, progress, elapsed time and duration,
                // then reschedules itself.
                case RefreshTime: {
                    pos = 0;

                    // The duration is only valid after onPrepared has set playerReady. Until
                    // then the clock and seek bar keep their last values.
                    if (playerReady && videoView.mediaPlayer != null && videoView.currentState != ABVideoViewLLP.STATE_IDLE) {
                        pos = (int) getPlaybackPosition();
                        int dur = (int) videoView.mediaPlayer.getDuration();
                        seekBar.setMax(dur);

                        // The progress is left alone while the user drags the bar or swipes to
                        // seek, so the refresh does not overwrite the position being chosen.
                        if (gestureMode != 3 && !seeking) {
                            seekBar.setProgress(pos);
                        }

                        if (pos >= 0) {
                            timeText.setText(AppUtils.formatTime(pos));
                        }

                        if (dur >= 0) {
                            trimLengthText.setText(AppUtils.formatTime(dur));
                        }
                    }

                    // The loop stops while dragging, while seeking or when paused; showControls
                    // sends a fresh RefreshTime to restart it.
                    boolean shouldContinue = (gestureMode != 3 && !seeking && isPlaying);

                    if (shouldContinue) {
                        Message refreshMessage = uiHandler.obtainMessage(RefreshTime);
                        // Aligns the next tick to the next whole second: at pos 12 340 the delay
                        // is 1000 − 340 = 660 ms. Before the player is ready pos stays 0, giving a
                        // plain 1000 ms delay.
                        uiHandler.sendMessageDelayed(refreshMessage, 1000 - (pos % 1000));
                    }
                    break;
                }

                // Hides the volume/brightness indicator 1 s after the last showVolumeInfo or
                // brightness step.
                case 33: {
                    if (overlayInfo2 != null && overlayInfo2.getVisibility() == View.VISIBLE) {
                        overlayInfo2.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        if (overlayInfo2 != null) {
                            overlayInfo2.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (percentText.getVisibility() == View.VISIBLE) {
                        percentText.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        percentText.setVisibility(View.INVISIBLE);
                    }
                    break;
                }

                // Hides the text overlay used by showOverlayText, showOverlayTextRes and
                // showSeekInfo.
                case 3: {
                    if (overlayInfo != null && overlayInfo.getVisibility() == View.VISIBLE) {
                        overlayInfo.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        if (overlayInfo != null) {
                            overlayInfo.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (overlayText.getVisibility() == View.VISIBLE) {
                        overlayText.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        overlayText.setVisibility(View.INVISIBLE);
                    }

                    if (overlayText2.getVisibility() == View.VISIBLE) {
                        overlayText2.startAnimation(AnimationUtils.loadAnimation(ActivityJNIAudioPlayerLLP.this, android.R.anim.fade_out));
                        overlayText2.setVisibility(View.INVISIBLE);
                    }
                    break;
                }

                // Sent 300 ms after a PLAY_STATE event. It refreshes the icon and, if the controls
                // are up, re-arms their auto-hide with the stored timeout.
                case 59: {
                    updatePlayState(ActivityJNIAudioPlayerLLP.this);
                    if (!isFinishing() && controlsVisible) {
                        showControls(0);
                    }
                }
                // falls through to refresh the play state again

                case 58: {
                    updatePlayState(ActivityJNIAudioPlayerLLP.this);
                    break;
                }

                // Reapplies the saved aspect ratio for the current file and rotation, sent from
                // onPrepared and 500 ms after a configuration change.
                case 57: {
                    if (isFinishing()) {
                        break;
                    }

                    if (videoView == null) {
                        break;
                    }

                    SharedPreferences prefs = localPrefs;

                    if (prefs == null) {
                        break;
                    }

                    // The key joins path, literal and rotation; for example a path ending "a.mp4"
                    // in rotation 1 gives "…a.mp4video_ratio1", so each rotation keeps its own
                    // choice.
                    String ratioKey = currentPath + "video_ratio" + getRotation();
                    // With no saved value, the view's current ratio is kept when it is known;
                    // otherwise 0 is used.
                    int defaultRatio = 0;
                    if (videoView.renderView != null && videoView.currentAspectRatio != -1) {
                        defaultRatio = videoView.currentAspectRatio;
                    }

                    pos = prefs.getInt(ratioKey, defaultRatio);

                    if (videoView.renderView != null) {
                        // A stored or current ratio of -1 is never applied.
                        if (pos != -1) {
                            videoView.renderView.setAspectRatio(pos);
                        }
                    }

                    break;
                }
            }
            return true;
        }
    });
    public boolean seeking;

    /**
     * The request code 123 makes the permission library call this method again once the storage
     * permission is granted, so the source loads after the user accepts.
     */
    @AfterPermissionGranted(123)
    @SuppressWarnings("unused")
    private void SDpermissionReq() {
        // A file path is preferred; failing that a shared stream URI is played; with neither the
        // activity closes. Without the permission it asks for it and returns.
        if (hasStoragePermission()) {
            if (currentPath != null) {

                if (videoView != null) {
                    // playerReady stays false until onPrepared. This stops RefreshTime from
                    // reading the duration of a source that is still loading.
                    playerReady = false;
                    videoView.videoPath = currentPath;
                    videoView.setVideoURI(Uri.parse(currentPath));

                    try {
                        String filename = AppUtils.getFileName(currentPath);
                        // The title shows only the file name; any failure extracting it is printed
                        // and the title is left as is.
                        titleText.setText(filename);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (pendingUri != null) {
                    videoView.setVideoURI(pendingUri);
                } else {
                    finish();
                }
            }
        } else { // If NO permission
            requestStoragePermission();
        }
    }

    /**
     * Static helper run from handler messages 58 and 59. It copies the view's play state into
     * isPlaying, keeps the screen on only while playing, and swaps the play/pause icon.
     */
    public static void updatePlayState(ActivityJNIAudioPlayerLLP player) {

        if (player.isFinishing()) {
            return;
        }

        if (player.videoView == null) {
            return;
        }

        player.isPlaying = player.videoView.isPlaying();

        // Any exception from the view updates is printed and ignored.
        try {

            if ((player.isPlaying = player.videoView.isPlaying())) {
                player.playerRoot.setKeepScreenOn(true);

                player.playButton.setImageResource(R.drawable.ico_pause);
            } else {
                player.playerRoot.setKeepScreenOn(false);

                player.playButton.setImageResource(R.drawable.ico_play);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call adds a fixed 10 000 ms in one direction and updates that side's label; for example
     * two forward taps read "[+" plus the formatted 20 000 ms. The seek itself goes through
     * scheduleSeek with a signed step, so forward and backward taps in one burst net out in
     * seekPosition.
     */
    public static void seekByStep(ActivityJNIAudioPlayerLLP player, boolean forward) {
        long stepMs = 10000L;

        if (forward) {
            player.forwardOffset += stepMs;
            player.forwardDoubleTapText.setText("[+" + AppUtils.formatTime(player.forwardOffset) + "]");
        } else {
            player.rewindOffset += stepMs;
            player.backwardDoubleTapText.setText("[-" + AppUtils.formatTime(player.rewindOffset) + "]");
        }

        // scheduleSeek drops a step that arrives within 200 ms of the previous seek, while the
        // label above has already grown.
        player.scheduleSeek(forward ? stepMs : -stepMs);

        View iconView = forward ? player.forwardIcon : player.rewindIcon;

        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
        }

        View tapTextView = forward ? player.forwardDoubleTapText : player.backwardDoubleTapText;

        if (tapTextView != null) {
            tapTextView.setVisibility(View.VISIBLE);
        }

        // Removing before sending restarts each timer, so the icons fade 100 ms and the burst ends
        // 500 ms after the latest tap rather than the first.
        player.uiHandler.removeMessages(64);

        player.uiHandler.sendMessageDelayed(
                player.uiHandler.obtainMessage(64), 100);

        player.uiHandler.removeMessages(65);

        player.uiHandler.sendMessageDelayed(player.uiHandler.obtainMessage(65), 500);

    }

    /**
     * Shows a text message for timeout ms. Each call cancels the pending hide, so the latest
     * call's timeout governs.
     */
    public final void showOverlayText(final String overlay, final int timeout) {

        if (overlayInfo != null) overlayInfo.setVisibility(View.VISIBLE);

        overlayText.setVisibility(View.VISIBLE);
        overlayText.setText(overlay);
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessageDelayed(3, timeout);
    }

    public final void showOverlayTextRes(final int resid, final int timeout) {
        if (overlayInfo != null) overlayInfo.setVisibility(View.VISIBLE);

        overlayText.setVisibility(View.VISIBLE);
        overlayText.setText(resid);
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessageDelayed(3, timeout);
    }

    /**
     * Two-line variant used while seeking: the target time and the signed offset. Any exception
     * while updating the views is printed and ignored.
     */
    public final void showSeekInfo(final String overlay, final String overlay2, final int timeout) {
        try {
            if (overlayInfo != null) overlayInfo.setVisibility(View.VISIBLE);

            overlayText.setVisibility(View.VISIBLE);
            overlayText.setText(overlay);
            overlayText2.setVisibility(View.VISIBLE);
            overlayText2.setText(overlay2);
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares message 33 with the brightness indicator, so a volume step and a brightness step
     * restart the same hide timer.
     */
    public final void showVolumeInfo(Spanned msg, final int timeout) {

        if (overlayInfo2 != null) overlayInfo2.setVisibility(View.VISIBLE);

        infoImage.setImageResource(R.drawable.ico_mute_off);
        infoImage.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.VISIBLE);
        percentText.setText(msg);
        uiHandler.removeMessages(33);
        uiHandler.sendEmptyMessageDelayed(33, timeout);
    }

    /**
     * Cancels any pending auto-hide before hiding, so a queued message 1 cannot fire after the
     * controls are already gone.
     */
    public final void hideControls() {
        if (controlsVisible) {
            uiHandler.removeMessages(1);
            if (playButton != null) {
                playButton.setVisibility(View.INVISIBLE);
            }

            if (expandableScrollView != null) {
                expandableScrollView.setVisibility(View.INVISIBLE);
            }

            if (progressOverlay != null) {
                progressOverlay.setVisibility(View.INVISIBLE);
            }

            if (bottomShadow != null) {
                bottomShadow.setVisibility(View.INVISIBLE);
            }

            if (topShadow != null) {
                topShadow.setVisibility(View.INVISIBLE);
            }
            controlsVisible = false;
        }
    }

    /**
     * A non-zero timeout is stored in overlayTimeout. Passing 0 keeps the stored value, or, if
     * none is stored, picks 4000 ms while playing and -1 (stay up) while paused.
     */
    public final void showControls(int timeout) {

        if (timeout != 0) {
            overlayTimeout = timeout;
        }

        if (overlayTimeout == 0) {
            overlayTimeout = isPlaying ? 4000 : -1;
        }

        // Sent on every call, which restarts the clock loop after it stopped for a pause or seek.
        uiHandler.sendEmptyMessage(RefreshTime);

        // Only a change from hidden to shown touches the views and leaves full screen; when
        // already shown, only the pending hide is cancelled and then re-armed below.
        if (!controlsVisible) {
            controlsVisible = true;
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }

            if (expandableScrollView != null) {
                expandableScrollView.setVisibility(View.VISIBLE);
            }

            if (progressOverlay != null) {
                progressOverlay.setVisibility(View.VISIBLE);
            }

            if (bottomShadow != null) {
                bottomShadow.setVisibility(View.VISIBLE);
            }

            if (topShadow != null) {
                topShadow.setVisibility(View.VISIBLE);
            }

            setFullscreen(false);
            setFullscreen(false);
            uiHandler.removeMessages(1);
        } else if (controlsVisible) {
            uiHandler.removeMessages(1);
        }

        // A timeout of -1 schedules no hide, so the controls stay until hideControls runs.
        if (overlayTimeout != -1) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1), overlayTimeout);
        }

    }

    /**
     * Used by the horizontal seek drag to silence audio while scrubbing. Muting is skipped while
     * the mute button is active, and unmuting restores restoreVolume only if this method did the
     * muting, so the call on every ACTION_UP leaves taps and other gestures alone.
     */
    public final void setMuted(boolean mute) {
        try {
            if (mute) {
                if (!muted) {
                    volumeMuted = true;
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    }
                }
            } else if (volumeMuted) {
                volumeMuted = false;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) restoreVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PreviewSeekBar seekBar;
    public RepeatingImageButtonLLP rewindButton, fastForwardButton;
    public long mStartPosition;

    /**
     * Sets playerReady so RefreshTime starts reading the duration. Message 57 is posted with no
     * delay, so the saved aspect ratio is applied on the handler after this callback returns.
     */
    @Override
    public void onPrepared(MediaPlayerApi mp) {

        if (uiHandler == null) {
            return;
        }

        playerReady = true;

        uiHandler.removeMessages(56);
        uiHandler.sendEmptyMessageDelayed(56, 400);

        uiHandler.removeMessages(57);
        uiHandler.sendEmptyMessageDelayed(57, 0);
    }

    @Override
    public void onCompletion(MediaPlayerApi mp) {
    }

    /**
     * Shows the skip buttons only when the islandscape resource is true. It runs from onCreate and
     * onConfigurationChanged, so the choice follows the resource for the current configuration.
     */
    public final void updateRewindButtons() {

        final File appDir = AppDirs.rootDir;

        final boolean isLandscape = getResources().getBoolean(R.bool.islandscape);
        if (isLandscape) {

            rewindButton.setVisibility(View.VISIBLE);

            fastForwardButton.setVisibility(View.VISIBLE);

        } else {

            rewindButton.setVisibility(View.GONE);

            fastForwardButton.setVisibility(View.GONE);

        }
    }

    /**
     * false shows the toolbar and lays out behind the system bars without hiding them; true hides
     * the toolbar and the bars in immersive mode. LAYOUT_STABLE and LAYOUT_FULLSCREEN are set in
     * both states.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void setFullscreen(boolean on) {
        if (!on) {

            toolbar.setVisibility(View.VISIBLE);

        } else {
            toolbar.setVisibility(View.INVISIBLE);
        }

        if (!on) {
            toolbar.setVisibility(View.VISIBLE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // The navigation-bar layout flag is added only when SystemUi.hasNavBar is set.
            if (SystemUi.hasNavBar) {

                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }

            getWindow().getDecorView().setSystemUiVisibility(flags);
        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // SystemUi.checkNavBar runs before hasNavBar is read for the immersive flags.
            SystemUi.checkNavBar();

            int newUiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (SystemUi.hasNavBar) {

                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }

            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        }
    }

    /**
     * Decides from the cached isPlaying rather than asking the view. Does nothing until the view
     * holds a media player.
     */
    public final void togglePlayPause() {

        if (videoView.mediaPlayer == null) return;

        if (isPlaying) {

            pausePlayback(true);

        } else {

            if (videoView.mediaPlayer != null) {
                videoView.start();
                isPlaying = true;
                // Visible controls get a 4 s auto-hide now that playback runs; while paused they
                // had no timeout.
                if (controlsVisible) showControls(4000);
            }
            resumePlayback();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.screen_rotate:

                final int currentRotation = getRotation();

                // ROTATION_0 asks for sensor landscape and ROTATION_90 or ROTATION_270 for
                // portrait; ROTATION_180 matches neither case and changes nothing.
                switch (getRotation()) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;

                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        break;
                }
                break;


            case R.id.player_overlay_size: {
                if (videoView != null) {
                    if (ratioIndex < 6)
                        ratioIndex++;
                    else
                        ratioIndex = 0;

                    // The view cycles the mode and returns the new one; values 0 to 5 have labels,
                    // and any other value shows no text but is still saved.
                    int displayRatio = videoView.toggleAspectRatio();

                    switch (displayRatio) {
                        case 0:
                            showOverlayTextRes(R.string.fit, 1000);
                            break;

                        case 1:
                            showOverlayTextRes(R.string.fill, 1000);
                            break;

                        case 2:
                            showOverlayTextRes(R.string.original, 1000);
                            break;

                        case 3:
                            showOverlayTextRes(R.string.stretch, 1000);
                            break;

                        case 4:
                            showOverlayText("16:9", 1000);
                            break;
                        case 5:
                            showOverlayText("4:3", 1000);
                            break;
                    }

                    // Saved under the same path + "video_ratio" + rotation key that message 57
                    // reads, so the file reopens with this mode in this rotation.
                    final SharedPreferences.Editor prefEdit = localPrefs.edit();

                    prefEdit.putInt(currentPath + "video_ratio" + getRotation(), displayRatio);

                    prefEdit.apply();

                    showControls(0);
                }
                break;
            }

            case R.id.player_overlay_play:
                togglePlayPause();
                break;
            case R.id.img_ad_close:
                resumePlayback();
                break;
            case R.id.img_ff_bwd:
                seekByStep(this, false);
                break;
            case R.id.img_ff_fwd:
                seekByStep(this, true);
                break;

            // The first press saves the current level and sets 0; the second restores the saved
            // level and also copies it into restoreVolume.
            case R.id.mute_button:
                int destVolume;
                if (!muted) {

                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    muted = true;
                    destVolume = 0;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, destVolume, 0);

                } else {

                    destVolume = savedVolume;
                    restoreVolume = destVolume;
                    muted = false;

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, destVolume, 0);
                }
                break;

            // Flips locked and shows the controls for 4 s.
            case R.id.player_overlay_lock:
                locked = !locked;
                showControls(4000);
                break;

            // The static flag switches the dim colour on nightView and shows a one-second
            // confirmation.
            case R.id.player_overlay_night:

                if (!nightMode) {

                    nightMode = true;

                    nightView.setBackgroundColor(AppUtils.getColor(this, R.color.transparent_black));

                    showOverlayTextRes(R.string.night_mode_on, 1000);

                } else {
                    nightMode = false;
                    nightView.setBackgroundResource(0);

                    showOverlayTextRes(R.string.night_mode_off, 1000);

                }
                break;
        }
    }


    /**
     * Because the ratio key includes getRotation(), message 57 is re-sent after 500 ms so the
     * choice saved for the new rotation is applied; a pending 57 is cancelled first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateRewindButtons();

        if (uiHandler != null) {
            uiHandler.removeMessages(57);
            uiHandler.sendEmptyMessageDelayed(57, 500);
        }

    }

    /**
     * Sets up the window, the playlist, the views and the video view, then loads the source
     * through SDpermissionReq and applies the orientation, brightness and a 5 s show of the
     * controls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        Window w = getWindow();
        // NOT_TOUCH_MODAL lets touches outside the window reach what lies behind, and
        // WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE here, which onTouchEvent turns into
        // finish().
        w.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        w.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        w.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        setContentView(R.layout.activity_jniaudio_player);

        playerRoot = findViewById(R.id.player_root);

        currentIndex = -1;

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        localPrefs = getSharedPreferences("localpref", MODE_PRIVATE);

        // The setting is stored as a string; the default "99" maps to full-sensor orientation in
        // getOrientationForPref.
        orientationPref = Integer.valueOf(defaultPrefs.getString("screen_orientation", "99"));
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Seeds volumeStep with the current level, so the first volume swipe continues from it.
        volumeStep = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        final TableLayout devView = findViewById(R.id.dev_view);
        final LinearLayout expandableHolderView = findViewById(R.id.expandable_holder);

        expandableScrollView = findViewById(R.id.expandable_scrollview);

        // While the scroll view moves, the pending auto-hide is cancelled; on lift the 4 s timeout
        // restarts. Returning false leaves scrolling to the scroll view.
        expandableScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        showControls(4000);
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        uiHandler.removeMessages(1);
                    }
                    break;

                }
                return false;
            }

        });

        try {
            final Bundle b = getIntent().getExtras();

            if (b != null) {
                // A list handed over through the application object is cloned before it is
                // cleared, because clear() empties the same object; the shared field is then set
                // to null so the handover is used once.
                ArrayList<String> list = MyApplication.instance.playlist;
                if (list != null) {
                    playlist = (ArrayList<String>) list.clone();
                    MyApplication app = MyApplication.instance;
                    list = app.playlist;
                    if (list != null) {
                        list.clear();
                        app.playlist = null;
                    }
                }

                // With extras, the index comes from "currentpos", defaulting to 0.
                currentIndex = b.getInt("currentpos", 0);
            }

            if (playlist != null) {
                try {
                    // An index outside the list falls back to the first entry.
                    currentPath = playlist.get(currentIndex);
                } catch (Exception e) {
                    currentIndex = 0;
                    currentPath = playlist.get(0);
                    e.printStackTrace();
                }
            } else {
                // Without a handed-over list, the playlist is built from the intent, and
                // loadPlaylist sets currentIndex. A null action leaves playlist null and
                // currentPath null.
                playlist = loadPlaylist();

                if (playlist != null && playlist.size() > 0) {
                    currentPath = playlist.get(currentIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        try {

            // A missing toolbar or action bar is printed and ignored.
            toolbar = findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            getSupportActionBar().setElevation(0f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        abMediaPlayer.loadLibraries(null);

        abMediaPlayer.native_profileBegin("liberyalp.so");

        adContainer = findViewById(R.id.ad_container);
        adCloseButton = findViewById(R.id.img_ad_close);
        adCloseButton.setOnClickListener(this);
        progressOverlay = findViewById(R.id.progress_overlay);
        backwardDoubleTapText = findViewById(R.id.backwardDoubleTapTextView);
        forwardDoubleTapText = findViewById(R.id.forwardDoubleTapTextView);
        forwardIcon = findViewById(R.id.f_forward);
        rewindIcon = findViewById(R.id.f_rewind);
        infoPlayIcon = findViewById(R.id.info_play);

        // The video view fills the player frame, replacing whatever views the layout put there.
        videoView = new ABVideoViewLLP(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);


        videoView.setLayoutParams(params);

        final FrameLayout playerFrame = findViewById(R.id.player_surface_frame);
        playerFrame.removeAllViews();
        playerFrame.addView(videoView);

        // Both listener fields of the view point back to this activity.
        videoView.playerListener = this;
        videoView.playerCallback = this;

        videoView.snackBarAnchor = findViewById(R.id.placeSnackBar);

        final LinearLayout linearlayout_ad = findViewById(R.id.linearlayout_ad);

        topShadow = findViewById(R.id.top_shadow);
        bottomShadow = findViewById(R.id.bottom_shadow);

        overlayInfo2 = findViewById(R.id.player_overlay_info2);

        overlayInfo = findViewById(R.id.player_overlay_info);

        rewindButton = findViewById(R.id.img_ff_bwd);
        fastForwardButton = findViewById(R.id.img_ff_fwd);
        rewindButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);

        updateRewindButtons();
        nightView = findViewById(R.id.night_view);

        infoImage = findViewById(R.id.infoimg);
        overlayText = findViewById(R.id.player_overlay_textinfo);
        overlayText2 = findViewById(R.id.player_overlay_textinfo2);
        percentText = findViewById(R.id.percent_text);

        seekBar = findViewById(R.id.previewSeekBar);

        playButton = findViewById(R.id.player_overlay_play);
        playButton.setOnClickListener(this);

        timeText = findViewById(R.id.player_overlay_time);
        trimLengthText = findViewById(R.id.player_overlay_trim_length);

        seekPreviewText = findViewById(R.id.txt_prevseek);
        previewFrame = findViewById(R.id.previewFrameLayout);

        titleText = findViewById(R.id.txt_vidtitle);

        seekBar.addOnPreviewChangeListener(seekListener);

        // The flag is forced true so hideControls actually hides every control view, whatever the
        // layout's initial visibility; showControls(5000) below reveals them again.
        controlsVisible = true;

        hideControls();

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyApplication.broadcastAction);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        // Unregistered in onDestroy.
        registerReceiver(noisyReceiver, intentFilter);

        // Called after every view is found, because it sets the video URI and the title text.
        SDpermissionReq();

        // Set screen orientation from pref
        setRequestedOrientation(getOrientationForPref(orientationPref));

        // Set custom brightness from pref if set
        setScreenBrightness(MyApplication.instance.screenBrightness);

        // Show header/footer for short time
        showControls(5000);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_audio_play, menu);

        return true;
    }

    /**
     * The receiver is removed on the main thread. Stopping and releasing the video view runs in
     * doInBackground, off the main thread; any exception there, or while starting the task, is
     * swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (noisyReceiver != null) {
                unregisterReceiver(noisyReceiver);
            }

            AsyncTask asyncTask = new AsyncTask() {

                @Override
                public Object doInBackground(Object[] params) {
                    try {

                        // exitPlayer sets finishing after already calling releasePlayer, so this
                        // skips a second call on that path.
                        if (!finishing) {
                            releasePlayer();
                        }

                        try {
                            if (videoView != null) {
                                videoView.stopPlayback();
                                videoView.release(true);
                                abMediaPlayer.native_profileEnd();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            };

            asyncTask.execute();
        } catch (Exception e) {
        }
    }

    public final void releasePlayer() {
    }

    public final void resumePlayback() {
    }

    /**
     * Back first pops any fragment on the back stack and consumes the key; with none it runs
     * exitPlayer and then lets the default handling proceed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                final FragmentManager fm = getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate();
                    return true;
                } else {
                    exitPlayer();
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Event-bus subscriber delivered on the main thread; string events are matched by value and
     * ignored once finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {

        if (isFinishing()) {
            return;
        }

        if (event != null) {
            switch (event) {
                // Removes the current entry; an empty playlist closes the player, otherwise
                // currentIndex steps back by one. An index error is printed and ignored.
                case "filedel":
                    try {
                        playlist.remove(currentIndex);

                        if (playlist.size() < 1)
                            finish();
                        else
                            currentIndex--;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Debounced: a burst of play-state events within 300 ms produces a single message
                // 59.
                case ABVideoViewLLP.PLAY_STATE:
                    if (uiHandler != null) {
                        uiHandler.removeMessages(59);
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(59), 300);
                    }
                    break;
            }
        }

    }

    /**
     * setIntent comes first so loadPlaylist reads the new intent. A non-empty list loads its
     * current entry through SDpermissionReq; an ACTION_SEND intent yields an empty list, so here
     * it only stores pendingUri.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        try {
            playlist = loadPlaylist();
            if (playlist != null && playlist.size() > 0) {
                currentPath = playlist.get(currentIndex);
                SDpermissionReq();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuid = item.getItemId();
        switch (menuid) {

            case R.id.action_close:
                exitPlayer();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Resumes the view and starts it again when resumeOnStart is set, then refreshes the play icon
     * after 300 ms through message 58.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (videoView != null) {
            videoView.resume();

            if (videoView.resumeOnStart) {
                videoView.start();
            }
        }

        if (uiHandler != null) {
            uiHandler.removeMessages(58);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(58), 300);
        }

    }

    /**
     * Suspends the view and hides the controls before the superclass stop; exceptions are printed
     * and the superclass call still runs.
     */
    @Override
    public void onStop() {
        try {

            if (videoView != null) {
                videoView.suspend();
            }

            hideControls();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    /**
     * Returns true while a swipe gesture is active. ACTION_OUTSIDE, from the window flags set in
     * onCreate, closes the player.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            finish();
            return true;
        }

        if (gestureListener == null) {

            gestureListener = new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    // Taps toggle the controls only when no swipe mode or second pointer is
                    // active. Resetting overlayTimeout lets showControls choose the timeout from
                    // the play state.
                    if (gestureMode == 0 && !multiTouch) {
                        if (!controlsVisible) {
                            overlayTimeout = 0;
                            showControls(0);
                        } else
                            hideControls();


                    }
                    return super.onSingleTapConfirmed(event);
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    lastTouchX = event.getRawX();
                    int width = displayMetrics.widthPixels;

                    // The screen width is split into sevenths: on a 1080 px wide screen x > 771
                    // skips forward, x < 462 skips back, and 462–771 toggles play.
                    if ((int) lastTouchX > width * 5 / 7) {

                        seekByStep(ActivityJNIAudioPlayerLLP.this, true);

                    } else if ((int) lastTouchX < width * 3 / 7) {

                        seekByStep(ActivityJNIAudioPlayerLLP.this, false);

                    } else {

                        // The icon shows the state before the toggle, so a pause icon flashes when
                        // pausing; message 64 fades it after 300 ms.
                        try {
                            if ((isPlaying = videoView.isPlaying())) {
                                infoPlayIcon.setImageResource(R.drawable.ico_pause);
                            } else {
                                infoPlayIcon.setImageResource(R.drawable.ico_play);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        togglePlayPause();

                        if (infoPlayIcon != null) infoPlayIcon.setVisibility(View.VISIBLE);

                        uiHandler.removeMessages(64);
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(64), 300);

                    }

                    return true;
                }
            };
            gestureDetector = new GestureDetector(this, gestureListener);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Cached once, for example 1080 on a 1080 × 2340 screen; all vertical swipe amounts are
        // fractions of it.
        if (screenSize == 0) {
            screenSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        float diffX = 0, diffY = 0;

        // Deltas are measured from the last reference point. That point moves only at ACTION_DOWN
        // and on each accepted vertical step, so the horizontal delta is the total travel since
        // the finger went down.
        if (lastTouchX != -1 && lastTouchY != -1) {

            diffY = event.getRawY() - lastTouchY;
            diffX = event.getRawX() - lastTouchX;
        }

        // Ratio of vertical to horizontal travel; above 2 the move counts as vertical. With no
        // travel at all it is NaN, which fails that test and is then stopped by the 1 cm check.
        float steepness = Math.abs(diffY / diffX);

        // Pixels to centimetres through the horizontal dpi: 320 px at 400 dpi is 0.8 in, about
        // 2.03 cm.
        float diffXCm = diffX / displayMetrics.xdpi * 2.54f; // X travel in cm

        // The detector sees every event first, so taps and double taps are recognised alongside
        // the swipe logic below.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Each touch starts with the larger 5 % threshold and no gesture mode.
                swipeThreshold = 0.05;
                lastTouchY = event.getRawY();
                restoreVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                gestureMode = 0;
                lastTouchX = event.getRawX();

                // 24 dp edge zone: at density 3 that is 72 px at the top and bottom and 36 px at
                // the left and right sides.
                float edgeHeight = 24 * displayMetrics.density;

                if (event.getRawY() < edgeHeight) {
                    topEdgeTouch = true;
                }

                if (displayMetrics.heightPixels - event.getRawY() < edgeHeight)
                    edgeTouch = true;
                else if (event.getRawX() < edgeHeight / 2 || event.getRawX() > displayMetrics.widthPixels - edgeHeight / 2)
                    edgeTouch = true;

                // Uses the pending seek target if one exists, so a drag started right after a seek
                // begins from that target.
                touchStartPosition = getPlaybackPosition();
                break;
            }

            case MotionEvent.ACTION_UP: {
                topEdgeTouch = false;
                edgeTouch = false;
                // Restores the volume if the drag muted it; it has no effect when nothing was
                // muted.
                setMuted(false);
                // A seek drag commits on lift with its final travel, then the mode returns to
                // idle.
                if (gestureMode == 3) {
                    handleSeekDrag(touchStartPosition, diffXCm, true);
                    gestureMode = 0;
                }
                lastTouchX = -1;
                lastTouchY = -1;
                multiTouch = false;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger cancels any mode and marks the touch multi-pointer until
                // ACTION_UP.
                multiTouch = true;
                gestureMode = 0;
                break;
            }

            case MotionEvent.ACTION_OUTSIDE: {
                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                if (multiTouch)
                    break;

                // Once a seek drag has begun it stays horizontal even if the finger turns steep.
                // It needs at least 1 cm of travel, a start away from the edges, and no volume or
                // brightness mode already chosen.
                if (gestureMode == 3 || !(steepness > 2.0f)) {

                    // Horizontal Swipe
                    if (Math.abs(diffXCm) < 1.0 || edgeTouch || (gestureMode != 0 && gestureMode != 3))
                        break;

                    // The audio is silenced during scrubbing and restored on ACTION_UP.
                    setMuted(true);

                    handleSeekDrag(touchStartPosition, diffXCm, false);

                    if (!controlsVisible) {
                        hideControls();
                    }

                    break;

                }

                // Vertical Swipe

                if (Math.abs(diffY / screenSize) < swipeThreshold) {
                    // The reference point is kept, so small moves add up until they cross the
                    // threshold.
                    return false;
                }

                // After the first step the threshold drops from 5 % to 1 %: on a 1080 px
                // screenSize, from 54 px to about 11 px.
                if (swipeThreshold == 0.05)
                    swipeThreshold = 0.01;

                // Each accepted step becomes the new reference, so later steps are measured from
                // it.
                lastTouchY = event.getRawY();
                lastTouchX = event.getRawX();

                float delta;

                // right side of screen - volume
                if (!topEdgeTouch && !edgeTouch && (int) lastTouchX > displayMetrics.widthPixels * 4 / 7) {
                    // The right three sevenths of the width control volume; 3/7 to 4/7 of the
                    // width does nothing on a vertical swipe.
                    if (gestureMode == 0 || gestureMode == 1) {

                        // Only the sign of delta is used: upward travel (negative diffY) raises
                        // volumeStep by one and downward lowers it by one, however long the step.
                        delta = -diffY / screenSize * maxVolume;
                        // At 0, a downward step first becomes 1, so the decrement lands back on 0
                        // instead of -1.
                        if (volumeStep == 0 && delta <= 0) volumeStep = 1;
                        volumeStep += (delta > 0) ? 1 : -1;
                        // Capped at twice the stream maximum; with maxVolume 15 the step can reach
                        // 30.
                        volumeStep = Math.min(volumeStep, maxVolume * 2);
                        if (muted) {
                            muted = false;
                        }

                        boolean boost = true;
                        // Up to the maximum it sets the stream directly and, if reading the level
                        // back gives a different value, retries with
                        // FLAG_REMOVE_SOUND_AND_VIBRATE. Above the maximum the label calls it a
                        // boost.
                        if (volumeStep <= maxVolume) {
                            boost = false;
                            if (volumeStep != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {

                                try {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeStep, 0);

                                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volumeStep) {
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeStep, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            if (volumeStep != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
                                try {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeStep, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }

                        gestureMode = 1;

                        // A boost shows the maximum plus the excess in red: with maxVolume 15 and
                        // volumeStep 18 the label reads the boost string, " : 15" and a red " +
                        // 3". The HTML mode argument is passed only from Android N on.
                        Spanned volumeInfoStr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(((boost ? getString(R.string.volume_boost) : getString(R.string.volume)) + " : " + (boost ? (maxVolume + "<font color='red'> + " + (volumeStep - maxVolume) + "</font>") : volumeStep)), Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml((boost ? getString(R.string.volume_boost) : getString(R.string.volume)) + " : " + (boost ? (maxVolume + "<font color='red'> + " + (volumeStep - maxVolume) + "</font>") : volumeStep));

                        showVolumeInfo(volumeInfoStr, 1000);
                    }

                    // hide Controls (Bright/Vol) while sliding
                    hideControls();
                }

                // left side of screen - brightness
                if (!topEdgeTouch && !edgeTouch && (int) lastTouchX < displayMetrics.widthPixels * 3 / 7) {
                    // The left three sevenths of the width control brightness.
                    if (gestureMode == 0 || gestureMode == 2) {

                        // On the first brightness swipe the window has no override (-1), so 0.6 is
                        // used as a marker and replaced by the system setting scaled from 0–255 to
                        // 0–1; if that read fails, 0.6 stays.
                        if (brightnessNeedsSave) {
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            float brightness = params.screenBrightness;

                            if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
                                brightness = 0.6f;
                            if (brightness == 0.6f) {
                                try {
                                    brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)
                                            / 255f;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            params.screenBrightness = brightness;
                            getWindow().setAttributes(params);
                            brightnessNeedsSave = false;
                        }

                        gestureMode = 2;

                        // Brightness moves by the vertical step as a share of screenSize: 108 px
                        // upward on a 1080 px screenSize adds 0.1, clamped to the range 0.01 to 1.
                        delta = -diffY / screenSize;
                        float bright = Math.min(Math.max(
                                getWindow().getAttributes().screenBrightness
                                        + delta, 0.01f), 1);

                        // Stored in the application object, which onCreate passes to
                        // setScreenBrightness, so later player instances start at this level.
                        MyApplication.instance.screenBrightness = bright;

                        setScreenBrightness(bright);

                        int perc = Math.round(bright * 100);

                        final String volumeInfoStr = getString(R.string.brightness) + " : " + perc;

                        if (overlayInfo2 != null) overlayInfo2.setVisibility(View.VISIBLE);

                        infoImage.setImageResource(R.drawable.ico_bright);
                        infoImage.setVisibility(View.VISIBLE);
                        percentText.setVisibility(View.VISIBLE);
                        percentText.setText(volumeInfoStr);
                        uiHandler.removeMessages(33);
                        uiHandler.sendEmptyMessageDelayed(33, 1000);
                    }

                    // hide Controls (Bright/Vol) while sliding
                    hideControls();
                }
            }
                break;
        }

        // Returning true while a swipe mode is active tells the framework the touch was used.
        return gestureMode != 0;
    }

    /**
     * Moves the seek bar and overlay to the position a swipe of diffXCm cm would reach. Only when
     * finalCommit is true does it actually seek.
     */
    public final void handleSeekDrag(long startPos, float diffXCm, boolean finalCommit) {
        if (videoView.mediaPlayer == null) {
            return;
        }
        // The same 1 cm and mode checks as the move handler protect the commit on ACTION_UP.
        // Visible controls get their auto-hide re-armed.
        if (Math.abs(diffXCm) < 1.0f) {
            return;
        }
        if (gestureMode != 0 && gestureMode != 3) {
            return;
        }

        if (controlsVisible) {
            showControls(0);
        }
        gestureMode = 3;
        long duration = videoView.mediaPlayer.getDuration();
        // Growth is quartic: 1000 + (diffXCm/8)^4 × 600000 ms. For example, 4 cm gives 1000 + 0.0625 ×
        // 600000 = 38 500 ms, and 8 cm gives 601 000 ms.
        int seekChange = (int) (Math.signum(diffXCm) * (1000 + (Math.pow(diffXCm / 8, 4) * 600000)));

        // Clamped to the media bounds: starting at 50 000 ms in a 60 000 ms file, a 4 cm drag's 38
        // 500 ms becomes 10 000 ms, landing on 60 000. Backward, starting at 20 000 ms, −38 500
        // becomes −20 000, landing on 0. At exactly 1 cm the step is about 1146 ms.
        if (seekChange > 0 && seekChange + startPos > duration) {
            seekChange = (int) (duration - startPos);
        }

        if (seekChange < 0 && seekChange + startPos < 0) {
            seekChange = (int) -startPos;
        }

        long seekDiff = seekChange;
        long seekPos = startPos + seekDiff;

        if (videoView.mediaPlayer != null) {
            seekBar.setMax((int) videoView.mediaPlayer.getDuration());
            seekBar.setProgress((int) seekPos);
        }

        // With no known duration, nothing is seeked or shown, though the bar above has already
        // moved.
        if (duration > 0L) {

            if (finalCommit) {
                seekTo(seekPos, duration);
            }

            showSeekInfo(String.format("%s ", AppUtils.formatTime(seekPos)), String.format("[%s%s]", seekChange >= 0 ? "+" : "", AppUtils.formatTime(seekDiff)), 500);
        }
    }

    /**
     * Until a requested seek takes effect, this returns the target instead of the player's stale
     * position, so the bar does not jump back. pendingSeekBase holds the position at the
     * moment of the seek, as set in seekTo.
     */
    public final long getPlaybackPosition() {

        if (videoView == null) return 0;
        if (videoView.mediaPlayer == null) {
            return 0;
        }

        final long currentPos = videoView.mediaPlayer.getCurrentPosition();

        // After a forward seek, for example from 30 000 to 80 000 ms, the target is reported until
        // the player's position exceeds 80 000. After a backward seek, base above target, the
        // pending value is dropped as soon as the position exceeds either the base or the target.
        if (pendingSeekPosition != -1 && pendingSeekBase != -1) {
            if (pendingSeekBase > pendingSeekPosition) {

                if (currentPos > pendingSeekBase || currentPos > pendingSeekPosition) {

                    pendingSeekPosition = -1L;
                    pendingSeekBase = -1L;

                }
            } else if (currentPos > pendingSeekPosition) {
                pendingSeekPosition = -1;
                pendingSeekBase = -1;
            }
        }

        if (pendingSeekPosition != -1) {

            return pendingSeekPosition;

        } else {

            return currentPos;

        }
    }

    /**
     * Seek-bar drag handling. Start records the origin and keeps the controls up, each preview
     * step shows the target and offset, and stop performs the seek. All three ignore the bar while
     * a swipe seek (mode 3) is active.
     */
    public final PreviewView.OnPreviewChangeListener seekListener = new PreviewView.OnPreviewChangeListener() {
        // Keeps the preview frame from being shown twice in one drag; cleared in onStopPreview.
        public boolean previewShown = false;

        @Override
        public void onPreview(final PreviewView seekBar, final int progress, final boolean fromuser) {

            if (videoView.mediaPlayer == null) {
                return;
            }

            final long max = ActivityJNIAudioPlayerLLP.this.seekBar.getMax();
            final long duration = videoView.mediaPlayer.getDuration();

            if (gestureMode == 3) return;

            if (isFinishing())
                return;

            if (fromuser) {

                if (seeking) {
                    if (videoView.mediaPlayer != null) {

                        // Update UI
                        final long newPosition = progress;
                        // The offset is shown relative to where the bar drag began, recorded in
                        // onStartPreview().
                        long seekDiff = (newPosition - mStartPosition);

                        final String newTime = String.format("%s ", AppUtils.formatTime(newPosition));
                        final String diff = String.format("[%s%s]", seekDiff >= 0 ? "+" : "", AppUtils.formatTime(seekDiff));

                        showSeekInfo(newTime, diff, 500);

                        seekPreviewText.setText(newTime + diff);
                    }
                }
            }
        }

        @Override
        public void onStartPreview(PreviewView seekBar) {

            if (videoView.mediaPlayer == null) {
                return;
            }

            if (gestureMode == 3) return;

            seeking = true;
            // -1 keeps the controls up for the whole drag. onStopPreview() restores the normal timeout.
            showControls(-1);

            // The player's actual position, so a drag from 30 000 to 45 000 ms shows "[+" followed
            // by the formatted 15 000 ms.
            mStartPosition = videoView.mediaPlayer.getCurrentPosition();

            if (!previewShown) {

                previewFrame.setVisibility(View.VISIBLE);

                previewShown = true;

            }

        }

        @Override
        public void onStopPreview(PreviewView seekBar) {

            if (gestureMode == 3) return;

            seeking = false;
            overlayTimeout = 0;
            showControls(0);

            // Clearing seeking and re-showing the controls restarts the clock loop. The seek is
            // skipped if another seek happened within the last 200 ms.
            long progress = seekBar.getProgress();
            if (videoView.mediaPlayer != null) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastSeekTime > 200) {
                    lastSeekTime = now;
                    seekTo(progress, videoView.mediaPlayer.getDuration());
                }
            }

            previewFrame.setVisibility(View.INVISIBLE);

            previewShown = false;
        }
    };

    /**
     * The target and the current position are recorded before the player call so
     * getPlaybackPosition can bridge the gap. The player is asked to seek only when the duration
     * is positive.
     */
    public final void seekTo(long pos, long videoDuration) {
        if (videoView.mediaPlayer == null) return;
        pendingSeekPosition = pos;
        pendingSeekBase = videoView.mediaPlayer.getCurrentPosition();
        if (videoDuration > 0) {
            videoView.mediaPlayer.seekTo(pos);
            lastSeekPosition = pos;
        }
    }

    /**
     * Throttled to one seek per 200 ms. The first step of a burst starts from the player's current
     * position and later steps add to seekPosition: from 60 000 ms, forward steps give 70 000,
     * then 80 000.
     */
    public final void scheduleSeek(long seekLong) {
        if (videoView.mediaPlayer == null)
            return;

        long now = SystemClock.elapsedRealtime();
        if (now - lastSeekTime > 200) {
            lastSeekTime = now;
            if (seekPosition == 0)
                seekPosition = videoView.mediaPlayer.getCurrentPosition() + seekLong;
            else
                seekPosition = seekPosition + seekLong;

            seekTo(seekPosition, videoView.mediaPlayer.getDuration());
        }
    }

    /**
     * Message code for the clock refresh, sharing the handler with the literal codes 1, 3, 33,
     * 57–59, 64 and 65.
     */
    private static final int RefreshTime = 2;
    /**
     * Clears the cached isPlaying, so the next RefreshTime stops rescheduling and showControls
     * picks no auto-hide.
     */
    public void pausePlayback(boolean autoResume) {
        if (videoView.mediaPlayer != null) {
            videoView.pause();
            isPlaying = false;
        }

        if (autoResume) {
            resumePlayback();
        }
    }

    /**
     * finishing is set first so onDestroy skips its own releasePlayer call. The orientation is
     * returned to full sensor before finishing. Exceptions are printed, and the method returns
     * false in every case.
     */
    public final boolean exitPlayer() {

        try {

            finishing = true;

            releasePlayer();

            setRequestedOrientation(getOrientationForPref(99));

            pausePlayback(false);

            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds a playlist from the current intent and sets currentIndex to the opened entry, 0 by
     * default. A null action returns null, and a null intent also closes the activity.
     */
    public final ArrayList loadPlaylist() {

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getAction() == null)
                return null;
        } else {
            finish();
            return null;
        }

        ArrayList list = new ArrayList<>();

        int position = 0;

        String url;
        switch (intent.getAction()) {

            case Intent.ACTION_VIEW:
                final Uri data = intent.getData();
                if (data != null) {

                    url = FileUtils.getPath(this, data);

                    if (url != null) {

                        // When the opened file's folder holds more than one media file, the whole
                        // folder becomes the playlist and the index points at the opened file if
                        // it is listed; otherwise the list holds only that file.
                        File parentDir = new File(url).getParentFile();
                        if (parentDir != null && parentDir.isDirectory()) {
                            final String[] folders = {parentDir.getAbsolutePath()};
                            final ArrayList<String> videos = FileUtils.listMediaFiles(this, folders, false, true);
                            if (videos != null && videos.size() > 1) {
                                list.addAll(videos);
                                int index = videos.indexOf(url);
                                if (index != -1) {
                                    position = index;
                                }
                            } else {
                                list.add(url);
                            }
                        } else {
                            list.add(url);
                        }
                    } else {
                        // If the URI cannot be resolved to a path, the raw data string is played
                        // instead.
                        url = intent.getDataString();
                        if (url != null) {
                            list.add(url);
                        }
                    }
                }
                break;

            // A single shared stream is not added to the list; it is kept in pendingUri for
            // SDpermissionReq.
            case Intent.ACTION_SEND:
                Uri videoUri = intent
                        .getParcelableExtra(Intent.EXTRA_STREAM);
                pendingUri = videoUri;
                break;

            // Each shared stream is resolved to a path in order.
            case Intent.ACTION_SEND_MULTIPLE:
                ArrayList<Parcelable> uris = intent
                        .getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                for (Parcelable uri : uris) {
                    String mediaUrl = FileUtils.getPath(this, (Uri) uri);
                    list.add(mediaUrl);
                }
                break;

            default:
                break;
        }

        currentIndex = position;

        return list;
    }

    /**
     * A value of -1 leaves the window's brightness unchanged; any other value is set as the window
     * override.
     */
    public final void setScreenBrightness(float bright) {
        if (bright != -1) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = bright;
            getWindow().setAttributes(params);
        }
    }

    public class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();
            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

                KeyEvent event = intent
                        .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                event.getKeyCode();
            }
        }
    }

    /**
     * Calls Display.getRotation through reflection on the application's default display; any
     * failure yields 0, which is ROTATION_0.
     */
    public final int getRotation() {
        Display display = ((WindowManager) MyApplication.instance.getSystemService(
                WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = 0;
        try {
            Method method = display.getClass().getDeclaredMethod("getRotation");
            rotation = (Integer) method.invoke(display);
        } catch (Exception e) {
        }
        return rotation;
    }

    /**
     * 99 follows the sensor in every orientation, 101 and 102 allow both directions of landscape
     * or portrait, and any other value locks the current orientation.
     */
    public final int getOrientationForPref(int orientationPref) {
        switch (orientationPref) {
            case 99:
                return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            case 101:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            case 102:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            default:

                WindowManager wm = getWindowManager();
                Display d = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                d.getMetrics(metrics);

                final int width = metrics.widthPixels;
                final int height = metrics.heightPixels;
                final int orientation = getRotation();

                // standard ends up true when the display's natural orientation is landscape: width
                // > height at 0° or 180°, or the reverse at 90° or 270°.
                boolean standard = width > height;
                if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270)
                    standard = !standard;

                // Example: a phone at ROTATION_90 measuring 2340 × 1080 has standard true, flipped
                // to false, so it falls to the default branch and locks LANDSCAPE. A landscape
                // tablet at ROTATION_0 stays standard and also locks LANDSCAPE.
                if (standard) {
                    switch (orientation) {
                        case Surface.ROTATION_90:
                            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                        case Surface.ROTATION_180:
                            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

                        case Surface.ROTATION_270:
                            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

                        default:
                            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                } else {
                    switch (orientation) {
                        case Surface.ROTATION_0:
                            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

                        case Surface.ROTATION_180:
                            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

                        case Surface.ROTATION_270:
                            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

                        default:
                            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                }
        }
    }

}
