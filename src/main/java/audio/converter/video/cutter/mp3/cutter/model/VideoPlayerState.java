package audio.converter.video.cutter.mp3.cutter.model;

/**
 * What the video screens keep about the file being played: its path, the position to resume at,
 * and the start and stop markers of the range to cut (all positions in milliseconds).
 */
public class VideoPlayerState {
    private String filename;
    private int currentTime;
    private int start;
    private int stop;
    private String messageText;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    /** Length of the marked range. */
    public int getDuration() {
        // Zero or negative while the markers are unset or reversed, so check isValid first.
        // Example: start 2000, stop 7500 gives 5500.
        return stop - start;
    }

    /** A range is valid only when the stop marker comes after the start marker. */
    public boolean isValid() {
        return stop > start;
    }

    /** Clears both markers. */
    public void reset() {
        // With both markers at 0, isValid stays false until a stop later than start is set.
        start = 0;
        stop = 0;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }
}
