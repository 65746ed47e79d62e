/* Stand-in for the native player engine's track info (stubs/): one stream read with android.media.MediaExtractor. */
package media.engine.core.common.shared.misc;

import android.media.MediaFormat;
import android.media.MediaPlayer;

import media.engine.core.common.shared.api.Track;

public class TrackInfo implements Track {
    /** MediaPlayer.TrackInfo type: 1 video, 2 audio, 3 timed text, 5 metadata, 0 unknown. */
    public final int trackType;
    /** The stream's format as the extractor reads it. */
    public final MediaFormat streamMeta;

    public TrackInfo(MediaFormat format) {
        streamMeta = format;
        String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : "";
        if (mime.startsWith("video/")) {
            trackType = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO;
        } else if (mime.startsWith("audio/")) {
            trackType = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO;
        } else if (mime.startsWith("text/") || mime.startsWith("application/x-subrip")) {
            trackType = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
        } else if (mime.startsWith("application/")) {
            trackType = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA;
        } else {
            trackType = MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN;
        }
    }

    /** The stream's language code, or "und" when the file names none. */
    public String getLanguage() {
        String language = streamMeta.containsKey(MediaFormat.KEY_LANGUAGE) ? streamMeta.getString(MediaFormat.KEY_LANGUAGE) : null;
        return language == null || language.isEmpty() ? "und" : language;
    }
}
