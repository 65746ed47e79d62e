/*
 * Round-trips MediaWrapperLLP through an Android Parcel and through Java serialization, and checks
 * that the copy's fields match the original. The parcel test uses a real temp file of 123 bytes,
 * so the size and modification time come from disk.
 */
package audio.converter.video.cutter.mp3.cutter.objects;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaWrapperLLPTest {
    @Test
    public void survivesAParcel() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        // 123 zero bytes give the known size that the test checks later.
        Files.write(file.toPath(), new byte[123]);
        MediaWrapperLLP media = new MediaWrapperLLP(file.getPath());

        Parcel parcel = Parcel.obtain();
        media.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        MediaWrapperLLP copy = (MediaWrapperLLP) MediaWrapperLLP.CREATOR.createFromParcel(parcel);

        assertEquals(file.getName(), copy.fileName);
        assertEquals(file.getPath(), copy.uriString);
        assertEquals(media.uri, copy.uri);
        assertEquals(Long.valueOf(123), copy.getSize());
        assertEquals(media.getLastModified(), copy.getLastModified());
    }

    @Test
    public void survivesJavaSerialization() throws Exception {
        // The path need not exist. The space in the name checks that fileName keeps the last path
        // segment whole.
        MediaWrapperLLP media = new MediaWrapperLLP("/sdcard/Movies/Clip One.mp4");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(media);
        MediaWrapperLLP copy = (MediaWrapperLLP) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Clip One.mp4", copy.fileName);
        assertEquals(media.uri, copy.uri);
    }
}
