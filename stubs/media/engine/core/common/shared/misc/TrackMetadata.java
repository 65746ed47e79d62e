/* Stand-in for the native player engine's stream metadata (stubs/): display texts made from a MediaFormat. */
package media.engine.core.common.shared.misc;

import android.media.MediaFormat;

import java.util.Locale;

public class TrackMetadata {
    private final MediaFormat format;

    public TrackMetadata(MediaFormat format) {
        this.format = format;
    }

    /**
     * The "-ui" keys the media information dialog shows: codec-long-name-ui, resolution-ui,
     * frame-rate-ui, sample-rate-ui, channel-ui, bit-rate-ui. A value the stream lacks is "N/A".
     */
    public String getString(String key) {
        switch (key) {
            case "codec-long-name-ui":
                if (has(MediaFormat.KEY_MIME)) return format.getString(MediaFormat.KEY_MIME);
                break;
            case "resolution-ui":
                if (has(MediaFormat.KEY_WIDTH) && has(MediaFormat.KEY_HEIGHT))
                    return format.getInteger(MediaFormat.KEY_WIDTH) + " x " + format.getInteger(MediaFormat.KEY_HEIGHT);
                break;
            case "frame-rate-ui":
                if (has(MediaFormat.KEY_FRAME_RATE))
                    return String.format(Locale.US, "%s fps", number(MediaFormat.KEY_FRAME_RATE));
                break;
            case "sample-rate-ui":
                if (has(MediaFormat.KEY_SAMPLE_RATE))
                    return format.getInteger(MediaFormat.KEY_SAMPLE_RATE) + " Hz";
                break;
            case "channel-ui":
                if (has(MediaFormat.KEY_CHANNEL_COUNT)) {
                    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    return channels == 1 ? "mono" : channels == 2 ? "stereo" : channels + " channels";
                }
                break;
            case "bit-rate-ui":
                if (has(MediaFormat.KEY_BIT_RATE))
                    return format.getInteger(MediaFormat.KEY_BIT_RATE) / 1000 + " kb/s";
                break;
        }
        return "N/A";
    }

    private boolean has(String key) {
        return format != null && format.containsKey(key);
    }

    /** Frame rate is stored as an integer or a float, depending on the extractor. */
    private String number(String key) {
        try {
            return String.valueOf(format.getInteger(key));
        } catch (ClassCastException e) {
            return String.format(Locale.US, "%.2f", format.getFloat(key));
        }
    }
}
