package audio.converter.video.cutter.mp3.cutter.activity;

import android.content.Intent;
import android.net.Uri;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLP;

/**
 * Dialog-styled screen shown when a job has saved its video file (extra "file_path"): it names the
 * file and either plays it in the app's video player or closes.
 */
public class ShowDialogueVideo extends ShowDialogueAudio {

    @Override
    protected int titleRes() {
        return R.string.video_saved;
    }

    @Override
    protected Intent playIntent(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "video/*");
        // The explicit class alone picks the app's video player, so no package is set.
        intent.setClass(this, ActivityVideoPlaybackLLP.class);
        return intent;
    }
}
