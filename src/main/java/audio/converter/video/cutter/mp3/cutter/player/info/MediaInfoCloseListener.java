package audio.converter.video.cutter.mp3.cutter.player.info;

import android.content.DialogInterface;

import audio.converter.video.cutter.mp3.cutter.video.widget.ABVideoViewLLP;

/** Closes the media information dialog and gives the focus back to the video. */
public class MediaInfoCloseListener implements DialogInterface.OnClickListener {
    private final ABVideoViewLLP videoView;

    public MediaInfoCloseListener(ABVideoViewLLP videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Focus goes back to the video view once the dialog is gone.
        videoView.requestFocus();
    }
}
