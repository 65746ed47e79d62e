/*
 * Plays a chosen video and lets the user pick an output format (mp3 or aac), an encoding mode (vbr
 * or cbr) and one of three quality steps, then hands the extraction to a bound service reached
 * through VideoToAudioInterface. The radio-group and seek-bar listeners write the shared fields
 * format, encodingMode and qualityLevel, and extractAudio2 reads them when the Extract button is
 * pressed. Work runs in order: onCreate reads the video path and duration and starts binding, and
 * onServiceConnected sets audioService. extractAudio2 then starts the job and a progress timer. A
 * broadcast caught by completionReceiver (registered in onResume, unregistered in onPause)
 * finishes the flow by opening ShowDialogueAudio.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.model.VideoPlayerState;
import audio.converter.video.cutter.mp3.cutter.service.JithinUtils;
import audio.converter.video.cutter.mp3.cutter.service.VideoToAudioInterface;
import audio.converter.video.cutter.mp3.cutter.util.FileUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ExtractAudio extends AppCompatActivity implements ServiceConnection{
	private RadioGroup formatGroup;
	private RadioGroup encodingGroup;
	private SeekBar qualitySeekBar;
	private TextView qualityText, minText, medText, maxText;
	private VideoView videoView;
	private Toolbar toolbar;
	/**
	 * Only the cbr branch of extractAudio2 rewrites this, but it is passed to the service in every
	 * mode, so vbr and aac jobs carry the last value set (256k until a cbr job runs).
	 */
	private String bitrate = "256k";
	private String format = "mp3";
	private String encodingMode = "vbr";
	private String outputFileName;
	/**
	 * Quality step 0, 1 or 2 (low, medium, high), kept by qualitySeekListener. The default 1
	 * matches the seek bar's start at 4 and the yellow medium label set in onCreate.
	 */
	private int qualityLevel = 1;
	private VideoPlayerState playerState = new VideoPlayerState();
	private LinearLayout progressLayout;
	ProgressBar progressBar;

	private Button extractButton;
	private CountDownTimer countDownTimer;
	int defaultMode = 1;
	private InterstitialAd interstitialAd;
	
	private JithinUtils.ServiceToken serviceToken;
	private VideoToAudioInterface audioService;
	/**
	 * Source length in milliseconds, taken from the file metadata in onCreate. It sets the
	 * progress timer's span and is passed to the service.
	 */
	private int duration;
	public static final int progress_bar_type = 0;
	/**
	 * Set once extraction begins; onResume reads it only to log.
	 */
	private boolean extractionStarted = false;
	TelephonyManager telephonyManager;
	/**
	 * Pauses playback while the phone rings; the listener is added in onCreate and removed in
	 * onDestroy.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (videoView.isPlaying())
                     videoView.pause();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
	/**
	 * Kills the app's own process by its pid, which ends every component running in that process,
	 * not only this activity.
	 */
	public static void closeActivity() {
		try {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Broadcasts a media-scanner request for the file, so the new audio is indexed for other media
	 * apps.
	 */
	public static void scanMedia(Context context, File file){
	    try {
	    	Uri uri = Uri.fromFile(file);
	    	Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
	    	context.sendBroadcast(scanFileIntent);
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	}
	
	private SeekBar.OnSeekBarChangeListener qualitySeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps raw progress 0–2 to step 0, 3–5 to step 1 and 6–8 to step 2. For example, a
			// drag to 5 gives step 1.
			if (progress > 5) {
				qualityLevel = 2;
			} else if (progress > 2 && progress < 6) {
				qualityLevel = 1;
			} else {
				qualityLevel = 0;
			}
			// Snaps the bar to 0, 4 or 8 and highlights the matching label. The snapped value maps
			// back to the same step, so re-entering this callback settles at once.
			switch(qualityLevel) {
			case 0:
				seekBar.setProgress(0);
				minText.setTextColor(getResources().getColor(R.color.yellow));
				medText.setTextColor(getResources().getColor(R.color.text_color_white));
				maxText.setTextColor(getResources().getColor(R.color.text_color_white));
				break;
			case 1:
				seekBar.setProgress(4);
				minText.setTextColor(getResources().getColor(R.color.text_color_white));
				medText.setTextColor(getResources().getColor(R.color.yellow));
				maxText.setTextColor(getResources().getColor(R.color.text_color_white));
				break;
			case 2:
				seekBar.setProgress(8);
				minText.setTextColor(getResources().getColor(R.color.text_color_white));
				medText.setTextColor(getResources().getColor(R.color.text_color_white));
				maxText.setTextColor(getResources().getColor(R.color.yellow));
				break;
			}
		}
	};
	
	/**
	 * The label listeners only move the bar. The resulting onProgressChanged call is what updates
	 * qualityLevel.
	 */
	public View.OnClickListener minClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			qualitySeekBar.setProgress(0);
			minText.setTextColor(getResources().getColor(R.color.yellow));
			medText.setTextColor(getResources().getColor(R.color.text_color_white));
			maxText.setTextColor(getResources().getColor(R.color.text_color_white));
		}
	};
	public View.OnClickListener medClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			qualitySeekBar.setProgress(4);
			minText.setTextColor(getResources().getColor(R.color.text_color_white));
			medText.setTextColor(getResources().getColor(R.color.yellow));
			maxText.setTextColor(getResources().getColor(R.color.text_color_white));
		}
	};
	
	public View.OnClickListener maxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			qualitySeekBar.setProgress(8);
			minText.setTextColor(getResources().getColor(R.color.text_color_white));
			medText.setTextColor(getResources().getColor(R.color.text_color_white));
			maxText.setTextColor(getResources().getColor(R.color.yellow));
		}
	};
				
	
	/**
	 * Builds the output name from the current settings and starts the service job. Example: cbr at
	 * step 1 gives "<target>_256kbps.mp3", and vbr at step 2 gives "<target>_high_quality.mp3"
	 * with quality 0.
	 */
	protected void extractAudio2() {
		extractionStarted = true;
		String orgFileName = playerState.getFilename();
		// The returned name gets a quality suffix and an extension added below, inside the
		// "/extracted audio" target.
		String extractFileName = FileUtils.getTargetFileName(this, orgFileName, "/extracted audio");
		// The vbr quality value defaults to 5 and is changed only in the vbr branch: 0 is high, 9
		// is low. aac and cbr jobs send 5.
		int quality = 5;
		if (format.equals("aac")){
			extractFileName = extractFileName + ".aac";
		}
		else if (format.equals("mp3")) {
			switch(encodingMode) {
				case "cbr":
					if (qualityLevel == 2){
						bitrate = "320k";
						extractFileName = extractFileName+ "_" + bitrate + "bps";	
					}
					else if(qualityLevel == 1){
						bitrate = "256k";
						extractFileName = extractFileName+ "_" + bitrate + "bps";	
					}
					else {
						bitrate = "128k";
						extractFileName = extractFileName+ "_" + bitrate + "bps";	
					}
					break;
				case "vbr":
					if (qualityLevel == 2){
						quality = 0;
						extractFileName = extractFileName+ "_" + "high_quality";	
					}
					else if(qualityLevel == 1){
						quality = 5;
						extractFileName = extractFileName+ "_" + "medium_quality";	
					}
					else {
						quality = 9;
						extractFileName = extractFileName+ "_" + "low_quality";	
					}
					break;
			}
			extractFileName = extractFileName + ".mp3";
		}
		outputFileName = extractFileName;
		
		// Nothing starts until onServiceConnected has set audioService. Before that, a click only
		// records outputFileName.
		if (audioService != null) {
			extractButton.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			// The timer runs for a quarter of the source duration and ticks about 100 times. For a
			// 60000 ms video, div is 15000 and a tick falls every 150 ms, each adding one step to
			// the bar.
			int extractTime = 4;
			int div = duration / extractTime;
			// Under 400 ms div / 100 is zero, so the tick interval is kept at 1 ms at least (a zero
			// interval never ends the timer's delay loop); duration stays 0 when the metadata lookup
			// failed.
			countDownTimer = new CountDownTimer(div, Math.max(1, div / 100)) {

				// Count of ticks so far; used directly as the bar's progress.
				int i = 0;

				@Override
				public void onTick(long millisUntilFinished) {
					i++;
					progressBar.setProgress(i);

				}

				@Override
				public void onFinish() {
				}
			};

			countDownTimer.start();

			// Hands over all settings at once. The service receives both bitrate and quality
			// whatever the mode.
			try {
				audioService.start(orgFileName, outputFileName, format,
						encodingMode, bitrate, quality, duration);
			} catch (Exception e) {
				e.printStackTrace();
				// The job never started: the screen goes back to its Extract button.
				countDownTimer.cancel();
				progressLayout.setVisibility(View.GONE);
				extractButton.setVisibility(View.VISIBLE);
				Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	

	/**
	 * Returns the screen width for "width" and the height for any other string. It uses the older
	 * Display getters on releases before Honeycomb MR2 and getSize after.
	 */
	@SuppressLint("NewApi") public int getScreenDimen(String param){
	    int columnWidth;
	    int columnHeight;
	    WindowManager wm = getWindowManager();
	    Display display = wm.getDefaultDisplay();

	   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
	      columnWidth = display.getWidth();  // deprecated
	      columnHeight = display.getHeight();  // deprecated
	   } else {
	        Point point = new Point();
	        display.getSize(point);
	        columnWidth = point.x;
	        columnHeight = point.y;

	   }
	   if (param.equals("width")) {
		   return columnWidth;
	   } else {
		   return columnHeight;
	   }
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null)
           telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

		// This activity is the connection callback, so audioService is filled in later, in
		// onServiceConnected, not on this line.
		serviceToken = JithinUtils.bindToService(this, this);
		this.setContentView(R.layout.extract_audio);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// The launching intent must carry the source video path under "videofilename".
		Bundle extras = getIntent().getExtras();
		playerState.setFilename(extras.getString("videofilename"));
		videoView = (VideoView) findViewById(R.id.VideoView);
		// Sizes the player at 16:9 from the screen width. For example, 1080 wide gives 1080 / 16 ×
		// 9 = 607.5, stored as 607 pixels high.
		int width = getScreenDimen("width");
		double frameWidth = width / (double) 16;
		double height = frameWidth * 9;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, (int) (height));
		videoView.setLayoutParams(layoutParams);
		videoView.setVideoPath(playerState.getFilename());
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		videoView.start();
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.ex_progress);
		progressLayout.setVisibility(View.GONE);
		
		formatGroup = (RadioGroup)findViewById(R.id.format);
		formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			    if(checkedId == R.id.mp3) {
			    	format = "mp3";
			    }
			    else if(checkedId == R.id.aac) {
			    	format = "aac";
			    }
			  }
			});
		encodingGroup = (RadioGroup)findViewById(R.id.encoding);
		encodingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		  @Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		    // Switching mode only relabels the three steps; qualityLevel is kept, so the same
		    // position now means a bitrate instead of a vbr quality.
		    if(checkedId == R.id.vbr) {
		    	encodingMode = "vbr";
		    	qualityText.setText(getResources().getText(R.string.quality));
				minText.setText(getResources().getString(R.string.min));
				medText.setText(getResources().getString(R.string.med));
				maxText.setText(getResources().getString(R.string.max));
		    }
		    else if(checkedId == R.id.cbr) {
		    	encodingMode = "cbr";
		    	qualityText.setText(getResources().getText(R.string.bitrate));
				minText.setText(getResources().getString(R.string.minkbps));
				medText.setText(getResources().getString(R.string.medkbps));
				maxText.setText(getResources().getString(R.string.maxkbps));
		    }
		  }
		});
		qualityText = (TextView) findViewById(R.id.quality_text);
		minText = (TextView)findViewById(R.id.min_text);
		medText = (TextView) findViewById(R.id.med_text);
		maxText = (TextView) findViewById(R.id.max_text);
		medText.setTextColor(getResources().getColor(R.color.yellow));
		minText.setOnClickListener(minClickListener);
		medText.setOnClickListener(medClickListener);
		maxText.setOnClickListener(maxClickListener);

		qualitySeekBar = (SeekBar) findViewById(R.id.quality_seekbar);
		// Eight steps with medium (4) selected. The listener is attached after setProgress, so
		// this first setting does not run it.
		qualitySeekBar.setMax(8);
		qualitySeekBar.incrementProgressBy(1);
		qualitySeekBar.setProgress(4);
		qualitySeekBar.setOnSeekBarChangeListener(qualitySeekListener);
		extractButton = (Button)findViewById(R.id.extract_button);
		extractButton.setOnClickListener(new View.OnClickListener() {
		  @Override
		public void onClick(View v) {
			// Pauses playback, starts extraction, then shows the interstitial at most once ever.
			// The "ad_shown" preference stays true after the first showing.
			videoView.pause();
		    extractAudio2();
			SharedPreferences adRemoverDetect = getSharedPreferences("all_media_converter_rating", Context.MODE_PRIVATE);
			boolean adShown = adRemoverDetect.getBoolean("ad_shown", false);
			if(!adShown) {
				if (interstitialAd != null && interstitialAd.isLoaded()) {
					interstitialAd.show();
					SharedPreferences.Editor editor = adRemoverDetect.edit();
					editor.putBoolean("ad_shown", true);
					editor.commit();
				}
			}
		  }
		});

		// The metadata duration below replaces this VideoView value when the lookup succeeds. If
		// it fails, the screen shows an error and closes.
		duration = videoView.getDuration();
		MediaMetadataRetriever retreiver = new MediaMetadataRetriever();
		try {
			retreiver.setDataSource(playerState.getFilename());
			String time = retreiver
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			duration = Integer.parseInt(time);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error_playing), Toast.LENGTH_LONG).show();
			finish();
		}

		// The toolbar becomes the action bar with its up arrow hidden.
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setTitle(R.string.video_to_audio);

		// The banner stays hidden until onAdLoaded, so an unfilled slot takes no space.
		try {
			if(adView != null){
				adView=null;
			}

			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getResources().getString(R.string.ad_id));
			LinearLayout layout =(LinearLayout)findViewById(R.id.linearlayout_ad);
			layout.removeAllViews();
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.test_device_id))
					.build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if(adView != null)
						adView.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The interstitial is created only while "ad_shown" is false; otherwise interstitialAd
		// stays null, which the Extract click handler checks.
		SharedPreferences adRemoverDetect = getSharedPreferences("all_media_converter_rating", Context.MODE_PRIVATE);
		boolean adShown = adRemoverDetect.getBoolean("ad_shown", false);
		if(!adShown) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
				}
			});
			AdRequest interstitialRequest = new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.test_device_id))
					.build();
			interstitialAd.loadAd(interstitialRequest);
		}
		// Must be built here, before onResume registers completionReceiver with it.
		intentFilter = new IntentFilter();
		intentFilter.addAction(mBroadcastStringAction);

	}

	protected AdView adView;
	

	/**
	 * Releases the banner. It unbinds only when the service reports no job in progress, so a
	 * running extraction keeps its binding.
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		try {
			if (audioService != null) {
				if (!audioService.isProcessing()) {
					JithinUtils.unbindFromService(serviceToken);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        if(telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Sends the toolbar home item to the normal back handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unregisters the receiver that onResume registered, so the two calls must stay paired. It
	 * also saves the playback position.
	 */
	@Override
	protected void onPause() {
		if (adView != null)
				adView.pause();
		unregisterReceiver(completionReceiver);
		Log.i("VideoView", "In on pause");
		playerState.setCurrentTime(videoView.getCurrentPosition());
		videoView.pause();
		super.onPause();
	}
	
	/**
	 * Restores the playback position saved in onPause and re-registers for completion broadcasts.
	 */
	@Override
	protected void onResume()
	{
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
		if (extractionStarted)  {
			Log.i("VideoView", "In on resume");
		}
		videoView.seekTo(playerState.getCurrentTime());
		registerReceiver(completionReceiver, intentFilter);
	}

	/**
	 * Wraps the binder in the interface. If a job is already running, it hides the Extract button
	 * and asks the user to wait.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audioService = VideoToAudioInterface.Stub.asInterface(service);
		try {
			if (audioService.isProcessing()) {
				extractButton.setVisibility(View.GONE);
				Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the service reference and closes the screen, since no job can be started without it.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		audioService = null;
		finish();
	}
	
	private IntentFilter intentFilter;

	/**
	 * completionReceiver acts only on intents carrying this action.
	 */
	public static final String mBroadcastStringAction = "test_broadcast";
	/**
	 * On completion, fills the bar and fetches the output path from the service. "try again" marks
	 * a failed job and only shows a toast. Any other path is scanned and passed to
	 * ShowDialogueAudio, and this screen closes. A failed remote call leaves the path null, and
	 * nothing follows the first toast.
	 */
	private BroadcastReceiver completionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(mBroadcastStringAction)) {
				progressBar.setProgress(100);
				Toast.makeText(ExtractAudio.this, getString(R.string.convetred_to_audio), Toast.LENGTH_SHORT).show();
				String outputPath = null;
				try {
					outputPath = audioService.getOutputPath();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(outputPath != null) {
					if(!outputPath.equals("try again")) {
						File file = new File(outputPath);
						scanMedia(ExtractAudio.this, file);
						// The result screen receives this process's pid along with the file path.
						int pid = android.os.Process.myPid();
						Intent showDialogue = new Intent(ExtractAudio.this, ShowDialogueAudio.class);
						showDialogue.putExtra("file_path", outputPath);
						showDialogue.putExtra("pid",pid);
						startActivity(showDialogue);
						finish();
					}
					else{
						Toast.makeText(ExtractAudio.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
					}
				}
			}
	}};
}
