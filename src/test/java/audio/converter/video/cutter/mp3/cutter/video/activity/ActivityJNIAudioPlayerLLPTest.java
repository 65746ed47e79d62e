/*
 * Robolectric tests of the audio player activity, reusing the start, idle and media helpers from
 * ActivityVideoPlaybackLLPTest. Storage permissions are granted before each test. play() starts
 * the activity and idles 1.5 s so that playback is under way. The tests open the player from the
 * saved-file dialog and from view intents, then check the title and times, toggling the controls
 * with a tap, mute, pause, closing from the menu, skipping, seeking with the bar, a new intent
 * replacing the song, and a missing file closing the player.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import static audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLPTest.idle;
import static audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLPTest.media;
import static audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLPTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.activity.ShowDialogueAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ActivityJNIAudioPlayerLLPTest {

    @Before
    public void grant() {
        // Granted on the shadow application so that the player's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ActivityJNIAudioPlayerLLP play(Intent intent) {
        ActivityJNIAudioPlayerLLP player = start(ActivityJNIAudioPlayerLLP.class, intent);
        // After 1.5 s the position is about one second in, which the elapsed label shows as
        // "00:01".
        idle(1500);
        return player;
    }

    @Test
    public void theAppsPlayIntentPlaysTheSongWhichMutesPausesAndClosesFromTheMenu() throws Exception {
        File tone = media("Music/tone.mp3", 3);
        ShowDialogueAudio saved = Robolectric.buildActivity(ShowDialogueAudio.class,
                new Intent().putExtra("file_path", tone.getPath())).setup().get();
        saved.findViewById(R.id.dialog_play).performClick();
        // The dialog's play button starts the player; the intent it started is replayed here to
        // open it.
        ActivityJNIAudioPlayerLLP player = play(shadowOf(saved).getNextStartedActivity());
        assertTrue(player.videoView.isPlaying());
        assertEquals("tone.mp3", player.titleText.getText().toString());
        assertEquals("00:01", player.timeText.getText().toString());
        // The total shows "00:03" for the three-second media.
        assertEquals("00:03", player.trimLengthText.getText().toString());
        // Layout has given the seek bar and the time label a real size.
        assertTrue(player.seekBar.getHeight() > 0 && player.timeText.getHeight() > 0);

        // A single tap hides the controls, the next shows them again.
        View controls = player.findViewById(R.id.progress_overlay);
        tap(player);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        tap(player);
        assertEquals(View.VISIBLE, controls.getVisibility());

        AudioManager audio = (AudioManager) player.getSystemService(AudioManager.class);
        // The volume starts at 5, so muting must bring it to 0 and unmuting must restore exactly
        // 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        player.findViewById(R.id.mute_button).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.findViewById(R.id.mute_button).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.findViewById(R.id.player_overlay_play).performClick();
        idle(300);
        assertFalse(player.videoView.isPlaying());

        shadowOf(player).clickMenuItem(R.id.action_close);
        assertTrue(player.isFinishing());
    }

    private static void tap(ActivityJNIAudioPlayerLLP player) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 30 ms apart at the same point make a tap; the 400 ms idle then runs any
        // handling the tap posted.
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 200, 0));
        idle(400);
    }

    private static Intent view(File song) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/*");
    }

    @Test
    public void theSkipButtonsAndTheSeekBarSeekAndANewIntentPlaysItsSong() throws Exception {
        File song = media("Music/long.mp3", 30), other = media("Music/other.mp3", 3);
        ActivityJNIAudioPlayerLLP player = play(view(song));
        long at = player.videoView.getCurrentPosition();
        player.findViewById(R.id.img_ff_fwd).performClick();
        idle(50);
        // The skip jumps 10 s ahead, and the 50 ms idle adds 50 ms of play: at + 10050, within 300
        // ms.
        assertEquals(at + 10050, player.videoView.getCurrentPosition(), 300);

        // The seek bar's place twice, the second time after playback has moved on.
        View bar = player.seekBar;
        int y = bar.getHeight() / 2;
        // x is a quarter of the way along the track inside the padding. A quarter of the 30 s song
        // is 7500 ms.
        int x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4;
        // The second pass comes after another second of play and lands at 7500 again, so the touch
        // sets an absolute position.
        for (int i = 0; i < 2; i++) {
            idle(1000);
            long t = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
            idle(50);
            assertEquals(7500, player.videoView.getCurrentPosition(), 500);
        }

        // onNewIntent is called directly; after 1.5 s of play the path and the title follow the
        // new song.
        player.onNewIntent(view(other));
        idle(1500);
        assertEquals(other.getPath(), player.currentPath);
        assertEquals("other.mp3", player.titleText.getText().toString());
    }

    @Test
    public void aMissingSongClosesThePlayer() {
        // The file does not exist, and setPackage keeps the intent within this app. The player
        // finishes instead of playing.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/nowhere/gone.mp3")), "audio/*")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(play(intent).isFinishing());
    }
}
