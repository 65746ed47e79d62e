/*
 * Robolectric tests run the audio editor on a six-second 440 Hz tone that open() makes with
 * HostMediaProvider.ffmpeg and registers with ShadowMediaPlayer. Playback time moves only when
 * play() advances the main looper's clock, so each test alternates button taps with play() calls
 * to place the start and end marks. The first test picks WAV and saves, waits for the saved toast,
 * then reads the output back with the ffprobe executable, which must be on the PATH. The second
 * test sets the marks in reverse and checks that saving is refused.
 */
package audio.converter.video.cutter.mp3.cutter.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/** The audio editor as the lists' tap and "cut" open it: play, mark, pick a format, save with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorLLPTest {
    /**
     * The folder the editor saves into; the refusal test requires it to be missing or empty.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "AudioVideoConverter/trimmed audio");

    private ActivityAudioEditorLLP open() throws Exception {
        File song = HostMediaProvider.ffmpeg(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=440:duration=6");
        // MediaInfo(6000, 0) gives the shadow player a 6000 ms duration and no preparation delay,
        // matching the six-second tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(6000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAudioEditorLLP.class)
                .putExtra("url", song.getAbsolutePath());
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked straight away.
        return Robolectric.buildActivity(ActivityAudioEditorLLP.class, intent).setup().get();
    }

    /**
     * idleFor moves the paused looper's clock forward and runs the tasks that fall due, so a
     * playing shadow player moves ahead by that many seconds.
     */
    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * With nw=1:nk=1, ffprobe prints bare values one per line, and they are joined with spaces;
     * the test reads the first token as the codec and the second as the duration. Because error
     * output is redirected into the same stream, any ffprobe error text ends up in the result.
     */
    private static String probe(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_name",
                "-of", "default=nw=1:nk=1", f.getAbsolutePath()).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; )
                out.append(line).append(' ');
        }
        // The output has already been read to its end, so this only collects the exited process.
        p.waitFor();
        return out.toString().trim();
    }

    @Test
    public void savesTheMarkedPartInTheChosenFormatIntoTrimmedAudio() throws Exception {
        ActivityAudioEditorLLP editor = open();
        editor.findViewById(R.id.editor_play).performClick();
        // After one second of play, the start mark is 0:01; three more seconds put the end mark at
        // 0:04.
        play(1);
        editor.findViewById(R.id.editor_set_start).performClick();
        play(3);
        editor.findViewById(R.id.editor_set_end).performClick();
        assertTrue(((TextView) editor.findViewById(R.id.editor_start)).getText().toString().contains("0:01"));
        assertTrue(((TextView) editor.findViewById(R.id.editor_end)).getText().toString().contains("0:04"));

        editor.findViewById(R.id.editor_format).performClick();
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        // Finds the list position whose label is "wav", ignoring case.
        int wav = -1;
        for (int i = 0; i < formats.getListView().getCount(); i++)
            if (formats.getListView().getItemAtPosition(i).toString().equalsIgnoreCase("wav"))
                wav = i;
        shadowOf(formats.getListView()).performItemClick(wav);
        // Runs the work that the item click posted, so the format is set before saving.
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.editor_save).performClick();
        // The expected name is the source's base name, the start and end seconds and the chosen
        // extension: "tone" + "_1-4" + ".wav".
        File out = new File(folder, "tone_1-4.wav");
        String saved = editor.getString(R.string.editor_saved, out.getAbsolutePath());
        // Waits up to 200 × 50 ms = 10 s for the saved toast, idling the main looper on each round
        // so posted work can run.
        for (int i = 0; i < 200 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        String[] probed = probe(out).split(" ");
        assertEquals("pcm_s16le", probed[0]);
        // A WAV is stored as 16-bit PCM, and 4 s − 1 s gives a 3.0 s duration, within 0.1 s.
        assertEquals(3.0, Double.parseDouble(probed[1]), 0.1);
    }

    @Test
    public void anEndBeforeTheStartIsRefusedAndNothingIsSaved() throws Exception {
        ActivityAudioEditorLLP editor = open();
        editor.findViewById(R.id.editor_play).performClick();
        // The end mark is set at 0:01 and the start mark two seconds later at 0:03, so the start
        // falls after the end.
        play(1);
        editor.findViewById(R.id.editor_set_end).performClick();
        play(2);
        editor.findViewById(R.id.editor_set_start).performClick();
        editor.findViewById(R.id.editor_save).performClick();
        assertEquals(editor.getString(R.string.invalid_timing), ShadowToast.getTextOfLatestToast());
        // After a refusal the save button stays enabled, so the user can try again.
        assertTrue(editor.findViewById(R.id.editor_save).isEnabled());
        assertFalse(folder.exists() && folder.list().length > 0);
    }
}
