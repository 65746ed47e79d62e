package audio.converter.video.cutter.mp3.cutter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.video.activity.ActivityVideoPlaybackLLP;

import java.io.File;

/**
 * Dialog-styled screen shown when a job has saved its video file (extra "file_path"): it names the
 * file and either plays it in the app's video player or closes.
 */
public class ShowDialogueVideo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_dialogue);
        final String path = getIntent().getStringExtra("file_path");
        setTitle(R.string.video_saved);
        ((TextView) findViewById(R.id.dialog_message)).setText(getString(R.string.saved_to, path));
        findViewById(R.id.dialog_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
                intent.setClass(ShowDialogueVideo.this, ActivityVideoPlaybackLLP.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
