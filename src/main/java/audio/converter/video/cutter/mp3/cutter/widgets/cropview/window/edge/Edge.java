package audio.converter.video.cutter.mp3.cutter.widgets.cropview.window.edge;

/**
 * The four edges of the crop window; each holds its coordinate in pixels of the crop view (x for
 * LEFT and RIGHT, y for TOP and BOTTOM).
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /**
     * One value per constant, shared by everything that uses Edge.
     */
    public float coordinate;
}
