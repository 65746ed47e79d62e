/*
 * Immutable list row that pairs a song's display title with the path of its file.
 */
package audio.converter.video.cutter.mp3.cutter.data;

public class SongItem implements ListItem {
    private final String title;
    private final String path;

    public SongItem(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getType() {
        // Shares code 0 with VideoItem, so only the class tells the two apart.
        return 0;
    }
}
