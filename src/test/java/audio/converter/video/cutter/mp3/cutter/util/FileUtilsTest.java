/*
 * Tests FileUtils' output naming and folder listing. Trim names take a three-digit counter past
 * the files that already exist. Target names drop only the last extension and are placed under the
 * AudioVideoConverter folder. Listings come newest-modified first, and a missing folder gives an
 * empty list.
 */
package audio.converter.video.cutter.mp3.cutter.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void trimNamesAreNumberedPastExistingOnes() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "AudioVideoConverter/trimmed video");
        // With no files present, the first free number is 000.
        String first = FileUtils.getTargetFileNameTrim(context, "/sdcard/movie.mp4");
        assertEquals(new File(folder, "trimmed-000-movie.mp4").getPath(), first);
        // Once 000 and 001 exist, the next call skips both and returns 002.
        new File(first).createNewFile();
        new File(folder, "trimmed-001-movie.mp4").createNewFile();
        assertEquals(new File(folder, "trimmed-002-movie.mp4").getPath(),
                FileUtils.getTargetFileNameTrim(context, "/sdcard/movie.mp4"));
    }

    @Test
    public void targetNamesDropOnlyTheLastExtension() {
        File root = new File(Environment.getExternalStorageDirectory(), "AudioVideoConverter");
        // "song.live.mp3" loses only ".mp3". The folder name is joined under the root whether or
        // not it starts with a slash.
        assertEquals(new File(root, "/converted audio/song.live").getPath(),
                FileUtils.getTargetFileNameWithFolder(context, "/a/song.live.mp3", "converted audio"));
        // A name with no extension is kept whole.
        assertEquals(new File(root + "/extracted", "clip").getPath(),
                FileUtils.getTargetFileName(context, "/a/clip", "/extracted"));
    }

    @Test
    public void listsAreNewestFirst() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "list");
        dir.mkdirs();
        File old = new File(dir, "old.mp3");
        File recent = new File(dir, "new.mp3");
        old.createNewFile();
        recent.createNewFile();
        // The two files are created together, so the modification times 1,000,000 and 2,000,000 ms
        // decide the order: new.mp3 comes first.
        old.setLastModified(1000000L);
        recent.setLastModified(2000000L);
        assertEquals(Arrays.asList("new.mp3", "old.mp3"), FileUtils.getFileList(dir.getPath()));
        assertEquals(Arrays.asList(recent.getPath(), old.getPath()), FileUtils.getFilePathList(dir.getPath()));
        // A folder that does not exist gives a list of size zero.
        assertEquals(0, FileUtils.getFileList(new File(dir, "missing").getPath()).size());
    }
}
