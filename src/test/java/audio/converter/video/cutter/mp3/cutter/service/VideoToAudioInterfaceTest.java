/*
 * Tests the generated VideoToAudioInterface binder pair. The local Service stub records every
 * call. asInterface returns the stub itself when it is given the stub, but for a plain Binder that
 * forwards onTransact to the stub it builds a proxy, so each call is written to a Parcel,
 * transacted, and read back by the stub. The test checks that the arguments arrive in order and
 * that the return values come back through the proxy.
 */
package audio.converter.video.cutter.mp3.cutter.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoToAudioInterfaceTest {
    /**
     * started holds the seven arguments of the last start call. isProcessing is true after start
     * until stop is called. getOutputPath puts "/out/" before the output argument, so start must
     * come first.
     */
    static class Service extends VideoToAudioInterface.Stub {
        Object[] started;
        boolean stopped;

        @Override
        public void start(String input, String output, String format, String quality, String bitrate, int vbr, int duration) {
            started = new Object[]{input, output, format, quality, bitrate, vbr, duration};
        }

        @Override
        public void stop() {
            stopped = true;
        }

        @Override
        public boolean isProcessing() {
            return started != null && !stopped;
        }

        @Override
        public String getOutputPath() {
            return "/out/" + started[1];
        }
    }

    @Test
    public void callsCrossTheBinderInOrder() throws RemoteException {
        final Service service = new Service();
        assertSame(service, VideoToAudioInterface.Stub.asInterface(service));
        // A binder without the local interface stands for another process: calls go through the proxy.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes each transaction to the stub, whose onTransact reads the parcel and calls
                // the matching method.
                return service.transact(code, data, reply, flags);
            }
        };
        VideoToAudioInterface proxy = VideoToAudioInterface.Stub.asInterface(remote);
        assertNotSame(service, proxy);

        proxy.start("in.mp4", "out.mp3", "mp3", "2", "192k", 1, 42);
        // The int arguments are boxed to Integer, so the arrays compare equal element by element.
        assertArrayEquals(new Object[]{"in.mp4", "out.mp3", "mp3", "2", "192k", 1, 42}, service.started);
        assertTrue(proxy.isProcessing());
        assertEquals("/out/out.mp3", proxy.getOutputPath());
        proxy.stop();
        assertTrue(service.stopped);
        // After stop, the proxy's isProcessing call returns the stub's false.
        assertEquals(false, proxy.isProcessing());
    }
}
