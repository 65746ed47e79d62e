/*
 * Checks that milliSecondsToTimer prints the hour only when it is nonzero and pads only the
 * seconds, and that progressToTimer maps a percentage of a duration to whole seconds, returned in
 * milliseconds.
 */
package audio.converter.video.cutter.mp3.cutter.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimerUtilsTest {
    @Test
    public void formatsHoursMinutesAndPaddedSeconds() {
        // 3725000 ms is 1 h 2 min 5 s, printed as "1:2:05". 9999 ms drops to 9 s.
        assertEquals("1:2:05", TimerUtils.milliSecondsToTimer(3725000));
        assertEquals("0:09", TimerUtils.milliSecondsToTimer(9999));
        assertEquals("12:30", TimerUtils.milliSecondsToTimer(750000));
    }

    @Test
    public void progressMapsToWholeSeconds() {
        // Half of 125.9 s comes down to a whole 62 s, which is 62000 ms.
        assertEquals(62000, TimerUtils.progressToTimer(50, 125900));
        assertEquals(0, TimerUtils.progressToTimer(0, 125900));
    }
}
