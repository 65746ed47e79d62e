/*
 * Click handler for the audio track dialog: it maps the clicked row to that track's index in the
 * player and tells the engine player to switch to it.
 */
package audio.converter.video.cutter.mp3.cutter.player.dialogs;

import android.content.DialogInterface;

import audio.converter.video.cutter.mp3.cutter.model.IndexedTrack;
import audio.converter.video.cutter.mp3.cutter.utils.AppUtils;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLP;

import com.android.media.video.player.abMediaPlayer;

import java.util.ArrayList;

/** Plays the audio track picked in the player's track dialog, then closes the dialog. */
public class AudioTrackSelectListener implements DialogInterface.OnClickListener {
    private final ActivityVideoPlaybackLLP activity;
    /**
     * Indexed by the dialog's row position, so it must hold the tracks in the order the dialog
     * shows them.
     */
    private final ArrayList<IndexedTrack> tracks;

    public AudioTrackSelectListener(ActivityVideoPlaybackLLP activity, ArrayList<IndexedTrack> tracks) {
        this.activity = activity;
        this.tracks = tracks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            abMediaPlayer player = AppUtils.unwrapPlayer(activity.videoView.mediaPlayer);
            // The player takes the track's index in the full list, not the row number; row 0 may
            // be track 2.
            if (player != null)
                player.selectTrack(tracks.get(which).index);
        } catch (Exception e) {
            // Errors are only logged, and the dialog still closes below.
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
