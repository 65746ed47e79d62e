package audio.converter.video.cutter.mp3.cutter.activity;

import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.extract;
import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.probe;
import static audio.converter.video.cutter.mp3.cutter.activity.FfmpegHost.readable;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import audio.converter.video.cutter.mp3.cutter.HostMediaProvider;
import audio.converter.video.cutter.mp3.cutter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {
    @Test
    public void extractsMp3AndAacIntoExtractedAudio() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File video = readable(HostMediaProvider.ffmpeg(new File(storage, "Movies/clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=3", "-f", "lavfi", "-i", "sine=duration=3",
                "-shortest", "-pix_fmt", "yuv420p"));
        FfmpegHost.startConverterService();
        Object[][] jobs = { // clicks, name ending, what ffprobe sees
                {new int[0], "clip_medium_quality.mp3", "mp3|3.0"},
                {new int[]{R.id.cbr, R.id.min_text}, "clip_128kbps.mp3", "mp3|128000|3.0"},
                {new int[]{R.id.aac}, "clip.aac", "aac|3.0"}};
        for (Object[] job : jobs) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtractAudio.class)
                    .putExtra("videofilename", video.getPath());
            String path = extract(Robolectric.buildActivity(ExtractAudio.class, intent).setup().get(), (int[]) job[0]);
            assertEquals(new File(storage, "AudioVideoConverter/extracted audio/" + job[1]).getPath(), path);
            String entries = job[2].toString().contains("000") ? "stream=codec_name,bit_rate" : "stream=codec_name";
            assertEquals(job[2], probe(path, entries + ":format=duration").replaceAll("(\\.\\d)\\d*", "$1"));
        }
    }
}
