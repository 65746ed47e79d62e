package audio.converter.video.cutter.mp3.cutter.model;

import media.engine.core.common.shared.api.Track;

/** A track with its index in the player's full track list. */
public class IndexedTrack {
    /**
     * selectTrack is given this index, never the dialog row position.
     */
    public final int index;
    public final Track track;

    public IndexedTrack(int index, Track track) {
        this.index = index;
        this.track = track;
    }
}
