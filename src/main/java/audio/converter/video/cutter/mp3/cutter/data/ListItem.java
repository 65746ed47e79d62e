package audio.converter.video.cutter.mp3.cutter.data;

/** One row of the app's lists: 0 a media row, 1 an express ad, 2 a content ad. */
public interface ListItem {
    /**
     * Adapters and click handlers branch on this value, so every row class must return one of
     * these numbers.
     */
    int getType();
}
