/*
 * Full-screen video player activity that builds a playlist, either from the application's shared
 * list or from the launching intent, loads the current path into an ABVideoViewLLP and drives an
 * overlay of controls around it. Touch gestures are split by screen region: vertical swipes on the
 * right change stream volume (up to twice the maximum, shown as boost), vertical swipes on the
 * left change window brightness, horizontal swipes scrub, and double taps skip ten seconds or
 * toggle playback. One main-looper Handler carries all delayed UI work: hiding controls, redrawing
 * the seek bar once per second while playing, fading overlays and restoring the aspect ratio saved
 * per video and rotation. The seeking field records which gesture owns the current touch stream,
 * and pendingSeek with seekBase makes getPlaybackPosition report a seek target until the player
 * catches up. The player is stopped and released on a background thread in onDestroy.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import audio.converter.video.cutter.mp3.cutter.MyApplication;
import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.act.PermissionActivityWithEventBusLLP;
import audio.converter.video.cutter.mp3.cutter.model.IndexedTrack;
import audio.converter.video.cutter.mp3.cutter.objects.MediaWrapperLLP;
import audio.converter.video.cutter.mp3.cutter.player.dialogs.AudioTrackDismissListener;
import audio.converter.video.cutter.mp3.cutter.player.dialogs.AudioTrackSelectListener;
import audio.converter.video.cutter.mp3.cutter.player.info.MediaInfoCloseListener;
import audio.converter.video.cutter.mp3.cutter.player.render.AspectRatio;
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
import media.engine.core.common.shared.api.Track;
import media.engine.core.common.shared.misc.TrackInfo;
import media.engine.core.common.shared.misc.TrackMetadata;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class ActivityVideoPlaybackLLP extends PermissionActivityWithEventBusLLP implements View.OnClickListener, MediaPlayerApi.OnPreparedListener, MediaPlayerApi.CompletionListener {

	Boolean controlsLocked = false;
	/**
	 * Static, so the value persists across instances of this activity; only the night view click
	 * reads and flips it.
	 */
	private static boolean nightMode;
	/**
	 * Stream maximum read once in onCreate; volume swipes allow levels up to twice this value.
	 */
	private int maxVolume;
	private AudioManager audioManager;
	/**
	 * elapsedRealtime of the last seek accepted by seekDelta or by releasing the preview seek bar;
	 * both drop a seek that comes within 200 ms of this time.
	 */
	private long lastUpdateTime;

	private GestureDetector.SimpleOnGestureListener gestureListener;
	private GestureDetector gestureDetector;

	/**
	 * Paths or URI strings to play; currentIndex points into it and currentPath holds the entry at
	 * that index.
	 */
	private ArrayList<String> playlist;
	private int currentIndex;
	String currentPath;
	/**
	 * Set only by an ACTION_SEND intent in buildPlaylist; SDpermissionReq plays it when there is
	 * no currentPath.
	 */
	private Uri uri;

	private RepeatingImageButtonLLP rewindButton;
	private RepeatingImageButtonLLP forwardButton;

	public ABVideoViewLLP videoView;

	private View adCloseButton;
	private View adContainer;

	View progressOverlayHolder;
	View bottomShadow;
	View topShadow;
	View previewFrame;
	
	private Toolbar toolbar;
	private TextView trimLengthText;
	private TextView percentText;
	ImageView infoImage;
	TextView titleText;

	ImageView playButton;
	ImageView sizeButton;
	HorizontalScrollView expandableScroll;
	ImageView muteButton;
	ImageView rotateButton;
	TextView infoText;
	TextView infoText2;
	TextView timeText;
	private View playerRoot;
	TextView forwardTapText;
	TextView backwardTapText;
	View lastFocusedView;
	View nightView;
	View infoOverlay;
	View infoOverlay2;
	private ImageView forwardIcon;
	private ImageView rewindIcon;
	private ImageView infoPlayIcon;
	boolean controlsVisible;

	PreviewSeekBar seekBar;
	private TextView prevSeekText;


	/**
	 * Orientation preference code: 99, 101 and 102 map to sensor modes in orientationFor, and any
	 * other value locks the orientation the screen has at that moment.
	 */
	int screenOrientation;

	/**
	 * Shorter screen side in pixels, computed on the first touch; vertical swipe distances are
	 * divided by it, so a swipe is measured as a fraction of the screen.
	 */
	int screenSize;

	/**
	 * Holds the value of playing from just before the audio track dialog pauses playback.
	 */
	public boolean wasPlayingBeforeTrackMenu;

	/**
	 * Running totals in ms of quick successive skips, shown in the tap labels; EVENT_REWINDFF_TEXT
	 * resets both 500 ms after the last tap.
	 */
	int forwardSkipTotal = 0, rewindSkipTotal = 0;
	/**
	 * Target accumulated by seekDelta; 0 means the next skip starts from the player's current
	 * position.
	 */
	long seekOffset = 0;
	/**
	 * Milliseconds before the controls hide; -1 keeps them shown, and 0 lets showControls choose
	 * from the play state.
	 */
	int hideDelay=0;
	int volumeBeforeMute = 0;
	/**
	 * Volume level a swipe is stepping through; it starts at the current stream volume and can
	 * reach 2 * maxVolume.
	 */
	private int volumeSteps;
	private int scaleMode;
	/**
	 * Stream volume captured at ACTION_DOWN (and on unmute); setVolumeMuted restores it after a
	 * scrub swipe.
	 */
	private float savedVolume;
	/**
	 * True only while a horizontal scrub has silenced the stream, so the restore in setVolumeMuted
	 * does not undo a mute made with the button.
	 */
	private boolean mutedBySwipe = false;
	/**
	 * While true, the first brightness swipe seeds the window brightness from the system setting
	 * before adjusting it.
	 */
	private boolean brightnessUnset = true;
	boolean playing = true;
	boolean muted = false;
	boolean exiting = false;
	/**
	 * -1 in both coordinates means no touch is being tracked, and onTouchEvent then treats both
	 * diffs as 0.
	 */
	float touchStartY = -1;
	float touchStartX = -1;
	/**
	 * Fraction of screenSize a vertical move must cover to count as a step: 0.05 for the first
	 * step of a gesture, 0.01 after.
	 */
	double swipeThreshold;
	/**
	 * Playback position at ACTION_DOWN; scrub swipes are measured from it, not from the moving
	 * player position.
	 */
	long positionAtTouch;
	/**
	 * Set when a second finger lands; move handling and single-tap toggling are skipped until
	 * ACTION_UP clears it.
	 */
	boolean multiTouch = false;
	/**
	 * Seek target, or -1 when none; getPlaybackPosition reports it until playback moves past it.
	 */
	private long pendingSeek = -1;
	/**
	 * Player position when the pending seek was issued, used to tell forward seeks from backward
	 * ones; -1 when none.
	 */
	private long seekBase = -1;
	private float lastSeekPosition=-1;
	/**
	 * False between loading a new URI and onPrepared; EVENT_REDRAW_SEEKBAR reads the player only
	 * while it is true.
	 */
	private boolean playerReady=false;
	
	private SharedPreferences defaultPrefs;
	/**
	 * Private store for aspect ratios, keyed by path plus "video_ratio" plus the display rotation.
	 */
	private SharedPreferences localPrefs;

	/**
	 * EasyPermissions calls this method again once the permissions for request code 123 are
	 * granted, so it is both the first load and the retry after the prompt. It loads currentPath
	 * into the video view, falls back to the shared uri, and finishes the activity when it has
	 * neither.
	 */
	@AfterPermissionGranted(123)
	private void SDpermissionReq() {
		if (hasStoragePermission()) {
			if(currentPath!=null){
				if(videoView!=null){
					// Cleared so the seek bar redraw stops reading the old player until onPrepared
					// sets it again.
					playerReady=false;
					// videoPath is assigned before the URI because the media info dialog reads the
					// file size, date and location from it.
					videoView.videoPath=currentPath;
					videoView.setVideoURI(Uri.parse(currentPath));
					try {
						// A failure in deriving the title is only logged, so playback still
						// starts.
						String title = AppUtils.getFileTitle(currentPath);
						titleText.setText(title);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}else{
				if (uri != null){
					videoView.setVideoURI(uri);
				} else{
					finish();
				}
			}
		}else {
			requestStoragePermission();
		}
	}

	/**
	 * Set on ACTION_DOWN within 24dp of the top; it blocks brightness and volume swipes until
	 * ACTION_UP clears it.
	 */
	private boolean topEdgeSwipe = false;
	/**
	 * Set on ACTION_DOWN near the bottom or the left and right edges; it blocks volume, brightness
	 * and scrub swipes until ACTION_UP.
	 */
	private boolean sideEdgeSwipe = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.mute_button:
				if (!muted) {
					// The volume is stored before it is set to 0 so unmute can restore it; unmute
					// also copies it into savedVolume, so a later scrub restores the same level.
					volumeBeforeMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					muted = true;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					muteButton.setColorFilter(getResources().getColor(R.color.card_icon_color));
				} else {
					savedVolume = volumeBeforeMute;
					muted = false;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeMute, 0);
					muteButton.setColorFilter(getResources().getColor(R.color.white));
				}
				break;
			case R.id.player_overlay_size:
				if(videoView!=null){
					if (scaleMode < 6)
						scaleMode++;
					else
						scaleMode = 0;
					// toggleAspectRatio returns the new mode; modes 0 to 5 show a label, and any
					// value is still saved below.
					int ratio = videoView.toggleAspectRatio();
					switch (ratio) {
						case 0:
							showInfo(R.string.fit, 1000);
							break;
						case 1:
							showInfo(R.string.fill, 1000);
							break;
						case 2:
							showInfo(R.string.original, 1000);
							break;
						case 3:
							showInfo(R.string.stretch, 1000);
							break;
						case 4:
							showInfoText("16:9", 1000);
							break;
						case 5:
							showInfoText("4:3", 1000);
							break;

					}
					SharedPreferences.Editor editor = localPrefs.edit();
					// The key holds the rotation, so one file keeps separate ratios for portrait
					// and landscape; EVENT_SETUP_UI builds the same key, for example currentPath +
					// "video_ratio" + 1 for ROTATION_90.
					editor.putInt(currentPath + "video_ratio" + getDisplayRotation(), ratio);
					editor.apply();
					// Passing 0 restarts the hide timer with the current delay.
					showControls(0);
				}
				break;

			case R.id.screen_rotate:
				int rotation = getDisplayRotation();
				rotation = getDisplayRotation();
				// ROTATION_0 requests sensor landscape and 90 or 270 requests portrait;
				// ROTATION_180 matches neither branch and leaves the request unchanged.
				if (rotation == Surface.ROTATION_0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;

			case R.id.player_overlay_play:
				togglePlayPause();
				break;

			case R.id.night_view:
				if(nightMode) {
					nightMode = false;
					nightView.setBackgroundResource(0);
					showInfo(R.string.night_mode_off, 1000);
				} else{
					nightMode = true;
					// The night view is laid over the video, and its translucent background
					// darkens it until the next click removes the background.
					nightView.setBackgroundColor(AppUtils.getColor(this, R.color.transparent_black));
					showInfo(R.string.night_mode_on, 1000);
				}
				break;
				
			case R.id.lock:
				controlsLocked = !controlsLocked;
				showControls(4000);
				break;
				
			case R.id.img_ad_close:
				// refreshState has an empty body, so this click does nothing.
				refreshState();
				break;

			case R.id.img_ff_bwd:
				// A tap on a seek button goes through seekByTap, so it shares the running total
				// and fading label with double taps.
				seekByTap(this, false);
				break;

			case R.id.img_ff_fwd:
				seekByTap(this, true);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The seek buttons are re-evaluated because the islandscape resource can change with the
		// new configuration.
		super.onConfigurationChanged(newConfig);
		updateSeekButtons();
		if (uiHandler != null) {
			uiHandler.removeMessages(EVENT_SETUP_UI);
			// The ratio is reapplied 500 ms later because its key depends on the display rotation,
			// which has just changed.
			uiHandler.sendEmptyMessageDelayed(EVENT_SETUP_UI, 500);
		}
	}
	
	private void updateSeekButtons() {
		File appDir = AppDirs.rootDir;
		// The buttons are visible only when the resource qualifier for the current configuration
		// reports landscape.
		boolean landscape = getResources().getBoolean(R.bool.islandscape);
		if (landscape) {
			rewindButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		} else {
			rewindButton.setVisibility(View.GONE);
			forwardButton.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setFullscreen(boolean fullscreen) {

		if (!fullscreen) {
			toolbar.setVisibility(View.VISIBLE);
		} else {
			toolbar.setVisibility(View.INVISIBLE);
		}
		// Outside fullscreen only the layout flag is used, so the navigation bar stays visible.
		int navigationFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		int visibility;
		if (!fullscreen) {
			toolbar.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			SystemUi.checkImmersiveMode();
			navigationFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;
			visibility = View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (SystemUi.immersiveSupported) {
			visibility |= navigationFlags;
		}

		getWindow().getDecorView().setSystemUiVisibility(visibility);
	}

	/**
	 * Used only by scrub swipes. Passing true silences the stream unless the mute button is
	 * already on; passing false restores savedVolume only if this method did the silencing.
	 * Exceptions from AudioManager are logged and ignored.
	 */
	private void setVolumeMuted(boolean m) {
		try {
			if (m) {
				if (!muted) {
					mutedBySwipe = true;

					if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}
				}
			} else {
				if (mutedBySwipe) {
					mutedBySwipe = false;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) savedVolume, 0);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * diff is the horizontal distance in cm, and commit decides whether the player seeks or only
	 * the seek bar and label move. Example: diff = 2 gives (2/8)^4 * 600000 + 1000 = 3343.75, cast
	 * to a 3343 ms skip; diff = 4 gives 38500 ms; diff = -2 gives -3343.
	 */
	private void seekBySwipe(long time, float diff, boolean commit) {
		if (videoView.mediaPlayer == null) return;
		if (Math.abs(diff) < 1) return;
		// A volume or brightness swipe that has begun keeps the gesture, so the scrub is ignored
		// until the finger lifts.
		if (seeking != SWIPE_SEEK && seeking != NO_SEEK) return;// don't continue if seek started by another action is in progress
		if (controlsVisible)
			showControls(0);

		seeking = SWIPE_SEEK;
		long duration = videoView.mediaPlayer.getDuration();

		// The jump grows with the fourth power of the swipe distance.
		double c = Math.signum(diff);
		// Multiplying by signum keeps the direction, because the fourth power is always positive;
		// the int cast truncates toward zero in both directions.
		int skip = (int) ((Math.pow(diff / 8.0f, 4.0) * 600000.0 + 1000.0) * c);

		// The skip is clamped so the target stays in [0, duration]; example: time 100000, duration
		// 102000, skip 3343 becomes 2000.
		if (skip > 0 && skip + time > duration)
			skip = (int) (duration - time);
		if (skip < 0 && skip + time < 0)
			skip = (int) -time;

		long position = time + skip;

		MediaPlayerApi player = videoView.mediaPlayer;
		if (player != null) {
			// The seek bar moves on every move event; EVENT_REDRAW_SEEKBAR leaves progress alone
			// while seeking is SWIPE_SEEK, so this preview is not overwritten.
			seekBar.setMax((int) player.getDuration());
			seekBar.setProgress((int) position);
		}

		if (duration > 0) {
			// Move events pass commit = false and only show the target; ACTION_UP passes true and
			// performs the seek.
			if (commit) {
				seekTo(position, duration);
			}
			String exactPosition = String.format("%s ", AppUtils.formatTime(position));
			String relativePosition = String.format("[%s%s]", (skip >= 0 ? "+" : ""), AppUtils.formatTime(skip));
			showSeekInfo(exactPosition, relativePosition, 500);
		}
	}

	/**
	 * Static and given the activity explicitly; it is used by double taps and the seek buttons.
	 * Each call adds 10000 ms to the running total, so three quick taps show a total of 30000 ms
	 * and seek 30 s, provided seekDelta accepts each call.
	 */
	public static void seekByTap(ActivityVideoPlaybackLLP activity, boolean forward){

		if(forward){
			activity.forwardSkipTotal = activity.forwardSkipTotal + 10000;
			activity.forwardTapText.setText("[+" + AppUtils.formatTime(activity.forwardSkipTotal) + "]");
			activity.seekDelta(10000);
		}else{
			activity.rewindSkipTotal = activity.rewindSkipTotal + 10000;
			activity.backwardTapText.setText("[-" + AppUtils.formatTime(activity.rewindSkipTotal) + "]");
			activity.seekDelta(-10000);
		}

		View icon = forward ? activity.forwardIcon : activity.rewindIcon;
		if (icon != null){
			icon.setVisibility(View.VISIBLE);
		}

		View tapText = forward ? activity.forwardTapText : activity.backwardTapText;
		if(tapText != null){
			tapText.setVisibility(View.VISIBLE);
		}

		// The icon timer is restarted on every tap, so it fades 100 ms after the last tap rather
		// than the first.
		activity.uiHandler.removeMessages(EVENT_FADE_REWINDFF_ICON);
		activity.uiHandler.sendMessageDelayed(activity.uiHandler.obtainMessage(EVENT_FADE_REWINDFF_ICON), 100);

		// The label fades, and the totals reset, 500 ms after the last tap; a tap within that
		// window extends the running total.
		activity.uiHandler.removeMessages(EVENT_REWINDFF_TEXT);
		activity.uiHandler.sendMessageDelayed(activity.uiHandler.obtainMessage(EVENT_REWINDFF_TEXT), 500);
	}

	/**
	 * what codes for uiHandler; each value is distinct, so removeMessages on one code never
	 * cancels another.
	 */
	final static int EVENT_HIDE_CONTROLS = 1;
	final static int EVENT_REDRAW_SEEKBAR = 2;
	final static int EVENT_PREPARED = 56;
	final static int EVENT_SETUP_UI = 57;
	final static int EVENT_UPDATE_PLAYSTATE = 58;
	final static int EVENT_UPDATE_PANEL = 59;

	final static int EVENT_FADE_REWINDFF_ICON = 64;
	final static int EVENT_REWINDFF_TEXT = 65;

	final static int SHOW_INFO = 3;
	final static int EVENT_SHOWVOL = 33;

	/**
	 * Values of seeking, naming which gesture owns the current touch stream; NO_SEEK means none
	 * yet.
	 */
	final int NO_SEEK = 0;
	final int VOLUME_SWIPE = 1;
	final int SWIPE_SEEK = 3;
	final int BRIGHTNESS_SWIPE = 2;

	/**
	 * Handles the delayed UI events.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Messages that arrive after finish() are dropped, so no handler case touches views of
			// a closing activity.
			if(isFinishing()) {
				return true;
			}

			switch (msg.what)
			{
				case EVENT_SETUP_UI:
				{
					if (!isFinishing() && videoView != null && localPrefs != null) {
						// Restore the aspect ratio saved for this video and rotation.
						String key = currentPath + "video_ratio" + getDisplayRotation();
						// Without a saved value, the view's current ratio is used when it has a
						// render view and a known ratio, otherwise mode 0; a saved value always
						// wins.
						int defaultRatio = 0;
						if (videoView.renderView != null && videoView.currentAspectRatio != -1) {
							defaultRatio = videoView.currentAspectRatio;
						}
						int ratio = localPrefs.getInt(key, defaultRatio);
						AspectRatio renderView = videoView.renderView;
						// A ratio of -1 is never applied.
						if (renderView != null && ratio != -1) {
							renderView.setAspectRatio(ratio);
						}
					}
					break;
				}
				case EVENT_UPDATE_PLAYSTATE:{
					syncPlayIcon(ActivityVideoPlaybackLLP.this);
					break;
				}
				case EVENT_UPDATE_PANEL:{
					// Posted 300 ms after a PLAY_STATE event, so a burst of events gives one
					// update; the controls are re-shown, and their timer restarted, only if
					// already visible.
					syncPlayIcon(ActivityVideoPlaybackLLP.this);
					if(!isFinishing() && controlsVisible) {
						showControls(0);
					}
					syncPlayIcon(ActivityVideoPlaybackLLP.this);
					break;
				}
				case EVENT_REDRAW_SEEKBAR:{
					int pos;
					// The redraw reads the player only after onPrepared and outside the idle
					// state; otherwise pos is 0 just to schedule the next tick.
					if (playerReady && videoView.mediaPlayer != null && videoView.currentState != ABVideoViewLLP.STATE_IDLE){
						pos = (int) getPlaybackPosition();
						int dur = (int) videoView.mediaPlayer.getDuration();
						
						seekBar.setMax(dur);
						// While a scrub or a preview drag is moving the thumb, only the max and
						// the time labels are refreshed.
						if (seeking != SWIPE_SEEK && !previewSeeking) {
							seekBar.setProgress(pos);
						}
						
						if (pos >= 0){
							timeText.setText(AppUtils.formatTime(pos));
						}
						
						if (dur >= 0){
							trimLengthText.setText(AppUtils.formatTime(dur));
						}
					} else {
						pos = 0;
					}
					
					// The next tick aligns to the next whole second of playback: pos 12340 gives a
					// delay of 1000 - 340 = 660 ms. The chain stops while paused, scrubbing or
					// previewing; showControls restarts it, and hideControls cancels it.
					if (seeking != SWIPE_SEEK && !previewSeeking && playing){
						msg = uiHandler.obtainMessage(EVENT_REDRAW_SEEKBAR);
						uiHandler.sendMessageDelayed(msg, 1000 - (pos % 1000));
					}
				}
				break;

				case EVENT_HIDE_CONTROLS: {
					hideControls(false);
					break;
				}
				case EVENT_SHOWVOL:
				{
					// Fades the overlay used by volume and brightness swipes; it runs 1000 ms
					// after the last swipe step.
					if (infoOverlay2 != null && infoOverlay2.getVisibility() == View.VISIBLE) {
						infoOverlay2.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						if (infoOverlay2 != null)
							infoOverlay2.setVisibility(View.INVISIBLE);
					}
					if (percentText.getVisibility() == View.VISIBLE) {
						percentText.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						percentText.setVisibility(View.INVISIBLE);
					}

					break;
				}
				case SHOW_INFO:{
					// Fades both info lines and their overlay once the duration given to showInfo,
					// showInfoText or showSeekInfo has passed.
					if (infoOverlay != null && infoOverlay.getVisibility() == View.VISIBLE) {
						infoOverlay.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						if (infoOverlay != null)
							infoOverlay.setVisibility(View.INVISIBLE);
					}
					if (infoText.getVisibility() == View.VISIBLE) {
						infoText.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						infoText.setVisibility(View.INVISIBLE);
					}

					if (infoText2.getVisibility() == View.VISIBLE) {
						infoText2.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						infoText2.setVisibility(View.INVISIBLE);
					}
					break;
				}
				case EVENT_REWINDFF_TEXT:
				{
					// With the totals and seekOffset at 0, the next tap starts a fresh 10 s total
					// from the player's current position.
					forwardSkipTotal = 0;
					rewindSkipTotal = 0;
					seekOffset = 0;

					if (forwardTapText.getVisibility() == View.VISIBLE) {
						forwardTapText.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						if (forwardTapText != null)
							forwardTapText.setVisibility(View.INVISIBLE);
					}
					if (backwardTapText.getVisibility() == View.VISIBLE) {
						backwardTapText.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						if (backwardTapText != null)
							backwardTapText.setVisibility(View.INVISIBLE);
					}
					break;
				}
				case EVENT_FADE_REWINDFF_ICON:
				{
					// Each icon is faded only if visible, so a stale message after the icons are
					// gone does nothing.
					if (forwardIcon != null && forwardIcon.getVisibility() == View.VISIBLE) {
						forwardIcon.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						if (forwardIcon != null)
							forwardIcon.setVisibility(View.INVISIBLE);
					}

					if (rewindIcon != null && rewindIcon.getVisibility() == View.VISIBLE) {
						rewindIcon.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						if (rewindIcon != null)
							rewindIcon.setVisibility(View.INVISIBLE);
					}

					if (infoPlayIcon != null && infoPlayIcon.getVisibility() == View.VISIBLE) {
						infoPlayIcon.startAnimation(AnimationUtils.loadAnimation(ActivityVideoPlaybackLLP.this, android.R.anim.fade_out));
						if (infoPlayIcon != null)
							infoPlayIcon.setVisibility(View.INVISIBLE);
					}

					break;
				}
			}

			return true;
		}
	});
	
	/**
	 * Static and given the activity; it re-reads isPlaying, keeps the screen on only while
	 * playing, and shows the pause icon while playing and the play icon otherwise. Exceptions from
	 * the view are logged.
	 */
	public static void syncPlayIcon(ActivityVideoPlaybackLLP activity) {
		if(!activity.isFinishing() && activity.videoView != null){
			
			activity.playing = activity.videoView.isPlaying();
			try {
				if (activity.playing = activity.videoView.isPlaying()) {
					activity.playerRoot.setKeepScreenOn(true);
					activity.playButton.setImageResource(R.drawable.ico_pause);
				} else {
					activity.playerRoot.setKeepScreenOn(false);
					activity.playButton.setImageResource(R.drawable.ico_play);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Listens to messages from the seek bar.
	 */
	final PreviewView.OnPreviewChangeListener seekBarListener = new PreviewView.OnPreviewChangeListener() {
		// Tracks whether the preview frame is showing, so its visibility is set once per drag, not
		// on each start callback.
		boolean overlayShown=false;
		@Override
		public void onStartPreview(PreviewView previewView) {
			// A drag that starts during a scrub swipe is ignored. showControls(-1) keeps the
			// controls up for the whole drag, and the start position is kept for the relative
			// label.
			if (videoView.mediaPlayer == null) return;

			if (seeking == SWIPE_SEEK) return;
			previewSeeking = true;
			showControls(-1);
			seekStartPosition = videoView.mediaPlayer.getCurrentPosition();
			if(!overlayShown){
				previewFrame.setVisibility(View.VISIBLE);
				overlayShown=true;
			}
		}

		@Override
		public void onPreview(PreviewView previewView, int progress, boolean fromUser) {

			if (videoView.mediaPlayer == null) return;

			int max = seekBar.getMax();
			long dur = videoView.mediaPlayer.getDuration();

			if (seeking == SWIPE_SEEK) return;
			if (isFinishing()) {
				return;
			}
			// Only user drags update the labels: for a drag from 60000 to 75000 the relative part
			// is +15000 ms, shown both in the overlay and in the preview text.
			if(fromUser && previewSeeking) {
				if (videoView.mediaPlayer != null) {
					long exactPosition = progress;
					long relativePosition = exactPosition - seekStartPosition;
					String exactPositionString = String.format("%s ", AppUtils.formatTime(exactPosition));
					String relativePositionString = String.format("[%s%s]",(relativePosition>=0 ? "+" : ""), AppUtils.formatTime(relativePosition));
					showSeekInfo(exactPositionString, relativePositionString, 500);
					prevSeekText.setText(exactPositionString + relativePositionString);
				}
			}
		}

		@Override
		public void onStopPreview(PreviewView previewView) {
			if (seeking == SWIPE_SEEK) return;
			previewSeeking = false;
			hideDelay = 0;
			// With hideDelay reset to 0, showControls picks 4000 ms if playing, or -1 to stay up
			// while paused.
			showControls(0);

			long progress = previewView.getProgress();
			if (videoView.mediaPlayer != null) {
				long now = SystemClock.elapsedRealtime();
				// The seek is applied only on release and is dropped if another seek was accepted
				// within the last 200 ms; this time stamp is shared with seekDelta.
				if (now - lastUpdateTime > 200) {
					lastUpdateTime = now;
					seekTo(progress, videoView.mediaPlayer.getDuration());
				}
			}
			previewFrame.setVisibility(View.INVISIBLE);
			overlayShown=false;
		}
	};

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String evt) {

		if(isFinishing()){
			return;
		}

		if (evt != null){
			switch (evt){
				case "filedel":
					try {
						playlist.remove(currentIndex);
						if(playlist.size()<1)
							finish();
						else {
							currentIndex--;
							finish();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				case ABVideoViewLLP.PLAY_STATE:{
					if (uiHandler != null) {
						uiHandler.removeMessages(EVENT_UPDATE_PANEL);
						uiHandler.sendMessageDelayed(uiHandler.obtainMessage(EVENT_UPDATE_PANEL), 300);
					}
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_player_llp, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
			// Pauses first if playing, then lists only the audio tracks, each paired with its
			// index in the player's full track array. Example: tracks [video, audio, audio] give
			// indexes 1 and 2; if the player reports track 2 selected, the dialog checks its
			// second item.
			case R.id.video_menu_audio_track:
				try{
					wasPlayingBeforeTrackMenu = playing;
					if(wasPlayingBeforeTrackMenu)
						pausePlayback(false);

					Track[] tracks = null;
					if (videoView != null && videoView.mediaPlayer != null) {
						tracks = videoView.mediaPlayer.getTrackInfo();
					}

					ArrayList<IndexedTrack> indexedTracks = new ArrayList<>();
					if (tracks != null){
						int index = 0;
						for (Track track : tracks){
							// 2 is the audio track type
							if (((TrackInfo)track).trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO){
								indexedTracks.add(new IndexedTrack(index, track));
							}
							index++;
						}
					}
					// -1 remains when the player cannot be unwrapped, and an index of -1 opens the
					// dialog with no item checked.
					int mAudioTrackIndex = -1;
					if (videoView != null){
						abMediaPlayer player = AppUtils.unwrapPlayer(videoView.mediaPlayer);
						if (null != player) {
							mAudioTrackIndex = player.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
						}
					}

					String[] sel = new String[indexedTracks.size()];
					int selectedIndex = -1;
					int realIndex = 0;
					for (IndexedTrack track : indexedTracks){
						if(track.index == mAudioTrackIndex)
							selectedIndex = realIndex;
						sel[realIndex] = ((TrackInfo)track.track).getLanguage();
						realIndex++;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					Dialog dialog = builder
							.setTitle(R.string.track_audio)
							.setSingleChoiceItems(sel, selectedIndex,
									new AudioTrackSelectListener(ActivityVideoPlaybackLLP.this, indexedTracks))
							.setOnDismissListener(new AudioTrackDismissListener(ActivityVideoPlaybackLLP.this))
							.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.setOwnerActivity(this);
					dialog.show();
				} catch (Exception e){
					e.printStackTrace();
				}
				
			break;
				
			// The current path is handed to AppUtils.deleteFiles; a bad index throws and is only
			// logged.
			case R.id.action_delete:
				try {
					ArrayList<String> dellist = new ArrayList<String>();
					dellist.add(playlist.get(currentIndex));
					AppUtils.deleteFiles(this, dellist);
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.action_share:
				try{
					ArrayList<MediaWrapperLLP> paths = new ArrayList<>();
					paths.add(new MediaWrapperLLP(playlist.get(currentIndex)));
					FileUtils.shareMedia(this, paths);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			// Builds a text block: resolution, duration and location, then size and modification
			// date when videoPath is an existing file, then one entry per stream with its index,
			// type, language and, for video or audio, codec details from TrackMetadata.
			case R.id.action_show_info:
				if (videoView != null) {
					try {
						if (videoView.mediaPlayer == null)
							break;
						StringBuilder info = new StringBuilder();
						info.append(videoView.getContext().getString(R.string.resolu) + " : "
								+ videoView.formatResolution(videoView.videoWidth, videoView.videoHeight, videoView.videoSarNum, videoView.videoSarDen));
						info.append(System.getProperty("line.separator"));
						info.append(System.getProperty("line.separator"));
						info.append(videoView.getContext().getString(R.string.duration) + " : "
								+ videoView.formatDuration(videoView.mediaPlayer.getDuration()));
						info.append(System.getProperty("line.separator"));
						info.append(System.getProperty("line.separator"));
						info.append(videoView.getContext().getString(R.string.location) + " : " + videoView.videoPath);
						info.append(System.getProperty("line.separator"));
						info.append(System.getProperty("line.separator"));

						String sizeText = null;
						File videoFile;
						if (videoView.videoPath != null && (videoFile = new File(videoView.videoPath)).exists()) {
							sizeText = AppUtils.formatFileSize(videoFile.length());
						}
						if (sizeText != null) {
							info.append(videoView.getContext().getString(R.string.size) + " : " + sizeText);
							info.append(System.getProperty("line.separator"));
							info.append(System.getProperty("line.separator"));
						}

						String dateText = null;
						if (videoView.videoPath != null) {
							File dateFile = new File(videoView.videoPath);
							if (dateFile.exists()) {
								Date date = new Date(dateFile.lastModified());
								// A fixed English locale keeps the month abbreviation independent
								// of the device language.
								dateText = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH).format(date);
							}
						}
						if (dateText != null) {
							info.append(videoView.getContext().getString(R.string.dateo) + " : " + dateText);
							info.append(System.getProperty("line.separator"));
						}

						Track[] streams = videoView.mediaPlayer.getTrackInfo();
						if (streams != null) {
							// Starting at -1 and incrementing first numbers the streams from 0.
							int streamIndex = -1;
							for (Track stream : streams) {
								streamIndex++;
								info.append(System.getProperty("line.separator"));
								info.append(System.getProperty("line.separator"));
								int type = ((TrackInfo) stream).trackType;
								try {
									info.append(videoView.getContext().getString(R.string.mi_stream_fmt1, streamIndex));
								} catch (Exception e) {
									e.printStackTrace();
								}
								info.append(" ");
								Context context = videoView.getContext();
								// 1 video, 2 audio, 5 metadata
								info.append(type != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO
										? type != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
										? type != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA
										? context.getString(R.string.unknown)
										: context.getString(R.string.metadata)
										: context.getString(R.string.audio)
										: context.getString(R.string.video));
								info.append(", ");
								String language = ((TrackInfo) stream).getLanguage();
								if (TextUtils.isEmpty(language)) {
									// An empty or null language is shown as "und".
									language = "und";
								}
								info.append(language);
								info.append(", ");
								TrackMetadata metadata = new TrackMetadata(((TrackInfo) stream).streamMeta);
								if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
									info.append(metadata.getString("codec-long-name-ui"));
									info.append(", ");
									info.append(metadata.getString("resolution-ui"));
									info.append(", ");
									info.append(metadata.getString("frame-rate-ui"));
								} else if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
									info.append(metadata.getString("codec-long-name-ui"));
									info.append(", ");
									info.append(metadata.getString("sample-rate-ui"));
									info.append(", ");
									info.append(metadata.getString("channel-ui"));
									info.append(", ");
									info.append(metadata.getString("bit-rate-ui"));
								}
							}
						}
						AlertDialog.Builder infoBuilder = new AlertDialog.Builder(videoView.activityContext);
						infoBuilder.setTitle(R.string.media_information);
						infoBuilder.setMessage(info);
						infoBuilder.setNegativeButton(R.string.close, new MediaInfoCloseListener(videoView));
						AlertDialog infoDialog = infoBuilder.create();
						infoDialog.show();
						// The button tint is applied after show(), once the dialog's buttons
						// exist.
						infoDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
								.setTextColor(videoView.activityContext.getResources().getColor(R.color.card_icon_color));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case android.R.id.home:
				exitPlayer();
				break;

		}
		// Every item, including handled ones, still passes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videoplayer_llp);

		playerRoot = findViewById(R.id.player_root);

		currentIndex = -1;

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		localPrefs = getSharedPreferences("localpref",MODE_PRIVATE);
		// The default "99" maps to the full sensor orientation in orientationFor.
		screenOrientation = Integer.valueOf(defaultPrefs.getString("screen_orientation", "99"));
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Volume swipes step from the current stream volume, not from 0.
		volumeSteps = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		TableLayout table = (TableLayout) findViewById(R.id.dev_view);
		LinearLayout expandableHolder = (LinearLayout) findViewById(R.id.expandable_holder);
		expandableScroll= (HorizontalScrollView) findViewById(R.id.expandable_scrollview);
		// Dragging the scroller cancels the pending hide and lifting restarts a 4 s timer;
		// returning false lets the scroll view still handle the touch.
		expandableScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					case MotionEvent.ACTION_UP:
						showControls(4000);
						break;

					case MotionEvent.ACTION_MOVE:
						uiHandler.removeMessages(EVENT_HIDE_CONTROLS);
						break;
				}
				return false;
			}
		});

		try {
			Bundle xtras = getIntent().getExtras();
			if (xtras != null) {
				// The application's shared list is cloned and then cleared and dropped, so it
				// feeds only this launch.
				playlist = MyApplication.instance.playlist;
				if (playlist != null) {
					playlist = (ArrayList<String>) playlist.clone();
					MyApplication myApplication = MyApplication.instance;
					if (myApplication.playlist != null) {
						myApplication.playlist.clear();
						myApplication.playlist = null;
					}
				}
				// An out-of-range "currentpos" makes playlist.get throw, and the catch below falls
				// back to index 0.
				currentIndex = xtras.getInt("currentpos", 0);
			}
			if (playlist != null) {
				try {
					currentPath = playlist.get(currentIndex);
				} catch (Exception e) {
					currentIndex = 0;
					currentPath = playlist.get(0);
					e.printStackTrace();
				}
			}else {
				// With no shared list the intent decides; buildPlaylist also sets currentIndex,
				// which the get below uses.
				playlist = buildPlaylist();
				if (playlist != null && playlist.size() > 0)
					currentPath = playlist.get(currentIndex);
			}
		} catch(Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		try {
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}catch (Exception e){
			e.printStackTrace();
		}

		// The player's native libraries are loaded before the video view is created;
		// native_profileBegin is paired with native_profileEnd in onDestroy.
		abMediaPlayer.loadLibraries(null);
		abMediaPlayer.native_profileBegin("liberyalp.so");

		adContainer = findViewById(R.id.ad_container);
		adCloseButton = findViewById(R.id.img_ad_close);
		adCloseButton.setOnClickListener(this);
		progressOverlayInit();


		backwardTapText = (TextView) findViewById(R.id.backwardDoubleTapTextView);
		forwardTapText = (TextView) findViewById(R.id.forwardDoubleTapTextView);

		forwardIcon = (ImageView) findViewById(R.id.f_forward);
		rewindIcon = (ImageView) findViewById(R.id.f_rewind);
		infoPlayIcon = (ImageView)findViewById(R.id.info_play);

		videoView = new ABVideoViewLLP(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoView.setLayoutParams(params);

		FrameLayout layout = (FrameLayout) findViewById(R.id.player_surface_frame);
		// The video view replaces whatever children the surface frame had and fills it.
		layout.removeAllViews();
		layout.addView(videoView);
		// This activity receives the player's prepared and completion callbacks through these
		// fields.
		videoView.playerListener = this;
		videoView.playerCallback = this;
		videoView.snackBarAnchor = findViewById(R.id.placeSnackBar);

		LinearLayout adParent = (LinearLayout) findViewById(R.id.linearlayout_ad);
		
		topShadow = findViewById(R.id.top_shadow);
		bottomShadow = findViewById(R.id.bottom_shadow);
		infoOverlay2 = findViewById(R.id.player_overlay_info2);
		infoOverlay = findViewById(R.id.player_overlay_info);
		rewindButton = (RepeatingImageButtonLLP) findViewById(R.id.img_ff_bwd);
		forwardButton = (RepeatingImageButtonLLP) findViewById(R.id.img_ff_fwd);
		rewindButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		// updateSeekButtons needs both seek buttons, so it runs only after they are assigned.
		updateSeekButtons();
		nightView = findViewById(R.id.night_view);

		infoImage = (ImageView) findViewById(R.id.infoimg);
		infoText = (TextView) findViewById(R.id.player_overlay_textinfo);
		infoText2 = (TextView) findViewById(R.id.player_overlay_textinfo2);

		percentText = (TextView) findViewById(R.id.percent_text);

		seekBar = (PreviewSeekBar) findViewById(R.id.previewSeekBar);
		playButton = (ImageView) findViewById(R.id.player_overlay_play);
		playButton.setOnClickListener(this);

		sizeButton = (ImageView) findViewById(R.id.player_overlay_size);
		sizeButton.setOnClickListener(this);

		rotateButton = (ImageView) findViewById(R.id.screen_rotate);
		rotateButton.setOnClickListener(this);

		muteButton = (ImageView) findViewById(R.id.mute_button);
		muteButton.setOnClickListener(this);

		timeText = (TextView) findViewById(R.id.player_overlay_time);
		trimLengthText = (TextView) findViewById(R.id.player_overlay_trim_length);

		prevSeekText = (TextView) findViewById(R.id.txt_prevseek);

		previewFrame = findViewById(R.id.previewFrameLayout);
		titleText = (TextView) findViewById(R.id.txt_vidtitle);

		seekBar.addOnPreviewChangeListener(seekBarListener);
		// controlsVisible is forced to true so hideControls(true) really runs: it hides everything
		// without animation and enters fullscreen, and showControls(5000) later shows the controls
		// for 5 s.
		controlsVisible = true;
		hideControls(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApplication.broadcastAction);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		// The filter also carries the application's broadcast action, but the receiver acts only
		// on ACTION_AUDIO_BECOMING_NOISY.
		registerReceiver(noisyReceiver, filter);

		SDpermissionReq();
		setRequestedOrientation(orientationFor(screenOrientation));
		// Brightness set by an earlier swipe is reapplied; setScreenBrightness ignores -1.
		setScreenBrightness(MyApplication.instance.screenBrightness);

		showControls(5000);
	}
	
	/**
	 * Pauses playback when Android reports that audio output is about to become noisy, for example
	 * when headphones are unplugged.
	 */
	private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
					// broadcast action used for pausing only
					pausePlayback(false);
				}
			}
		}
	};

	public class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())){
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				event.getKeyCode();
			}
		}
	}

	private void progressOverlayInit (){
		progressOverlayHolder = findViewById(R.id.progress_overlay);
	}
	
	/**
	 * Shows a string resource in the info overlay; removing any pending SHOW_INFO first means the
	 * newest message always gets its full duration.
	 */
	private void showInfo(int text, int duration) {
		if (infoOverlay != null)
			infoOverlay.setVisibility(View.VISIBLE);

		infoText.setVisibility(View.VISIBLE);
		infoText.setText(text);
		uiHandler.removeMessages(SHOW_INFO);
		uiHandler.sendEmptyMessageDelayed(SHOW_INFO, duration);
	}

	private void showInfoText(String text, int duration) {
		if (infoOverlay != null)
			infoOverlay.setVisibility(View.VISIBLE);

		infoText.setVisibility(View.VISIBLE);
		infoText.setText(text);
		uiHandler.removeMessages(SHOW_INFO);
		uiHandler.sendEmptyMessageDelayed(SHOW_INFO, duration);
	}

	/**
	 * The first argument goes to the upper info line and the second to the lower one; both fade
	 * together after duration ms.
	 */
	private void showSeekInfo(String relpos, String abspos, int duration) {
		if (infoOverlay != null)
			infoOverlay.setVisibility(View.VISIBLE);

		infoText.setVisibility(View.VISIBLE);
		infoText.setText(relpos);
		infoText2.setVisibility(View.VISIBLE);
		infoText2.setText(abspos);

		uiHandler.removeMessages(SHOW_INFO);
		uiHandler.sendEmptyMessageDelayed(SHOW_INFO, duration);
	}

	/**
	 * Shows the volume label with the volume icon; EVENT_SHOWVOL fades it after duration ms,
	 * restarting on each call.
	 */
	private void showPercentText(Spanned percent, int duration) {
		if (infoOverlay2 != null)
			infoOverlay2.setVisibility(View.VISIBLE);

		infoImage.setImageResource(R.drawable.ico_mute_off);
		infoImage.setVisibility(View.VISIBLE);
		percentText.setVisibility(View.VISIBLE);
		percentText.setText(percent);
		uiHandler.removeMessages(EVENT_SHOWVOL);
		uiHandler.sendEmptyMessageDelayed(EVENT_SHOWVOL, duration);
	}

	/**
	 * A positive duration sets the hide delay, -1 keeps the controls up, and 0 keeps the previous
	 * delay; if that is also 0, it picks 4000 when playing and -1 when paused. Each call re-arms
	 * exactly one hide timer and restarts the seek bar redraw.
	 */
	private void showControls(int duration)
	{
		if (duration != 0){
			hideDelay = duration;
		}

		if(hideDelay == 0){
			hideDelay = playing ? 4000 : -1;
		}

		// Restarts the once-per-second redraw chain, which stops on its own while paused or
		// scrubbing.
		uiHandler.sendEmptyMessage(EVENT_REDRAW_SEEKBAR);
		if (!controlsVisible)
		{
			controlsVisible = true;

			if(playButton != null)
				playButton.setVisibility(View.VISIBLE);

			if(sizeButton != null && sizeButton != null)
				sizeButton.setVisibility(View.VISIBLE);

			if(expandableScroll != null)
			expandableScroll.setVisibility(View.VISIBLE);

			if(progressOverlayHolder != null){
				progressOverlayHolder.setVisibility(View.VISIBLE);
			}

			if(bottomShadow != null){
				bottomShadow.setVisibility(View.VISIBLE);
			}

			if(topShadow != null){
				topShadow.setVisibility(View.VISIBLE);
			}

			setFullscreen(false);
			setFullscreen(false);
			// Any pending hide is removed before the new one is sent below, so only one timer is
			// live.
			uiHandler.removeMessages(EVENT_HIDE_CONTROLS);
		}

		else if (controlsVisible) {
			uiHandler.removeMessages(EVENT_HIDE_CONTROLS);
		}


		if (hideDelay != -1)
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(EVENT_HIDE_CONTROLS), hideDelay);

		// Restores the focus hideControls saved, if that view can still take focus, then forgets
		// it.
		if (lastFocusedView != null) {
			if (lastFocusedView.isFocusable())
				lastFocusedView.requestFocus();
			lastFocusedView = null;
		}
	}
	
	/**
	 * Does nothing if the controls are already hidden. Otherwise it stops the hide timer and the
	 * seek bar redraw, saves focus, hides the overlay (with fade animations unless fast) and
	 * enters fullscreen.
	 */
	private void hideControls(boolean fast){

			if(controlsVisible){
	
				uiHandler.removeMessages(EVENT_HIDE_CONTROLS);
				uiHandler.removeMessages(EVENT_REDRAW_SEEKBAR);
				
				lastFocusedView = getCurrentFocus();

				if (!fast) {
					progressOverlayHolder.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
					playButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

					bottomShadow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
					topShadow.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
					expandableScroll.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
					if(sizeButton!=null){
						sizeButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
					}
				}
				if(progressOverlayHolder != null){
					progressOverlayHolder.setVisibility(View.INVISIBLE);
				}

				if(bottomShadow != null){
					bottomShadow.setVisibility(View.INVISIBLE);
				}

				if(topShadow != null)
				topShadow.setVisibility(View.INVISIBLE);
				
				if(playButton != null)
				playButton.setVisibility(View.INVISIBLE);

				expandableScroll.setVisibility(View.INVISIBLE);

				if(sizeButton!=null && sizeButton != null){
					sizeButton.setVisibility(View.INVISIBLE);
				}
				controlsVisible = false;

				setFullscreen(true);
			}
	}
	
	/**
	 * Called when the player has prepared the media.
	 */
	@Override
	public void onPrepared (final MediaPlayerApi pl) {
		// playerReady enables the seek bar redraw. Aspect ratio setup runs right away, and
		// EVENT_PREPARED is posted after 400 ms.
		if (uiHandler != null) {
			playerReady = true;
			uiHandler.removeMessages(EVENT_PREPARED);
			uiHandler.sendEmptyMessageDelayed(EVENT_PREPARED, 400);
			uiHandler.removeMessages(EVENT_SETUP_UI);
			uiHandler.sendEmptyMessageDelayed(EVENT_SETUP_UI, 0);
		}
	}
	
	@Override
	public void onCompletion (MediaPlayerApi pl) {
		finish();
	}

	/**
	 * Reads Display.getRotation by reflection through the application's window manager and returns
	 * 0 (ROTATION_0) if the call fails.
	 */
	private int getDisplayRotation() {
		Display display = ((WindowManager) MyApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		try {
			return (Integer) display.getClass().getDeclaredMethod("getRotation").invoke(display);
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		try{
			playlist = buildPlaylist();
			if(playlist != null && playlist.size() > 0) {
				currentPath = playlist.get(currentIndex);
				SDpermissionReq();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Owner of the current touch stream: one of the constants from NO_SEEK to BRIGHTNESS_SWIPE.
	 */
	int seeking;
	boolean previewSeeking;
	long seekStartPosition;
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The detector and its listener are created on the first touch and reused afterwards.
		if (gestureListener == null) {
			gestureListener = new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {

					// A single tap toggles the controls only when no swipe took place and only one
					// finger was down.
					if (seeking == NO_SEEK && !multiTouch) {
						if (!controlsVisible) {
							hideDelay = 0;
							showControls(0);
						} else {
							hideControls(true);
						}
					}
					return super.onSingleTapConfirmed(e);
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					final DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);

					touchStartX = e.getRawX();

					// Zones by raw x: above 5/7 of the width skips forward, below 3/7 skips back,
					// and the band between toggles play. Example: at 1080 px wide, x > 771 skips
					// forward and x < 462 skips back.
					if ((int) touchStartX > metrics.widthPixels * 5/7){
						seekByTap(ActivityVideoPlaybackLLP.this, true);
					} else if ((int) touchStartX < metrics.widthPixels * 3/7){
						seekByTap(ActivityVideoPlaybackLLP.this, false);
					} else {
						try {
							// The icon reflects the state before the toggle: while playing it
							// shows pause, then playback pauses.
							if (playing = videoView.isPlaying()) {
								infoPlayIcon.setImageResource(R.drawable.ico_pause);
							} else {
								infoPlayIcon.setImageResource(R.drawable.ico_play);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						togglePlayPause();
						if (infoPlayIcon != null){
							infoPlayIcon.setVisibility(View.VISIBLE);
						}
						uiHandler.removeMessages(EVENT_FADE_REWINDFF_ICON);
						uiHandler.sendMessageDelayed(uiHandler.obtainMessage(EVENT_FADE_REWINDFF_ICON), 300);
					}
					return true;
				}


			};
			gestureDetector = new GestureDetector(this, gestureListener);
		}

		if (screenSize == 0)
			screenSize = Math.min(metrics.widthPixels, metrics.heightPixels);
		
		// Diffs are measured from the last accepted step point, and are 0 when no ACTION_DOWN has
		// been tracked.
		final float diffY = (touchStartX != -1 && touchStartY != -1 ? event.getRawY() - touchStartY : 0);
		final float diffX = (touchStartX != -1 && touchStartY != -1 ? event.getRawX() - touchStartX : 0);
		
		// |dy/dx| as a float: dx = 0 with dy != 0 gives infinity and counts as vertical, while 0/0
		// gives NaN, which fails the > 2.0 test.
		float gradient = Math.abs(diffY / diffX);
		// Pixels to centimetres through inches: 320 px at an xdpi of 320 is 1 inch, or 2.54 cm.
		float diffXCm = diffX / metrics.xdpi * 2.54f;
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The higher first threshold keeps small jitter from starting a vertical gesture;
				// it drops to 0.01 after the first step.
				swipeThreshold = 0.05;
				touchStartY = event.getRawY();
				// Captures the volume that setVolumeMuted(false) restores after a scrub.
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				seeking = NO_SEEK;
				
				touchStartX = event.getRawX();
				
				// Ignore swipes that start at the screen edges (24dp).
				if (event.getRawY() < 24 * metrics.density)
					topEdgeSwipe = true;

				// A touch within 24dp of the bottom, or within 12dp of the left or right edge,
				// marks the whole gesture as an edge swipe.
				if (metrics.heightPixels - event.getRawY() < 24 * metrics.density)
					sideEdgeSwipe = true;
				 if (event.getRawX() < (24 * metrics.density / 2) || event.getRawX() > metrics.widthPixels - (24 * metrics.density / 2))
					sideEdgeSwipe = true;

                // getPlaybackPosition is used so a seek still in flight counts as the start point.
                positionAtTouch = getPlaybackPosition();

				break;

			case MotionEvent.ACTION_MOVE:
			{
				if (multiTouch) {
					break;
				}
				// A move is vertical when |dy| exceeds twice |dx|; once a scrub has started,
				// vertical handling stays off for the gesture.
				if (seeking != SWIPE_SEEK && gradient > 2.0) {
					float diffYNormalized = diffY / screenSize;
					// Returning without moving the start point lets movement build up until it
					// passes the threshold: with screenSize 1080, the first step needs 54 px and
					// later steps about 11 px.
					if (Math.abs(diffYNormalized) < swipeThreshold)
						return false;
					if (swipeThreshold == 0.05)
						swipeThreshold = 0.01;
					// The start point moves to each accepted step, so each later step is measured
					// from there.
					touchStartY = event.getRawY();
					touchStartX = event.getRawX();

					// The right 3/7 of the width is volume; each accepted step changes the level
					// by exactly one unit, upward when the finger moves up (negative diffY makes
					// val positive).
					if (!sideEdgeSwipe && !topEdgeSwipe && (int) touchStartX > metrics.widthPixels * 4 / 7) {
						if (seeking == NO_SEEK || seeking == VOLUME_SWIPE) {
							boolean boosted;

							float val = -(diffYNormalized * maxVolume);
							// At level 0 a downward step first becomes 1, so the decrement below
							// lands on 0 instead of -1.
							if (volumeSteps == 0 && val <= 0)
								volumeSteps = 1;

							if (val > 0)
								volumeSteps += 1;
							else
								volumeSteps -= 1;

							val = volumeSteps;

							// Capped at 2 * maxVolume: with a maximum of 15 the level goes up to
							// 30, and a level of 18 is labelled 15 + 3 in red as boost.
							val = Math.min(val, maxVolume*2);
							volumeSteps = (int) val;

							
							if (muted)
								muted = false;
							if (val <= maxVolume) {
								boosted = false;
								int savedVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								if((int) val!=savedVol) {
									try {
										audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) val, 0);
										// If the stream did not take the new level, it is set
										// again with FLAG_REMOVE_SOUND_AND_VIBRATE.
										if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != (int)val)
											audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) val, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								boosted = true;
								int savedVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
								if((int) val!=savedVol) {
									try {
										audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) val, 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							seeking = VOLUME_SWIPE;
							Spanned volp;
							// From Android N, Html.fromHtml takes a mode flag; older releases use
							// the single-argument form.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								volp = Html.fromHtml((boosted ? getString(R.string.volume_boost) : getString(R.string.volume)) +" : " + (boosted ? maxVolume + "<font color='red'> + " + ((int) val - maxVolume) + "</font>" : ((int) val)), Html.FROM_HTML_MODE_COMPACT);
							} else {
								volp = Html.fromHtml((boosted ? getString(R.string.volume_boost) : getString(R.string.volume)) +" : " + (boosted ? maxVolume + "<font color='red'> + " + ((int) val - maxVolume) + "</font>" : ((int) val)));
							}
							showPercentText(volp, 1000);
						}
						
						// Controls are hidden at once during a volume swipe, and during a
						// brightness swipe below.
						hideControls(true);
					}
					// The left 3/7 is brightness; the middle 1/7 of the width triggers neither
					// volume nor brightness.
					if (!sideEdgeSwipe && !topEdgeSwipe && (int) touchStartX < metrics.widthPixels * 3 / 7) {
						if (seeking == NO_SEEK || seeking == BRIGHTNESS_SWIPE) {
							// On the first brightness step, an unset window brightness
							// (BRIGHTNESS_OVERRIDE_NONE) becomes 0.6, and 0.6 then means reading
							// the system setting scaled from 0-255 to 0-1: a setting of 128 gives
							// about 0.502. If that read fails, 0.6 is kept.
							if (brightnessUnset){
								WindowManager.LayoutParams attrs = getWindow().getAttributes();
								float brightness = attrs.screenBrightness;
								if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
									brightness = 0.6f;
								if (brightness == 0.6f) {
									try {
										brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								attrs.screenBrightness = brightness;
								getWindow().setAttributes(attrs);
								brightnessUnset = false;
							}
							seeking = BRIGHTNESS_SWIPE;
							float val = -diffYNormalized;
							WindowManager.LayoutParams attrs = getWindow().getAttributes();
							float brightness = attrs.screenBrightness;
							// Moving up brightens; the result is clamped to [0.01, 1]. Example:
							// 0.5 with diffYNormalized -0.05 becomes 0.55, labelled 55. It is also
							// saved on the application so the next launch starts from it.
							val = Math.min(Math.max(brightness + val, 0.01f), 1);
							MyApplication.instance.screenBrightness = val;

							setScreenBrightness(val);

							int per = Math.round(val * 100);
							String volp = getString(R.string.brightness) + " : " + per;

							if (infoOverlay2 != null)
								infoOverlay2.setVisibility(View.VISIBLE);
							infoImage.setImageResource(R.drawable.ico_bright);
							infoImage.setVisibility(View.VISIBLE);
							percentText.setVisibility(View.VISIBLE);
							percentText.setText(volp);

							uiHandler.removeMessages(EVENT_SHOWVOL);
							uiHandler.sendEmptyMessageDelayed(EVENT_SHOWVOL, 1000);
						}
						hideControls(true);
					}

				} else if (!(Math.abs(diffXCm) < 1) && !sideEdgeSwipe && (seeking == NO_SEEK || seeking == SWIPE_SEEK)) {
					// A horizontal scrub silences the stream while moving and only previews the
					// target from positionAtTouch; the seek itself happens on ACTION_UP.
					setVolumeMuted(true);
					seekBySwipe(positionAtTouch, diffXCm, false);
					if (!controlsVisible) {
						hideControls(true);
					}
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				// Lifting the finger clears the edge flags and restores any volume silenced by the
				// scrub.
				topEdgeSwipe = false;
				sideEdgeSwipe = false;
				setVolumeMuted(false);
				if (seeking == SWIPE_SEEK){
					// The committed target uses the up event's position, so it matches the last
					// preview if the finger did not move.
					seekBySwipe(positionAtTouch, diffXCm, true);
					seeking = NO_SEEK;
				}

				touchStartX = -1;
				touchStartY = -1;
				multiTouch = false;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_OUTSIDE:
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger drops any gesture in progress; multiTouch keeps later moves
				// ignored until ACTION_UP.
				multiTouch = true;
				seeking = NO_SEEK;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
		}

		// Returning true while a gesture is active reports the event as consumed.
		return seeking != NO_SEEK;
	}

	/**
	 * Relative seek for taps. A call within 200 ms of the previous accepted seek changes nothing;
	 * otherwise the offset builds on the last target, so two quick taps from 50000 aim at 60000
	 * and then 70000 instead of a lagging player position.
	 */
	private void seekDelta(long d) {
		if (videoView.mediaPlayer == null) return;
		long now = SystemClock.elapsedRealtime();
		if (now - lastUpdateTime > 200) {
			lastUpdateTime = now;
			if(seekOffset == 0)
				seekOffset = videoView.mediaPlayer.getCurrentPosition() + d;
			else
				seekOffset = seekOffset + d;

			// No clamp is applied here; the target goes to the player as is.
			seekTo(seekOffset, videoView.mediaPlayer.getDuration());
		}
	}

	/**
	 * Records the target for getPlaybackPosition before seeking. A seek when duration is unknown
	 * (0 or less) is not sent to the player.
	 */
	private void seekTo(long llPosition, long duration) {
		
		MediaPlayerApi mp = videoView.mediaPlayer;
		if (mp == null) {
			return;
		}
		// The target is recorded even when duration is unknown, so getPlaybackPosition reports it
		// until the pending state clears.
		pendingSeek = llPosition;

		// The position before the seek tells getPlaybackPosition which way the seek went.
		seekBase = mp.getCurrentPosition();
		if(duration > 0) {
			videoView.mediaPlayer.seekTo(llPosition);
			lastSeekPosition = llPosition;
		}
	}
	
	/**
	 * Returns 0 with no view or player. While a seek is pending it returns the target, so the seek
	 * bar and gesture start points do not jump back to the old position while the player is still
	 * moving.
	 */
	protected long getPlaybackPosition() {
		if (videoView ==null) return 0;
		MediaPlayerApi mp = videoView.mediaPlayer;
		if (mp == null)
			return 0;
		long pos = mp.getCurrentPosition();
		// Report the pending seek target until playback has moved past it.
		if (pendingSeek != -1 && seekBase != -1) {
			// Backward seek: at 30000 seeking to 10000, reading 30000 still reports 10000, and
			// once the player reads 10050 (past the target) the real position is used again.
			// Forward seek from 10000 to 40000 clears only once the position passes 40000.
			if (seekBase > pendingSeek) {
				if (pos > seekBase || pos>pendingSeek) {
					pendingSeek = -1;
					seekBase = -1;
				}
			} else {
				if (pos > pendingSeek) {
					pendingSeek = -1;
					seekBase = -1;
				}
			}
		}
		return pendingSeek != -1 ? pendingSeek : pos;
	}
	
	/**
	 * Requests the full sensor orientation, pauses and finishes; the exiting flag tells onDestroy
	 * this path already ran clearState. It always returns false.
	 */
	private boolean exitPlayer() {

		try{
			exiting = true;
			clearState();
			setRequestedOrientation(orientationFor(99));
			pausePlayback(false);
			finish();
		} catch (Exception e){
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * playing changes only when a player exists; refresh is passed to refreshState.
	 */
	public void pausePlayback(boolean refresh) {
		if (videoView.mediaPlayer != null) {
			videoView.pause();
			playing = false;
		}
		if (refresh)
			refreshState();
	}

	/**
	 * After a resume, visible controls get a fresh 4 s hide timer, since hideDelay may have been
	 * -1 while paused.
	 */
	public void resumePlayback() {
		if (videoView.mediaPlayer != null) {
			videoView.start();
			playing = true;
			if(controlsVisible)
			showControls(4000);
		}
		refreshState();
	}

	/**
	 * Does nothing until a player exists; playing decides the direction.
	 */
	private void togglePlayPause() {
		if (videoView.mediaPlayer == null) return;
		if(playing)
			pausePlayback(true);
		else
			resumePlayback();
	}

	private void refreshState() {
	}

	/**
	 * Codes 99, 101 and 102 map to sensor modes. Any other code locks the current orientation:
	 * naturalLandscape is true when the device's rotation-0 shape is landscape. Example: a device
	 * upright at rotation 0 with portrait metrics gets PORTRAIT; turned to ROTATION_90 with
	 * landscape metrics it is not naturally landscape and gets LANDSCAPE, while ROTATION_270 gets
	 * REVERSE_LANDSCAPE.
	 */
	private int orientationFor(int o){
		switch (o){
			case 99:
				return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
			case 101:
				return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			case 102:
				return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
		// Otherwise lock the orientation the screen currently has.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int rotation = getDisplayRotation();
		boolean landscape = metrics.widthPixels > metrics.heightPixels;
		boolean naturalLandscape = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) ? !landscape : landscape;
		if (naturalLandscape) {
			switch (rotation) {
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				case Surface.ROTATION_180:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				case Surface.ROTATION_270:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				default:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		switch (rotation) {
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

	/**
	 * -1 is ignored and leaves the window brightness alone; other values override the window
	 * brightness.
	 */
	private void setScreenBrightness(float value){
		if(value != -1){
			WindowManager.LayoutParams params = this.getWindow().getAttributes();
			params.screenBrightness = value;
			this.getWindow().setAttributes(params);
		}
	}

	private void clearState() {
	}

	/**
	 * Builds the list from the current intent and sets currentIndex as a side effect. A null
	 * intent finishes the activity, and an intent with no action returns null. ACTION_VIEW plays
	 * every media file in the opened file's folder when there is more than one, starting at that
	 * file; a path that is not in the listing leaves the whole folder list with position 0.
	 * ACTION_SEND only stores the stream in uri and returns an empty list.
	 */
	private ArrayList<String> buildPlaylist() {
		Intent getter = getIntent();
		if (getter == null) {
			finish();
			return null;
		}
		if (getter.getAction() == null) {
			return null;
		}

		ArrayList<String> list = new ArrayList<>();
		ArrayList<String> videos;
		int position = 0;
		
		String action= getter.getAction();

		switch (action) {
			case Intent.ACTION_VIEW: {
				Uri intentUri = getter.getData();
				if (intentUri != null) {

					String path = FileUtils.getPath(this, intentUri);
					if(path != null) {
						File ofile = new File(path);
						File parentDir = ofile.getParentFile();
						if (parentDir != null && parentDir.isDirectory()) {
							videos = FileUtils.listMediaFiles(this, new String[]{parentDir.getAbsolutePath()}, false, true);
							if (videos != null && videos.size() > 1) {
								list.addAll(videos);
								int index = list.indexOf(path);
								if (index == -1)
									break;
								else {
									position = index;
								}
							} else{
								list.add(path);
							}
						} else {
							list.add(path);
						}
					} else {
						// When no file path can be resolved, the raw data string is played as a
						// URI.
						String uri = getter.getDataString();
						if (uri != null)
							list.add(uri);
					}
				}
				break;
			}
			case Intent.ACTION_SEND:
				uri = getter.getParcelableExtra(Intent.EXTRA_STREAM);
				break;

			case Intent.ACTION_SEND_MULTIPLE:
				ArrayList<Uri> uris = getter.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				for (Parcelable uri : uris)
					list.add(FileUtils.getPath(this, (Uri) uri));
				break;
		}

		currentIndex = position;
		return list;
				
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (noisyReceiver != null)
				this.unregisterReceiver(noisyReceiver);

			new AsyncTask<Object, Void, Object>() {
				@Override
				protected Object doInBackground(Object... params) {

					try {
						if (!exiting)
							clearState();

						try {
							if (videoView != null) {
								videoView.stopPlayback();
								videoView.release(true);
								abMediaPlayer.native_profileEnd();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e){
						e.printStackTrace();
					}

					return null;
				}
			}.execute();
		}catch (Exception e){

		}
	}



	@Override
	protected void onStart() {
		super.onStart();
		
		if (videoView != null) {
			videoView.resume();
			if (videoView.resumeOnStart)
				videoView.start();
		}
		if (uiHandler != null){
			uiHandler.removeMessages(EVENT_UPDATE_PLAYSTATE);
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(EVENT_UPDATE_PLAYSTATE), 300);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		try {
			if(videoView!=null)
				videoView.suspend();
			hideControls(true);
		}catch(Exception e){
				e.printStackTrace();
			}
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager fManager = getSupportFragmentManager();
			if (fManager.getBackStackEntryCount() > 0) {
				fManager.popBackStackImmediate();
				return true;
			} else{
				exitPlayer();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
