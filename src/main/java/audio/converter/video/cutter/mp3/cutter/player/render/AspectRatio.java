package audio.converter.video.cutter.mp3.cutter.player.render;

/**
 * A render view that sizes the picture by an aspect mode: 0 fit, 1 fill, 2 original, 3 stretch,
 * 4 16:9, 5 4:3.
 */
public interface AspectRatio {
    /**
     * aspectRatio is one of the mode numbers 0 to 5, not a width to height ratio.
     */
    void setAspectRatio(int aspectRatio);
}
