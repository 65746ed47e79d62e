/*
 * Runs CopyServiceLLP in Robolectric with a COPY or MOVE intent. Its data is the target folder's
 * file Uri, and its extra lists the source paths. The work ends off the test thread, so run waits
 * for the second source's name to appear in the target, pauses, and then expects two copied
 * entries. Each test then compares the bytes at the target and checks whether the sources remain.
 */
package audio.converter.video.cutter.mp3.cutter.FileOperation.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CopyServiceLLPTest {

    /**
     * A fresh folder per test holds a 3-byte a.mp4 and a 2-byte b.mp3. The contents differ, so
     * swapped or truncated results fail the byte checks.
     */
    private File[] sources(String dirName) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        dir.mkdirs();
        File a = new File(dir, "a.mp4");
        File b = new File(dir, "b.mp3");
        Files.write(a.toPath(), new byte[] {1, 2, 3});
        Files.write(b.toPath(), new byte[] {4, 5});
        return new File[] {a, b};
    }

    private void run(String action, File target, File... files) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        // The target folder is not created here; the copy and move tests expect the service to
        // make it.
        Intent intent = new Intent(action, Uri.fromFile(target));
        intent.putStringArrayListExtra("com.uplayer.action.FILES", paths);
        CopyServiceLLP service = Robolectric.buildService(CopyServiceLLP.class, intent).create().startCommand(0, 1).get();
        // Polls up to 100 times at 50 ms, about 5 s. When the file never shows up, the loop simply
        // ends and the count check below fails.
        for (int i = 0; i < 100 && !new File(target, files[1].getName()).exists(); i++) {
            Thread.sleep(50);
        }
        // Extra time for the service to finish its work after the last file appears. In the
        // own-folder test the file already exists, so this pause is the only wait.
        Thread.sleep(100);
        // Both sources must be recorded as copied, including when source and target folder are the
        // same.
        assertTrue(service.copiedFiles.size() == 2);
    }

    @Test
    public void copyPutsCopiesIntoTheTargetFolder() throws Exception {
        File[] src = sources("copyfrom");
        File target = new File(Environment.getExternalStorageDirectory(), "copyto");
        run("com.uplayer.action.COPY", target, src);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(target, "a.mp4").toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(target, "b.mp3").toPath()));
        assertTrue(src[0].exists() && src[1].exists());
    }

    @Test
    public void moveTakesTheFilesIntoTheTargetFolder() throws Exception {
        File[] src = sources("movefrom");
        File target = new File(Environment.getExternalStorageDirectory(), "moveto");
        run("com.uplayer.action.MOVE", target, src);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(target, "a.mp4").toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(target, "b.mp3").toPath()));
        // After a move, neither source is left in place.
        assertFalse(src[0].exists() || src[1].exists());
    }

    @Test
    public void copyIntoTheFilesOwnFolderLeavesThemAsTheyAre() throws Exception {
        File[] src = sources("copyhere");
        // The target is the sources' own folder, so each copy would land on itself. The bytes must
        // come out unchanged.
        run("com.uplayer.action.COPY", src[0].getParentFile(), src);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(src[0].toPath()));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(src[1].toPath()));
    }
}
