/*
 * Plays a chosen video file and extracts its audio through a bound conversion service, in the
 * format the user picks. onCreate reads the file path from the launching intent and starts
 * playback with custom play, skip and seek controls. It also wires two radio groups and a
 * three-stop quality bar into the format, encodingMode and quality fields. Pressing Extract pauses
 * playback and calls extractAudio2, which builds the output name and settings, hands them to the
 * service and runs a timer that fills an estimated progress bar. resultReceiver is registered
 * between onResume and onPause; it waits for the completion broadcast, asks the service for the
 * output path and opens the result screen.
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import audio.converter.video.cutter.mp3.cutter.util.TimerUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * Acts as its own ServiceConnection for the conversion service and as the listener of the player
 * seek bar; the quality bar has a separate listener.
 */
public class AudioConverter extends AppCompatActivity implements ServiceConnection, SeekBar.OnSeekBarChangeListener {
    /**
     * Kept so onDestroy can stop the call-state listener registered in onCreate.
     */
    TelephonyManager telephonyManager;
    private Toolbar toolbar;
    private IntentFilter intentFilter;
    /**
     * Token returned by JithinUtils.bindToService in onCreate and handed back to
     * JithinUtils.unbindFromService in onDestroy.
     */
    private JithinUtils.ServiceToken serviceToken;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; extractAudio2
     * starts nothing while it is null.
     */
    private VideoToAudioInterface audioService;
    public static final int progress_bar_type = 0;
    private LinearLayout progressLayout;
    private VideoView videoView;
    private SeekBar qualitySeekBar;
    /**
     * Media length in milliseconds, read from the file metadata in onCreate; passed to the service
     * and used to size the progress timer.
     */
    private int duration;
    private RadioGroup formatGroup;
    private RadioGroup encodingGroup;
    private TextView qualityText;
    private TextView minText;
    private TextView medText;
    private TextView maxText;
    private String outputFileName;
    private CountDownTimer countDownTimer;
    private InterstitialAd interstitialAd;
    protected AdView adView;
    ProgressBar progressBar;
    TextView currentTimeText;
    TextView lengthText;
    private TextView musicTitle;
    private TextView extensionText;
    String fileName;
    String url;
    /**
     * Set from quality only for mp3 with cbr encoding; every other case passes on its last value,
     * which starts as "256k".
     */
    private String bitrate = "256k";
    private String format = "mp3";
    /**
     * Either "vbr" or "cbr", set by the encoding radio group.
     */
    private String encodingMode = "vbr";
    /**
     * Holds 0, 1 or 2 for the min, med and max stops. The quality bar listener derives it, and
     * extractAudio2 maps it to a bitrate or a VBR level. Starts at 1 to match the bar's initial
     * middle stop.
     */
    private int quality = 1;
    private SeekBar playerSeekBar;
    private Button extractButton;
    /**
     * True while playback is meant to run; the play button, Extract, completion and onPause change
     * it together with the button icon.
     */
    boolean playing = true;
    /**
     * Position in ms captured on pause and used to resume; reset to 0 on completion so the next
     * play restarts from the beginning.
     */
    int savedPosition;
    /**
     * Target of the last skip. When seekPending is set, it takes priority over savedPosition when
     * playback resumes after skipping while paused.
     */
    int seekPosition = 0;
    boolean seekPending = false;
    private Handler handler = new Handler();
    /**
     * Holds the file path and the position saved in onPause, so onResume can seek back to it.
     */
    private VideoPlayerState playerState = new VideoPlayerState();
    ImageView rewindButton;
    ImageView playPauseButton;
    ImageView forwardButton;
    /**
     * The action resultReceiver filters for; a broadcast with it marks the conversion as finished.
     */
    public static final String mBroadcastStringAction = "test_broadcast";
    int mode = 1;
    /**
     * Set once extraction is requested; otherwise only read to decide whether onResume logs.
     */
    private boolean extracting = false;

    /**
     * Pauses the video when the phone starts ringing; every call state is also passed on to the
     * superclass.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Kills the app's own process by its pid, which ends every activity of the app, not only this
     * one.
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
     * Asks the system media scanner to index the given file so it appears in the media store; any
     * exception is only printed.
     */
    public static void scanMedia(final Context context, final File file) {
        try {
            final Uri contentUri = Uri.fromFile(file);
            final Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            context.sendBroadcast(scanFileIntent);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the output path and encoder settings from format, encodingMode and quality, then
     * starts the service job; duration must already hold the media length. Example: mp3 with vbr
     * and quality 2 gives "<base>_high_quality.mp3" with level 0. Example: mp3 with cbr and
     * quality 0 gives "<base>_128kbps.mp3" with bitrate "128k".
     */
    protected void extractAudio2() {

        // VBR level passed to the service; it stays 5 except for mp3 with vbr, which sets 0, 5 or
        // 9.
        int excuteQuality = 5;
        extracting = true;

        String filename = playerState.getFilename();
        // Base output path without an extension, derived by FileUtils from the source path and the
        // "/converted audio" folder name.
        String output = FileUtils.getTargetFileName(this,filename,"/converted audio");


        // Non-mp3 formats only get an extension; quality and encoding mode change neither their
        // name nor their settings.
        if (format.equals("aac")) {
            output += ".aac";
        } else if (format.equals("wma")) {
            output += ".wma";
        } else if (format.equals("ac3")) {
            output += ".ac3";
        } else if (format.equals("wav")) {
            output += ".wav";
        } else if (format.equals("flac")) {
            output += ".flac";
        } else if (format.equals("mp3")) {

            // An encodingMode other than "cbr" or "vbr" matches no case, so only ".mp3" is added.
            switch (encodingMode) {
                case "cbr":

                    if (quality == 2) {
                        bitrate = "320k";
                        output += "_" + bitrate + "bps";
                    } else if (quality == 1) {
                        bitrate = "256k";
                        output += "_" + bitrate + "bps";
                    } else {
                        bitrate = "128k";
                        output += "_" + bitrate + "bps";
                    }

                    break;

                case "vbr":

                    if (quality == 2) {
                        excuteQuality = 0;
                        output += "_high_quality";
                    } else if (quality == 1) {
                        excuteQuality = 5;
                        output += "_medium_quality";
                    } else {
                        excuteQuality = 9;
                        output += "_low_quality";
                    }

                    break;


            }

            output += ".mp3";

        }

        outputFileName = output;

        // Without a connected service nothing starts and the Extract button stays visible, even
        // though extracting is already true.
        if (audioService != null) {


            extractButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // The progress bar is only an estimate, ticking for a quarter of the media duration.
            // For example, a 200000 ms file gives a 50000 ms countdown with a 500 ms interval, so
            // about 100 ticks. The bar is set to 100 when the completion broadcast arrives. A
            // duration under 400 ms would make interval 0, so it is kept at 1 ms at least.
            int countDown = duration / 4;
            int interval = Math.max(1, countDown / 100);
            countDownTimer = new CountDownTimer(countDown, interval) {
                // Counts ticks, about 100 over the countdown, and adds one progress unit per tick.
                int progressValue = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    progressValue++;
                    progressBar.setProgress(progressValue);
                }

                @Override
                public void onFinish() {
                }
            };

            countDownTimer.start();

            try {
                audioService.start(filename, outputFileName, format, encodingMode, bitrate, excuteQuality, duration);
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
     * Converts both times to whole seconds before dividing, so sub-second parts are dropped.
     * Example: 45500 of 180000 ms gives 45 / 180 = 0.25, returned as 25. If the total is under
     * 1000 ms, the divisor is 0. The double division then gives NaN for a zero current time, which
     * intValue turns into 0, or Infinity, which intValue turns into Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds / totalSeconds)) * 100;
        return percentage.intValue();
    }

    @SuppressLint("NewApi")
    public int getScreenDimen(String type) {

        int width;
        int height;
        int sdk_int = Build.VERSION.SDK_INT;
        // Devices below HONEYCOMB_MR2 lack Display.getSize, so the older getWidth and getHeight
        // calls are used there.
        if (sdk_int < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
        } else {

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        }
        if (type.equals("width")) {
            return width;
        }
        return height;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Binding is asynchronous. onServiceConnected runs on the main thread after onCreate
        // returns, so extractButton is already assigned when that callback touches it.
        serviceToken = JithinUtils.bindToService(this, this);

        setContentView(R.layout.convert_audio);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Window window = this.getWindow();

        // let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        // Precondition: the launching intent must carry extras with a "url" string that holds the
        // media file path.
        url = getIntent().getExtras().getString("url");

        playerState.setFilename(url);
        videoView = (VideoView) findViewById(R.id.VideoView);
        videoView.setVideoPath(playerState.getFilename());

        currentTimeText = (TextView) findViewById(R.id.player_overlay_time);
        lengthText = (TextView) findViewById(R.id.player_overlay_length);
        musicTitle = (TextView) findViewById(R.id.music_title);
        extensionText = (TextView) findViewById(R.id.extension);

        // Takes the text after the last '/'; with no '/' lastIndexOf returns -1 and the whole
        // string is kept.
        fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

        // Example: "/sdcard/Movies/clip.mp4" shows the title "clip" and the extension "mp4". A
        // name without a dot makes substring(0, -1) throw, and both labels are blanked instead.
        try {
            musicTitle.setText(fileName.substring(0, fileName.lastIndexOf(".")));
            extensionText.setText(fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()));
        } catch (Exception e) {
            musicTitle.setText("");
            extensionText.setText("");
        }

        lengthText = (TextView) findViewById(R.id.player_overlay_length);
        playerSeekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        playerSeekBar.setOnSeekBarChangeListener(this);

        playPauseButton = (ImageView) findViewById(R.id.play_pause);

        // When resuming, a pending skip target is used first, then savedPosition. Position 0 is
        // used when savedPosition is not below the duration. After completion savedPosition is 0,
        // so a finished video also restarts from the start through the first branch.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle between playing and paused
                if (playing) {

                    playing = false;
                    playPauseButton.setImageResource(R.drawable.ic_play_orange);
                    savedPosition = videoView.getCurrentPosition();
                    videoView.pause();
                } else {

                    // continue play
                    playing = true;

                    playPauseButton.setImageResource(R.drawable.ic_pause_orange);

                    // if paused and not finished
                    if (savedPosition < videoView.getDuration()) {

                        // pending seek
                        if (seekPending) {

                            // start from the position skipped to while paused
                            videoView.seekTo(seekPosition);
                            // Cleared so that a later resume without a new skip goes back to
                            // savedPosition.
                            seekPending = false;
                        } else {
                            // start from saved position
                            videoView.seekTo(savedPosition);
                        }
                        videoView.start();
                        // if playback has finished
                    } else {
                        videoView.seekTo(0);
                        videoView.start();
                    }

                }
            }
        });

        forwardButton = (ImageView) findViewById(R.id.forward);

        // Example: at 30000 ms of a 180000 ms video the target is 40000 ms, and the bar moves to
        // 40 / 180 seconds, which is 22.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // while paused, remember the skipped position for the next resume
                if (!playing) {
                    seekPending = true;
                }

                // skip forward by 10 seconds
                seekPosition = videoView.getCurrentPosition();

                seekPosition += 10000;
                videoView.seekTo(seekPosition);

                int progress = getProgressPercentage(seekPosition, videoView.getDuration());
                playerSeekBar.setProgress(progress);
            }
        });


        rewindButton = (ImageView) findViewById(R.id.rewind);

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // while paused, remember the skipped position for the next resume
                if (!playing) {
                    seekPending = true;
                }
                seekPosition = videoView.getCurrentPosition();
                // skip back by 10 seconds
                seekPosition -= 10000;
                // Clamped at zero: from 4000 ms the target would be -6000 ms, so it becomes 0.
                if (seekPosition < 0) seekPosition = 0;
                videoView.seekTo(seekPosition);

                int progress = getProgressPercentage(seekPosition, videoView.getDuration());
                playerSeekBar.setProgress(progress);
            }
        });


        // A MediaController is attached but kept invisible; the custom overlay buttons drive
        // playback instead.
        MediaController mc = new MediaController(this);
        videoView.setMediaController(mc);
        mc.setVisibility(View.INVISIBLE);
        videoView.requestFocus();

        // At the end of the video, resets the controls so the next play press starts again from
        // position 0.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                playPauseButton.setImageResource(R.drawable.ic_play_orange);
                savedPosition = 0;
                playing = false;
            }
        });

        videoView.setBackgroundColor(getResources().getColor(R.color.windowBackground_light));
        // Playback starts as soon as the screen opens, and updateProgressBar begins the 100 ms
        // loop that keeps the time labels and the player bar current.
        videoView.start();
        updateProgressBar();

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.ex_progress);
        // Hidden until extractAudio2 swaps it in for the Extract button.
        progressLayout.setVisibility(View.GONE);

        formatGroup = (RadioGroup) findViewById(R.id.format);
        // Maps each radio id to the format string that extractAudio2 turns into an extension; an
        // unknown id leaves format unchanged.
        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.mp3) {
                    format = "mp3";

                } else if (checkedId == R.id.aac) {
                    format = "aac";

                } else if (checkedId == R.id.wma) {
                    format = "wma";

                } else if (checkedId == R.id.ac3) {
                    format = "ac3";

                } else if (checkedId == R.id.wav) {
                    format = "wav";

                } else if (checkedId == R.id.flac) {
                    format = "flac";

                }

            }
        });

        encodingGroup = (RadioGroup) findViewById(R.id.encoding);
        // Switches the labels between quality and bitrate wording. The label views are looked up
        // further down in onCreate, before any user can change the selection.
        encodingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.vbr) {
                    encodingMode = "vbr";
                    qualityText.setText(getResources().getText(R.string.quality));
                    minText.setText(getResources().getString(R.string.min));
                    medText.setText(getResources().getString(R.string.med));
                    maxText.setText(getResources().getString(R.string.max));
                } else if (checkedId == R.id.cbr) {
                    encodingMode = "cbr";
                    qualityText.setText(getResources().getText(R.string.bitrate));
                    minText.setText(getResources().getString(R.string.minkbps));
                    medText.setText(getResources().getString(R.string.medkbps));
                    maxText.setText(getResources().getString(R.string.maxkbps));

                }

            }
        });

        qualityText = (TextView) findViewById(R.id.quality_text);
        minText = (TextView) findViewById(R.id.min_text);
        medText = (TextView) findViewById(R.id.med_text);
        maxText = (TextView) findViewById(R.id.max_text);
        // Medium starts highlighted to match quality 1 and the bar's middle stop.
        medText.setTextColor(getResources().getColor(R.color.yellow));

        minText.setOnClickListener(minClickListener);
        medText.setOnClickListener(medClickListener);
        maxText.setOnClickListener(maxClickListener);

        qualitySeekBar = (SeekBar) findViewById(R.id.quality_seekbar);
        // Range 0 to 8 with stops at 0, 4 and 8 for min, med and max; the listener snaps any other
        // value to one of them.
        qualitySeekBar.setMax(8);
        qualitySeekBar.incrementProgressBy(1);

        // Set before the listener is attached, so no snapping runs and quality keeps its default
        // of 1.
        qualitySeekBar.setProgress(4);
        qualitySeekBar.setOnSeekBarChangeListener(qualityChangeListener);

        extractButton = (Button) findViewById(R.id.extract_button);
        // Pauses the video the same way the pause button does, so a later resume continues from
        // the same point, then requests extraction.
        extractButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playing = false;
                savedPosition = videoView.getCurrentPosition();
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.ic_play_orange);
                extractAudio2();

                // The interstitial is shown at most once while the app's data is kept. After it is
                // shown, the "ad_shown2" flag stays true, onCreate no longer creates the ad, and
                // interstitialAd stays null.
                SharedPreferences prefs = getSharedPreferences("all_media_converter_rating",MODE_PRIVATE);
                boolean ad_shown = prefs.getBoolean("ad_shown2",false);

                if(!ad_shown) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("ad_shown2", true);
                        editor.commit();
                    }
                }
            }
        });

        // The metadata value in milliseconds replaces this. If the path cannot be read or has no
        // duration, setDataSource or parseInt throws, and the screen closes with an error toast.
        duration = videoView.getDuration();
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(playerState.getFilename());
            duration = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_playing), Toast.LENGTH_LONG).show();
            finish();
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(R.string.audio_converter);

        // The banner is added to its container hidden and made visible only when an ad loads, so a
        // failed load leaves no visible banner.
        try {
            if (adView != null) {
                adView = null;
            }
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getResources().getString(R.string.ad_id));
            LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_ad);
            layout.removeAllViews();
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();

            adView.loadAd(adRequest);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = getSharedPreferences("all_media_converter_rating",MODE_PRIVATE);
        boolean ad_shown = prefs.getBoolean("ad_shown2",false);
        // The interstitial is created and loaded only while the flag is unset, so the Extract
        // handler can show it without waiting.
        if(!ad_shown) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }
            });
            AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
            interstitialAd.loadAd(adRequest1);
        }

        // Built here and used by onResume, which runs after onCreate, to register resultReceiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction(mBroadcastStringAction);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        try {
            if (audioService != null && !audioService.isProcessing()) {
                JithinUtils.unbindFromService(serviceToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        handler.removeCallbacks(progressUpdater);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Setting the bar to 0 fires qualityChangeListener when the value changes, and that listener
     * updates quality. The same colours are also set here directly.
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
     * With max 8, r1 is 2 and r2 is 4: progress 0 to 2 gives quality 0, 3 and 4 give 1, and 5 to 8
     * give 2. The bar is then snapped to 0, 4 or 8, so a drag to 6 becomes quality 2 with progress
     * 8. The snapped value lies in the same band, so the nested callback it triggers picks the
     * same quality.
     */
    private SeekBar.OnSeekBarChangeListener qualityChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int max = 8;
            int min = 0;
            int r1 = max / 3;
            int r2 = (max / 3) * 2;

            if (progress > r2) {
                quality = 2;
            } else if (progress > r1 && progress < r2 + 1) {
                quality = 1;
            } else {
                quality = 0;
            }

            switch (quality) {
                case 0:
                    seekBar.setProgress(min);
                    minText.setTextColor(getResources().getColor(R.color.yellow));
                    medText.setTextColor(getResources().getColor(R.color.text_color_white));
                    maxText.setTextColor(getResources().getColor(R.color.text_color_white));
                    break;
                case 1:
                    seekBar.setProgress(max / 2);
                    minText.setTextColor(getResources().getColor(R.color.text_color_white));
                    medText.setTextColor(getResources().getColor(R.color.yellow));
                    maxText.setTextColor(getResources().getColor(R.color.text_color_white));
                    break;
                case 2:
                    seekBar.setProgress(max);
                    minText.setTextColor(getResources().getColor(R.color.text_color_white));
                    medText.setTextColor(getResources().getColor(R.color.text_color_white));
                    maxText.setTextColor(getResources().getColor(R.color.yellow));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        unregisterReceiver(resultReceiver);
        Log.i("VideoView", "In on pause");
        playerState.setCurrentTime(videoView.getCurrentPosition());
        playing = false;
        savedPosition = videoView.getCurrentPosition();
        playPauseButton.setImageResource(R.drawable.ic_play_orange);
        videoView.pause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        if (extracting) {
            Log.i("VideoView", "In on resume");
        }
        videoView.seekTo(playerState.getCurrentTime());
        registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Handles only the mBroadcastStringAction action. A path of "try again" from the service is
     * treated as failure. Any other non-null path is scanned into the media store and opened in
     * ShowDialogueAudio together with this process id, and this screen finishes. A null path, as
     * after a RemoteException, leads to nothing beyond the toast.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent result) {
            if (result != null) {
                if (result.getAction().equals(mBroadcastStringAction)) {
                    progressBar.setProgress(100);
                    Toast.makeText(AudioConverter.this, getString(R.string.convetred_to_audio), Toast.LENGTH_SHORT).show();
                    String path = null;
                    try {
                        path = audioService.getOutputPath();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    if (path != null) {
                        if (!"try again".equals(path)) {
                            scanMedia(AudioConverter.this, new File(path));
                            int pid = android.os.Process.myPid();
                            Intent intent = new Intent(AudioConverter.this, ShowDialogueAudio.class);
                            intent.putExtra("file_path", path);
                            intent.putExtra("pid", pid);
                            startActivity(intent);
                            finish();

                        } else {
                            Toast.makeText(AudioConverter.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }

        }
    };

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // If the service already has a job running, the Extract button is hidden so a second job
        // cannot be started from this screen.
        audioService = VideoToAudioInterface.Stub.asInterface(iBinder);
        try {
            if (audioService.isProcessing()) {
                extractButton.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Losing the service ends this screen, since both extraction and the result path depend on
        // it.
        audioService = null;
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Both touch callbacks remove the updater so it does not overwrite the thumb while the
        // user drags; it restarts after the seek. TimerUtils.progressToTimer turns the bar value
        // and the total length into a position in ms.
        handler.removeCallbacks(progressUpdater);
        int totalDuration = videoView.getDuration();
        int currentDuration = TimerUtils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        videoView.seekTo(currentDuration);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Each call starts one more self-reposting chain, so onStopTrackingTouch removes the
        // pending runnable before calling this.
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * This reschedules itself every 100 ms until the player seek bar's touch callbacks or
     * onDestroy remove it.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            // Reads the length and position from the VideoView on every run, so the labels also
            // follow seeks made with the skip buttons.
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            // Displaying Total Duration time
            lengthText.setText("" + TimerUtils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            currentTimeText.setText("" + TimerUtils.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            playerSeekBar.setProgress(progress);

            // Running this again after 100 milliseconds
            handler.postDelayed(this, 100);
        }
    };
}
