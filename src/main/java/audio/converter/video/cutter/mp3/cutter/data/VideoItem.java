/*
 * Immutable list row for one video, holding the strings a video list shows and the file path a tap
 * acts on.
 */
package audio.converter.video.cutter.mp3.cutter.data;

public class VideoItem implements ListItem {
    private final String title;
    /**
     * Already formatted for display, such as 00:00, not a count of milliseconds.
     */
    private final String duration;
    /**
     * In VideoFragment, this is the video's MediaStore content URI as a string.
     */
    private final String itemImage;
    private final String path;

    public VideoItem(String title, String duration, String itemImage, String path) {
        this.title = title;
        this.duration = duration;
        this.itemImage = itemImage;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getItemImage() {
        return itemImage;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getType() {
        return 0;
    }
}
