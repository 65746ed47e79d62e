/*
 * Plays one uri through an abMediaPlayer drawn on a centred SurfaceView, tracking currentState
 * (what the player is doing) apart from targetState (what callers asked for). A start() or
 * seekTo() made before preparation is stored in targetState and seekWhenPrepared and replayed by
 * onPrepared. suspend() releases the player but keeps the position and whether it played, and
 * resume() reopens the uri. Each state change posts PLAY_STATE on the default EventBus, and the
 * inner surface sizes itself from the video size, sample aspect ratio and currentAspectRatio.
 */
package audio.converter.video.cutter.mp3.cutter.video.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.player.render.AspectRatio;

import com.android.media.video.player.abMediaPlayer;

import java.util.Locale;
import java.util.Map;

import media.engine.core.common.shared.api.MediaPlayerApi;

import org.greenrobot.eventbus.EventBus;

/**
 * Video view over the player engine: a surface in the middle of the frame, sized by the aspect
 * mode, and the player's state. Every change of play state is posted on the event bus as
 * "com.android.vid.playstate".
 */
public class ABVideoViewLLP extends FrameLayout implements MediaPlayerApi.OnPreparedListener,
        MediaPlayerApi.CompletionListener, MediaPlayerApi.OnErrorListener, MediaPlayerApi.OnVideoSizeChangedListener {

    /**
     * Posted as a bare string, so subscribers must read currentState themselves.
     */
    public static final String PLAY_STATE = "com.android.vid.playstate";

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states in which
     * calls go to the player.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * onError finishes this context when it is an Activity.
     */
    public final Context activityContext;
    /**
     * Null before openVideo and after release, suspend or stopPlayback.
     */
    public MediaPlayerApi mediaPlayer;
    public int currentState = STATE_IDLE;
    /**
     * Applied by onPrepared: start() during PREPARING sets only this, and playback begins once
     * preparation ends.
     */
    public int targetState = STATE_IDLE;
    public Uri uri;
    public Map<String, String> headers;
    public String videoPath;
    /**
     * Position in ms to seek to once prepared; 0 means none, so a seek to 0 asked before
     * preparation is not replayed.
     */
    public long seekWhenPrepared;
    /**
     * Zeroed on each open; while any size is 0 the surface takes its full given space.
     */
    public int videoWidth, videoHeight, videoSarNum, videoSarDen;
    public AspectRatio renderView;
    /**
     * 0 fits inside, 1 fills and overflows, 2 uses the native size if it fits, 3 stretches to the
     * view, 4 fits 16:9, 5 fits 4:3.
     */
    public int currentAspectRatio = 0;
    /**
     * Called inside onPrepared before the stored seek and start are replayed.
     */
    public MediaPlayerApi.OnPreparedListener playerListener;
    public MediaPlayerApi.CompletionListener playerCallback;
    public View snackBarAnchor;
    /** Whether start() should follow resume() in onStart: true at first, then what suspend() saw. */
    public boolean resumeOnStart = true;
    /**
     * Set while the surface exists; openVideo attaches it if present, otherwise surfaceCreated
     * attaches it later.
     */
    SurfaceHolder surfaceHolder;

    public ABVideoViewLLP(Context context) {
        super(context);
        activityContext = context;
        // The surface is both the child view and the AspectRatio target; WRAP_CONTENT with CENTER
        // lets its own onMeasure set the size and keeps it centred.
        RenderSurface surface = new RenderSurface(context);
        renderView = surface;
        addView(surface, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Clears headers and any stored seek so a new file starts from the beginning.
     */
    public void setVideoURI(Uri uri) {
        this.uri = uri;
        headers = null;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /** Opens uri in a new player; it starts once prepared if start() was asked for. */
    public void openVideo() {
        if (uri == null)
            return;
        // release(false) keeps targetState, so a start() asked earlier still applies to the new
        // player.
        release(false);
        try {
            mediaPlayer = new abMediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // Zeroed so the surface fills its space until the new size arrives.
            videoWidth = videoHeight = 0;
            mediaPlayer.setDataSource(getContext(), uri, headers);
            // With no surface yet, surfaceCreated sets the display later.
            if (surfaceHolder != null)
                mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            // Preparation ends in onPrepared or onError.
            currentState = STATE_PREPARING;
            postPlayState();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure takes the error path, which finishes the activity; mediaPlayer is
            // null here if its construction threw.
            onError(mediaPlayer, 1, 0);
        }
    }

    /**
     * True from PREPARED on, including PAUSED and PLAYBACK_COMPLETED.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            postPlayState();
        }
        // Set even when the player is not ready, so onPrepared starts playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a playing player is paused; while preparing this just records PAUSED, so onPrepared
        // will not start it.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            postPlayState();
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Outside playback the position is stored for onPrepared; inside it, a stored seek is cleared
     * so it is not replayed.
     */
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    /** Releases the player, keeping the position and whether it played, for resume(). */
    public void suspend() {
        // Read before release, since release makes isPlaying false.
        resumeOnStart = isPlaying();
        if (isInPlaybackState())
            seekWhenPrepared = mediaPlayer.getCurrentPosition();
        // targetState is kept, so after resume() onPrepared starts playback again if it had been
        // asked for, at the saved position.
        release(false);
    }

    /** Reopens the file after suspend(). */
    public void resume() {
        // Reopens only after a release: no player, a known uri, and no error.
        if (mediaPlayer == null && uri != null && currentState != STATE_ERROR)
            openVideo();
    }

    /**
     * Unlike release(false), this stops first and clears targetState, so a later reopen does not
     * start playing on its own.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            postPlayState();
        }
    }

    /**
     * With false, a pending start survives for the next open; nothing is posted when there is no
     * player.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState)
                targetState = STATE_IDLE;
            postPlayState();
        }
    }

    /** Steps to the next aspect mode (0 to 5, then 0 again) and returns it. */
    public int toggleAspectRatio() {
        // The surface stores the new mode in currentAspectRatio and relayouts; from 5 it wraps to
        // (5 + 1) % 6 = 0.
        renderView.setAspectRatio((currentAspectRatio + 1) % 6);
        // Already updated, because RenderSurface.setAspectRatio writes the field before returning.
        return currentAspectRatio;
    }

    /**
     * SAR is added only when both parts are positive and differ, e.g. 720, 576, 16, 15 gives "720
     * x 576 [SAR 16:15]".
     */
    public String formatResolution(int width, int height, int sarNum, int sarDen) {
        String resolution = String.format(Locale.US, "%d x %d", width, height);
        if (sarNum > 0 && sarDen > 0 && sarNum != sarDen)
            resolution += String.format(Locale.US, " [SAR %d:%d]", sarNum, sarDen);
        return resolution;
    }

    /** h:mm:ss, or mm:ss under an hour. */
    public String formatDuration(long millis) {
        // Truncated to whole seconds: 3725400 ms is 3725 s, giving 1:02:05; 65000 ms gives 01:05.
        long seconds = millis / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void postPlayState() {
        EventBus.getDefault().post(PLAY_STATE);
    }

    @Override
    public void onPrepared(MediaPlayerApi mp) {
        // Size and SAR are stored first so the relayout and playerListener see them; the seek runs
        // before start so playback begins at the stored position.
        currentState = STATE_PREPARED;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        videoSarNum = mp.getVideoSarNum();
        videoSarDen = mp.getVideoSarDen();
        ((View) renderView).requestLayout();
        if (playerListener != null)
            playerListener.onPrepared(mp);
        if (seekWhenPrepared != 0)
            seekTo(seekWhenPrepared);
        if (targetState == STATE_PLAYING)
            start();
        // When start() ran it has already posted PLAYING; this post follows it.
        postPlayState();
    }

    @Override
    public void onCompletion(MediaPlayerApi mp) {
        // targetState also becomes COMPLETED, so nothing restarts on its own.
        currentState = STATE_PLAYBACK_COMPLETED;
        targetState = STATE_PLAYBACK_COMPLETED;
        postPlayState();
        if (playerCallback != null)
            playerCallback.onCompletion(mp);
    }

    /** A file that cannot be played leaves nothing to show: the message is given and the screen closes. */
    @Override
    public boolean onError(MediaPlayerApi mp, int what, int extra) {
        // Both states become ERROR, which also stops resume() from reopening; the Toast uses the
        // application context because the activity is being finished.
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        postPlayState();
        Toast.makeText(getContext().getApplicationContext(), R.string.error_playing, Toast.LENGTH_LONG).show();
        if (activityContext instanceof Activity)
            ((Activity) activityContext).finish();
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayerApi mp, int width, int height, int sarNum, int sarDen) {
        // A mid-stream size change relayouts the surface with the new values.
        videoWidth = width;
        videoHeight = height;
        videoSarNum = sarNum;
        videoSarDen = sarDen;
        ((View) renderView).requestLayout();
    }

    /** The surface the player draws on, measured by the aspect mode. */
    class RenderSurface extends SurfaceView implements AspectRatio, SurfaceHolder.Callback {

        RenderSurface(Context context) {
            super(context);
            // The holder callbacks hand the surface to the player as it comes and goes.
            getHolder().addCallback(this);
        }

        @Override
        public void setAspectRatio(int aspectRatio) {
            // Writes the outer view's field, so toggleAspectRatio can return it at once.
            currentAspectRatio = aspectRatio;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example, mode 0: a 1920x1080 video (ratio 1.78) in a 1080x1920 view is wider than
            // the view (1.78 > 0.56), so height = 1080 / 1.78 ≈ 607 and the surface is 1080x607.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Without a known video or view size, or in mode 3, the surface takes the full given
            // size.
            if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0 || currentAspectRatio == 3) {
                setMeasuredDimension(width, height);
                return;
            }
            float ratio;
            switch (currentAspectRatio) {
                case 4:
                    ratio = 16f / 9f;
                    break;
                case 5:
                    ratio = 4f / 3f;
                    break;
                default:
                    // The shape is scaled by SAR: 720x576 with SAR 16:15 gives 1.25 × 16 / 15 ≈
                    // 1.33.
                    ratio = (float) videoWidth / videoHeight;
                    if (videoSarNum > 0 && videoSarDen > 0)
                        ratio = ratio * videoSarNum / videoSarDen;
            }
            // Mode 2 keeps native pixels only when both fit; otherwise it is fitted like mode 0.
            if (currentAspectRatio == 2 && videoWidth <= width && videoHeight <= height) {
                setMeasuredDimension(videoWidth, videoHeight);
                return;
            }
            // fit (and 16:9, 4:3, and original when larger than the screen) stays inside; fill covers
            boolean wider = ratio > (float) width / height;
            // For mode 1 the test is inverted: the wider video keeps the view's height and
            // overflows sideways, e.g. 1920x1080 in 1080x1920 becomes 3413x1920.
            if (wider == (currentAspectRatio != 1))
                height = (int) (width / ratio);
            else
                width = (int) (height * ratio);
            setMeasuredDimension(width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Kept so a player opened later gets it in openVideo.
            surfaceHolder = holder;
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is detached from the holder that is going away.
            surfaceHolder = null;
            if (mediaPlayer != null)
                mediaPlayer.setDisplay(null);
        }
    }
}
