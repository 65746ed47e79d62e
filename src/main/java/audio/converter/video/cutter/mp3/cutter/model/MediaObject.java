/*
 * Immutable value that pairs a media file's id and path with its MediaType and last-modified time.
 */
package audio.converter.video.cutter.mp3.cutter.model;

import audio.converter.video.cutter.mp3.cutter.util.MediaType;

public class MediaObject {
    private final int id;
    private final String path;
    private final MediaType mediaType;
    private final long lastModified;

    public MediaObject(int id, String path, MediaType mediaType, long lastModified) {
        this.id = id;
        this.path = path;
        this.mediaType = mediaType;
        this.lastModified = lastModified;
    }
}
