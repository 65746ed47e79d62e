/*
 * Checks the media file filter and AppDirs.isInternalPath against real files on Robolectric's
 * external storage. With hidden entries off, the filter accepts a video whose extension is in
 * capitals and plain folders, and it refuses audio, dot-prefixed names and Android/data. Turning
 * the flag on admits the hidden file and the hidden folder. The second test accepts only paths
 * inside the primary storage root as internal.
 */
package app.core.base.common.shared.lib.media.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import audio.converter.video.cutter.mp3.cutter.utils.AppDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaFileFilterTest {

    @Test
    public void videosAndFoldersPassHiddenOnesOnlyWhenShown() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File video = new File(root, "Clip.MKV");
        File song = new File(root, "song.mp3");
        File hiddenVideo = new File(root, ".secret.mp4");
        File hiddenDir = new File(root, ".private");
        File appData = new File(root, "Android/data");
        video.createNewFile();
        song.createNewFile();
        hiddenVideo.createNewFile();
        hiddenDir.mkdirs();
        appData.mkdirs();

        // The boolean decides whether dot-prefixed entries pass, as the two filters show. The
        // string is passed as it stands.
        MediaFileFilter filter = new MediaFileFilter("excludecomon", false);
        assertTrue(filter.accept(video));
        // Android passes while Android/data is refused, so the exclusion targets that path and not
        // the top folder.
        assertTrue(filter.accept(new File(root, "Android")));
        assertFalse(filter.accept(song));
        assertFalse(filter.accept(hiddenVideo));
        assertFalse(filter.accept(hiddenDir));
        assertFalse(filter.accept(appData));

        MediaFileFilter showing = new MediaFileFilter("excludecomon", true);
        assertTrue(showing.accept(hiddenVideo));
        assertTrue(showing.accept(hiddenDir));
    }

    @Test
    public void onlyPathsOnPrimaryStorageAreInternal() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertTrue(AppDirs.isInternalPath(root + "/Movies/a.mp4"));
        // root + "-other" shares the root as a string prefix without lying under it, so the check
        // must compare whole folders.
        assertFalse(AppDirs.isInternalPath(root + "-other/a.mp4"));
        assertFalse(AppDirs.isInternalPath("/storage/1234-ABCD/a.mp4"));
    }
}
