/*
 * Plays a video whose path comes from the launching intent, lets the user mark start and stop
 * positions, and sends the marked range to VideoTrimmingService. isPlaying and pausedPosition hold
 * the playback state and are shared by the play/pause, cut, completion and lifecycle handlers. A
 * runnable on progressHandler reposts itself to keep the seek bar and time labels current. When
 * the service replies through a Messenger wrapping completionHander, the output file is added to
 * the MediaStore, ShowDialogueVideo opens and this activity finishes. The banner ad is shown when
 * playback is paused or finished and hidden when it resumes.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.model.VideoPlayerState;
import audio.converter.video.cutter.mp3.cutter.service.VideoTrimmingService;
import audio.converter.video.cutter.mp3.cutter.util.FileUtils;
import audio.converter.video.cutter.mp3.cutter.util.TimerUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class TrimVideo extends FragmentActivity implements AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
	VideoView videoView;
	ImageView startMarker, stopMarker, resetButton, cutButton, playPauseButton;
	SeekBar progressBar;
	TextView fromTimeText, toTimeText, currentTimeText, durationText;
	ImageView rewindButton, forwardButton;
	/**
	 * outputPath is set by the cut button just before the service starts and read later by
	 * completionHander.
	 */
	String bitrate = "320k", outputPath;
	int seekPosition = 0;
	boolean seekedWhilePaused = false;
	VideoPlayerState playerState = new VideoPlayerState();
	Handler progressHandler = new Handler();
	/**
	 * Starts true because onCreate starts playback without a click.
	 */
	boolean isPlaying = true;
	/**
	 * Millisecond position at the last pause; play/pause resumes from here and completion resets
	 * it to 0.
	 */
	int pausedPosition;
	TelephonyManager telephonyManager;
	protected AdView adView;
	
	/**
	 * Shows the marked start and stop positions, which playerState holds in milliseconds, as
	 * formatted text.
	 */
	final void updateTimeLabels() {
		String fromTime = TimerUtils.toFormattedTime(playerState.getStart());
		String toTime = TimerUtils.toFormattedTime(playerState.getStop());
		
		fromTimeText.setText(fromTime);
		toTimeText.setText(toTime); 
	}
	
	public static void scanMedia(Context context, File file) {
	    try {
	        Uri contentUri = Uri.fromFile(file);
	        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * The title is the file name up to its last dot, so a name without a dot makes substring
	 * throw. MIME type comes from the extension and defaults to video/mp4. Duration is stop minus
	 * start in milliseconds, e.g. marks at 5000 and 20000 store 15000.
	 */
	public Uri addVideo(File videoFile) {
	    ContentValues values = new ContentValues(3);
	    values.put(MediaStore.Video.Media.TITLE, videoFile.getName().substring(0, videoFile.getName().lastIndexOf(".")));
	    String fileName = videoFile.getName();
	    String fileType = "video/mp4";
	    if (fileName.endsWith(".mp4")) {
	    	fileType = "video/mp4";
	    } else if (fileName.endsWith(".3gp")) {
	    	fileType = "video/3gpp";
	    } else if (fileName.endsWith(".avi")) {
	    	fileType = "video/x-msvideo";
	    } else if (fileName.endsWith(".mkv")) {
	    	fileType = "video/mkv";
	    } else if (fileName.endsWith(".vob")) {
	    	fileType = "video/vob";
	    } else if (fileName.endsWith(".flv")) {
	    	fileType = "video/x-flv";
	    } else if (fileName.endsWith(".wmv")) {
	    	fileType = "video/x-ms-wmv";
	    }
	    values.put(MediaStore.Video.Media.DURATION, playerState.getStop() - playerState.getStart());
	    values.put(MediaStore.Video.Media.MIME_TYPE, fileType);
	    values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
	    return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * The Messenger in the cut intent wraps this handler, so the service's reply runs it on the
	 * main thread. It reads outputPath, so the cut button must set that field before it calls
	 * startService.
	 */
	protected Handler completionHander = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			playerState.setMessageText(msg.getData().getString("text"));
			
			File file = new File(outputPath);
			addVideo(file);
			
			// This process id goes to the result activity together with the output path.
			int id = android.os.Process.myPid();
			Intent intent = new Intent(TrimVideo.this, ShowDialogueVideo.class);
			intent.putExtra("file_path", outputPath);
			intent.putExtra("pid", id);
			startActivity(intent);
			// The service is stopped and this screen closed only after the result screen starts,
			// so the user moves straight to it.
			stopService(new Intent(TrimVideo.this, VideoTrimmingService.class));
			finish();
		}
	};

	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only a ringing state pauses playback; other call states just reach the superclass.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (videoView.isPlaying())
					videoView.pause();
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Both times are cut to whole seconds before dividing, e.g. 45500 ms of 120000 ms gives
	 * 45/120*100 = 37.5, returned as 37. If the total is under one second the double division is
	 * by zero, giving NaN (intValue 0) or Infinity (intValue Integer.MAX_VALUE).
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {  
		Double percentage = (double) 0;  

		long currentSeconds = (int) (currentDuration / 1000);  
		long totalSeconds = (int) (totalDuration / 1000);  

		percentage =(((double)currentSeconds)/totalSeconds)*100;  

		return percentage.intValue();  
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trim_video);
		
		// Call-state events go to phoneStateListener until onDestroy sets LISTEN_NONE.
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		fromTimeText = (TextView) findViewById(R.id.from_time);
		toTimeText = (TextView) findViewById(R.id.to_time);
		
		progressBar = (SeekBar)findViewById(R.id.player_overlay_seekbar);
		progressBar.setOnSeekBarChangeListener(this);
		
		currentTimeText = (TextView) findViewById(R.id.player_overlay_time);
		durationText = (TextView) findViewById(R.id.player_overlay_length);
		
		startMarker = (ImageView) findViewById(R.id.start_time_marker);
		startMarker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Marks use the current playback position in milliseconds.
				playerState.setStart( videoView.getCurrentPosition());
				updateTimeLabels();
				// Hiding the label for 250 ms makes it blink so the user sees the mark change.
				fromTimeText.setVisibility(View.INVISIBLE);
				progressHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fromTimeText.setVisibility(View.VISIBLE);
					}
				}, 250);

			}
		});
		stopMarker = (ImageView) findViewById(R.id.stop_time_marker);
		stopMarker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {	
				int curPos = videoView.getCurrentPosition();
				playerState.setStop(curPos);

				updateTimeLabels();
				toTimeText.setVisibility(View.INVISIBLE);
				progressHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toTimeText.setVisibility(View.VISIBLE);
					}
				}, 250);
				
			}
		});

		resetButton = (ImageView) findViewById(R.id.reset_time);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {				
				playerState.reset();
				updateTimeLabels();
				
				toTimeText.setVisibility(View.INVISIBLE);
				fromTimeText.setVisibility(View.INVISIBLE);
				progressHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toTimeText.setVisibility(View.VISIBLE);
						fromTimeText.setVisibility(View.VISIBLE);
					}
				}, 250);
			}
		});

		cutButton = (ImageView) findViewById(R.id.cut_video);
		cutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Pauses and saves the position as the play/pause button does, so playing again
				// resumes at the same point.
				isPlaying = false;
				playPauseButton.setImageResource(R.drawable.ic_play);
				pausedPosition = videoView.getCurrentPosition();
				videoView.pause();

				FragmentManager fm = getSupportFragmentManager();
				SharedPreferences prefs = getSharedPreferences("all_media_converter_rating", MODE_PRIVATE);
				// While this shared-preference flag is true, a wait message is shown and no trim
				// job starts.
				boolean value = prefs.getBoolean("v2a_converting", false);
				if (value) {
					MessageDialogueFragment messageDialogueFragment = new MessageDialogueFragment(getString(R.string.wait), true);
					messageDialogueFragment.show(fm, "fragment_msg");
				} else {
					if (!playerState.isValid()) {
						MessageDialogueFragment messageDialogueFragment = new MessageDialogueFragment(getString(R.string.invalid_timing), true);
						messageDialogueFragment.show(fm, "fragment_msg");
					} else {

						Intent intent = new Intent(TrimVideo.this, VideoTrimmingService.class);
						String fileName = playerState.getFilename();
						intent.putExtra("inputFileName", fileName);
						intent.putExtra("outputFileName", FileUtils.getTargetFileNameTrim(TrimVideo.this, fileName));
						// Saved here because completionHander builds the result file and intent
						// from this field.
						outputPath = FileUtils.getTargetFileNameTrim(TrimVideo.this, fileName);
						// Start and duration are sent as whole seconds by integer division, e.g. a
						// start of 12750 ms is sent as 12.
						intent.putExtra("start", playerState.getStart() / 1000);
						intent.putExtra("duration", playerState.getDuration() / 1000);
						intent.putExtra("type", "trim");
						intent.putExtra("messenger",new Messenger(completionHander));

						startService(intent);

						FragmentManager fm2 = getSupportFragmentManager();
						ProgressDialogueFragment progressDialogueVideo = new ProgressDialogueFragment();
						// The progress dialog stays up until completionHander starts the result
						// screen and finishes this activity.
						progressDialogueVideo.show(fm2, "fragment_prog");
					}

				}
			}
		});	

		playPauseButton = (ImageView) findViewById(R.id.play_pause);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isPlaying) {
					isPlaying = false;
					playPauseButton.setImageResource(R.drawable.ic_play);
					pausedPosition = videoView.getCurrentPosition();
					videoView.pause();

					// The ad shows only while paused and is hidden again when playback resumes.
					adView.setVisibility(View.VISIBLE);
				} else {
					isPlaying = true;
					playPauseButton.setImageResource(R.drawable.ic_pause);
					// A position at or past the end, as after completion, restarts from 0 instead.
					if (pausedPosition < videoView.getDuration()) {
						videoView.seekTo(pausedPosition);
						videoView.start();
					} else {
						videoView.seekTo(0);
						videoView.start();
					}

					adView.setVisibility(View.INVISIBLE);
				}
			}
		});

		forwardButton = (ImageView) findViewById(R.id.forward);
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!isPlaying)
					seekedWhilePaused = true;
				seekPosition = videoView.getCurrentPosition();
				// Skips 10 seconds ahead; the seek bar is set at once instead of waiting for the
				// next progressUpdater tick.
				seekPosition += 10000;
				videoView.seekTo(seekPosition);
				int progress = getProgressPercentage(seekPosition, videoView.getDuration());
				progressBar.setProgress(progress);
			}
		});

		rewindButton = (ImageView) findViewById(R.id.rewind);
		rewindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!isPlaying)
					seekedWhilePaused = true;
				seekPosition = videoView.getCurrentPosition();
				seekPosition -= 10000;

				// Clamped so a rewind near the start seeks to 0, not to a negative position.
				if (seekPosition < 0)
					seekPosition = 0;

				videoView.seekTo(seekPosition);
				int progress = getProgressPercentage(seekPosition, videoView.getDuration());
				progressBar.setProgress(progress);
			}
		});

		Bundle extras = getIntent().getExtras(); 
		// The video path must be in the videofilename extra; without extras getString is called on
		// null.
		String filePath = extras.getString("videofilename");
		playerState.setFilename(filePath);

		videoView = (VideoView) findViewById(R.id.VideoView);
		// The button listeners above use videoView only when clicked, so it can be looked up after
		// they are set.
		videoView.setVideoPath(playerState.getFilename());

		MediaController mc = new MediaController(TrimVideo.this);
		videoView.setMediaController(mc);
		// Only the custom buttons and seek bar control playback; the attached MediaController is
		// hidden.
		mc.setVisibility(View.INVISIBLE);

		videoView.requestFocus();

		// At the end the UI returns to the paused state with position 0, so the next play starts
		// from the beginning.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				playPauseButton.setImageResource(R.drawable.ic_play);
				pausedPosition = 0;
				isPlaying = false;
				adView.setVisibility(View.VISIBLE);
			}
		});

		videoView.start();
		// Starts the 100 ms refresh chain in progressUpdater.
		updateProgressBar();

		try {
			if (adView != null) {
				adView = null;
			}

			adView = new AdView(TrimVideo.this);
			AdSize adSize = AdSize.SMART_BANNER;
			adView.setAdSize(adSize);

			adView.setAdUnitId(getResources().getString(R.string.ad_id));
			LinearLayout linearlayout_ad = (LinearLayout) findViewById(R.id.linearlayout_ad);
			linearlayout_ad.removeAllViews();
			linearlayout_ad.addView(adView);
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(getResources().getString(R.string.test_device_id))
			.build();
			adView.loadAd(adRequest);
			// Hidden at first because playback has just started.
			adView.setVisibility(View.INVISIBLE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (adView != null) {
						if (!videoView.isPlaying())
							adView.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		adView.setVisibility(View.INVISIBLE);
		updateTimeLabels();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Stops the refresh chain so progressUpdater no longer touches the views after
		// destruction.
		progressHandler.removeCallbacks(progressUpdater);
		
		super.onDestroy();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Takes the item text up to its last space and adds "k", e.g. "128 kbps" becomes "128k";
		// text with no space makes substring throw.
		String text = arg0.getItemAtPosition(arg2).toString();
		bitrate = text.substring(0, text.lastIndexOf(" "));
		bitrate += "k";
		return;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();
		// Leaves the UI paused as after a play/pause click, so the user has to press play to
		// continue.
		isPlaying = false;
		playPauseButton.setImageResource(R.drawable.ic_play);
		pausedPosition = videoView.getCurrentPosition();
		videoView.pause();
		super.onPause();
		// Saved so onResume can seek back to this position.
		playerState.setCurrentTime(videoView.getCurrentPosition());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {}

	@Override
	protected void onResume() {
		if (adView != null)
			adView.resume();
		super.onResume();
		videoView.seekTo(playerState.getCurrentTime());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops refreshing while the thumb is dragged so the updater does not move it under the
		// finger.
		progressHandler.removeCallbacks(progressUpdater);	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removed again before updateProgressBar reposts it, so only one refresh chain runs.
		progressHandler.removeCallbacks(progressUpdater);
		int totalDuration = videoView.getDuration();  
		// TimerUtils turns the seek-bar progress into a millisecond position within the video's
		// duration.
		int currentPosition = TimerUtils.progressToTimer(seekBar.getProgress(), totalDuration);  

		videoView.seekTo(currentPosition);  
		updateProgressBar();
	}

	/**
	 * Each call starts another chain unless pending callbacks were removed first, as
	 * onStopTrackingTouch does.
	 */
	public void updateProgressBar() {  
		progressHandler.postDelayed(progressUpdater, 100);  
	}   

	/**
	 * Refreshes the time labels and seek bar, then reposts itself every 100 ms until its callbacks
	 * are removed (at the latest in onDestroy).
	 */
	private Runnable progressUpdater = new Runnable() {  
		public void run() {
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();
			durationText.setText(""+TimerUtils.milliSecondsToTimer(totalDuration));
			currentTimeText.setText(""+TimerUtils.milliSecondsToTimer(currentDuration));

			int progress = getProgressPercentage(currentDuration, totalDuration);
			progressBar.setProgress(progress);
			// Reposting here keeps the refresh going every 100 ms.
			progressHandler.postDelayed(this, 100);
		}
	};  

}
