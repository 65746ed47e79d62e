package audio.converter.video.cutter.mp3.cutter.data;

/** An ad row; the ads stand-in never loads one, so its native ad data stays null. */
public class AdItem implements ListItem {
    private final int type;
    private Object nativeAdData;

    /**
     * The row type is given per instance, unlike media rows, which always report 0.
     */
    public AdItem(int type) {
        this.type = type;
    }

    public Object getNativeAdData() {
        return nativeAdData;
    }

    @Override
    public int getType() {
        return type;
    }
}
