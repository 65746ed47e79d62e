package audio.converter.video.cutter.mp3.cutter.video.utils;

/**
 * One zoom level of the converter's timeline: the window from start to end ms, span ms long.
 */
public class ZoomSegment {
    public long start;
    public long end;
    /**
     * span is stored as given. Nothing here keeps it equal to end minus start.
     */
    public long span;

    public ZoomSegment(long start, long end, long span) {
        this.start = start;
        this.end = end;
        this.span = span;
    }
}
