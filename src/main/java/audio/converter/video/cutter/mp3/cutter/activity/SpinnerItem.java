/*
 * Holds one display name for a spinner entry; the name is fixed when the item is constructed.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

public class SpinnerItem {
    private final String name;

    public SpinnerItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
