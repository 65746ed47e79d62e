/*
 * Dismiss handler for the audio track dialog of ActivityVideoPlaybackLLP.
 */
package audio.converter.video.cutter.mp3.cutter.player.dialogs;

import android.content.DialogInterface;

import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLP;

/** Resumes playback that the track dialog paused. */
public class AudioTrackDismissListener implements DialogInterface.OnDismissListener {
    private final ActivityVideoPlaybackLLP activity;

    public AudioTrackDismissListener(ActivityVideoPlaybackLLP activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads the flag the activity set before it showed the dialog, so a video the user had
        // paused stays paused.
        if (activity.wasPlayingBeforeTrackMenu)
            activity.resumePlayback();
    }
}
