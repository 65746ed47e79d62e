/*
 * Plays one audio file, lets the user mark a start and an end at the playing position, and cuts
 * that range into a new file on a worker thread. onCreate prepares the player synchronously, so
 * later calls can rely on a prepared player. startMs and endMs hold the marks in milliseconds.
 * save() checks the marks, builds the output name, pauses playback and hands the range in seconds
 * to CutTask, whose result re-enables the save button. onDestroy stops the position updates before
 * it releases the player.
 */
package audio.converter.video.cutter.mp3.cutter.cutter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.util.TimerUtils;
import audio.converter.video.cutter.mp3.cutter.widgets.SpinnerTextView;

import java.io.File;
import java.util.Locale;

import mp3.converter.video.converter.natives.VideoToMp3;

/**
 * Audio editor, started with the file's path in the extra "url": plays the file, marks a start and
 * an end at the playing position, and saves that part with ffmpeg, in the format chosen with
 * settingsButton, into the output folder's "trimmed audio" subfolder (the folder ResultTrimAudio
 * lists).
 */
public class ActivityAudioEditorLLP extends AppCompatActivity implements View.OnClickListener {

    /** Tells SpinnerTextView which editor takes the picked output format. */
    public static class OutputFormatListener implements SpinnerTextView.ItemSelectedListener {
        public final ActivityAudioEditorLLP editor;

        public OutputFormatListener(ActivityAudioEditorLLP editor) {
            this.editor = editor;
        }
    }

    /** The output format choice; SpinnerTextView reads its selection. */
    public SpinnerTextView settingsButton;
    /** The saved file's extension with its dot, set by SpinnerTextView when a format is picked. */
    public String outputExtension;
    /** True once an output format has been picked; until then the cut keeps the input's format. */
    public boolean hasOutputFile;

    /**
     * Comes from the "url" extra. Both the player and the ffmpeg command read it.
     */
    private String inputPath;
    private MediaPlayer player;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView startText;
    private TextView endText;
    private Button playButton;
    private Button saveButton;
    /**
     * The marks are in player milliseconds and are only ever set from the current playing
     * position. They are checked against each other only in save().
     */
    private int startMs;
    private int endMs;
    /**
     * The handler is created with the activity on the main thread, so positionUpdater runs there
     * and may touch the views.
     */
    private final Handler handler = new Handler();

    /**
     * Refreshes the bar and the time every 200 ms and stops re-posting itself once playback pauses
     * or completes. Each press of play posts it again.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            showPosition(player.getCurrentPosition());
            if (player.isPlaying()) {
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_editor_llp);
        setTitle(R.string.editor_title);

        Bundle extras = getIntent().getExtras();
        inputPath = extras != null ? extras.getString("url") : null;
        // Without a path there is nothing to play or cut, so the screen closes before any view or
        // player is set up.
        if (inputPath == null) {
            finish();
            return;
        }
        String name = new File(inputPath).getName();
        int dot = name.lastIndexOf('.');
        // The default keeps the input's extension with its dot: "song.wav" gives ".wav". A name
        // with no dot, or whose only dot comes first as in ".hidden", gives ".mp3".
        outputExtension = dot > 0 ? name.substring(dot) : ".mp3";

        ((TextView) findViewById(R.id.editor_file_name)).setText(name);
        seekBar = (SeekBar) findViewById(R.id.editor_seek_bar);
        positionText = (TextView) findViewById(R.id.editor_position);
        startText = (TextView) findViewById(R.id.editor_start);
        endText = (TextView) findViewById(R.id.editor_end);
        playButton = (Button) findViewById(R.id.editor_play);
        saveButton = (Button) findViewById(R.id.editor_save);
        settingsButton = (SpinnerTextView) findViewById(R.id.editor_format);
        // Hooks the format picker to this editor, so a picked format can replace the default
        // extension.
        settingsButton.listener = new OutputFormatListener(this);
        playButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        findViewById(R.id.editor_set_start).setOnClickListener(this);
        findViewById(R.id.editor_set_end).setOnClickListener(this);

        player = new MediaPlayer();
        try {
            player.setDataSource(inputPath);
            // prepare() is synchronous, so getDuration() below is valid. If the file cannot be
            // opened, the screen ends instead of keeping an unusable player.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_playing), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the label is reset here; positionUpdater stops by itself because
                // isPlaying() is now false.
                playButton.setText(R.string.editor_play);
            }
        });

        startMs = 0;
        // The initial range covers the whole file, so saving without setting marks cuts its full
        // length.
        endMs = player.getDuration();
        // The bar's units are milliseconds, the same as seekTo and getCurrentPosition.
        seekBar.setMax(endMs);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // showPosition also fires this callback when it sets the progress, so only drags
                // by the user seek the player.
                if (fromUser) {
                    player.seekTo(progress);
                    positionText.setText(TimerUtils.milliSecondsToTimer(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        showPosition(0);
        showRange();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_play:
                if (player.isPlaying()) {
                    player.pause();
                    playButton.setText(R.string.editor_play);
                } else {
                    player.start();
                    playButton.setText(R.string.editor_pause);
                    // Restarts the updater, which stopped when playback last paused.
                    handler.post(positionUpdater);
                }
                break;
            case R.id.editor_set_start:
                // The marks are read from the player, not from the bar, so they match what is
                // heard.
                startMs = player.getCurrentPosition();
                showRange();
                break;
            case R.id.editor_set_end:
                endMs = player.getCurrentPosition();
                showRange();
                break;
            case R.id.editor_save:
                save();
                break;
        }
    }

    private void showPosition(int position) {
        seekBar.setProgress(position);
        positionText.setText(TimerUtils.milliSecondsToTimer(position));
    }

    private void showRange() {
        startText.setText(getString(R.string.editor_start, TimerUtils.milliSecondsToTimer(startMs)));
        endText.setText(getString(R.string.editor_end, TimerUtils.milliSecondsToTimer(endMs)));
    }

    /** Refuses an end that does not come after the start; otherwise cuts start..end into the folder. */
    private void save() {
        // Equal marks are refused too, as a zero-length cut. This also catches an end that was set
        // before a later start.
        if (endMs <= startMs) {
            Toast.makeText(this, getString(R.string.invalid_timing), Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.output_folder) + "/" + "trimmed audio");
        folder.mkdirs();
        String name = new File(inputPath).getName();
        int dot = name.lastIndexOf('.');
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        // If no format was picked, the input's extension is kept, worked out the same way as in
        // onCreate.
        String extension = hasOutputFile ? outputExtension : (dot > 0 ? name.substring(dot) : ".mp3");
        // Seconds are truncated in the name: "song.mp3" with marks at 12500 and 45000 ms becomes
        // "song_12-45.mp3".
        File output = new File(folder, baseName + "_" + (startMs / 1000) + "-" + (endMs / 1000) + extension);

        // Pausing first also stops positionUpdater and resets the play label.
        if (player.isPlaying()) {
            player.pause();
            playButton.setText(R.string.editor_play);
        }
        // The button stays disabled until CutTask finishes, so it starts only one cut at a time.
        saveButton.setEnabled(false);
        saveButton.setText(R.string.editor_saving);
        new CutTask(output).execute(seconds(startMs), seconds(endMs));
    }

    /** Milliseconds as ffmpeg's seconds with three decimals. */
    private static String seconds(int ms) {
        // Locale.US keeps a dot as the decimal mark whatever the device locale is: 12500 ms gives
        // "12.500".
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /** Runs the cut on a worker thread through the app's ffmpeg binding, then reports the result. */
    private class CutTask extends AsyncTask<String, Void, Integer> {
        private final File output;

        CutTask(File output) {
            this.output = output;
        }

        @Override
        protected Integer doInBackground(String... range) {
            // -y overwrites an existing file of the same name, -ss and -to bound the cut in input
            // time, and -vn drops any video stream. The output's extension decides the format.
            String[] command = {"ffmpeg", "-y", "-i", inputPath, "-ss", range[0], "-to", range[1],
                    "-vn", output.getAbsolutePath()};
            // The binding takes the argument array and its length, and its int result is treated
            // as success only when it is 0.
            return new VideoToMp3().myCommand_(command, command.length);
        }

        @Override
        protected void onPostExecute(Integer result) {
            saveButton.setEnabled(true);
            saveButton.setText(R.string.editor_save);
            // Success needs both a zero result and a non-empty file; otherwise the output is
            // deleted, so no partial file is left.
            if (result == 0 && output.length() > 0) {
                // The scan broadcast lets media lists see the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(output)));
                Toast.makeText(ActivityAudioEditorLLP.this,
                        getString(R.string.editor_saved, output.getAbsolutePath()), Toast.LENGTH_LONG).show();
            } else {
                output.delete();
                Toast.makeText(ActivityAudioEditorLLP.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // player is still null when onCreate closed the screen for a missing path, so it is
        // checked here and in onDestroy.
        if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setText(R.string.editor_play);
        }
    }

    @Override
    protected void onDestroy() {
        // The callbacks are removed first, so a pending update never calls the released player.
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
