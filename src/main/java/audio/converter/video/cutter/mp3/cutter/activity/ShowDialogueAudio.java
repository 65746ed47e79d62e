package audio.converter.video.cutter.mp3.cutter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import audio.converter.video.cutter.mp3.cutter.R;

import java.io.File;

/**
 * Dialog-styled screen shown when a job has saved its audio file (extra "file_path"): it names the
 * file and either plays it in the app's audio player or closes.
 */
public class ShowDialogueAudio extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_dialogue);
        // Read once; the play button uses the same path.
        final String path = getIntent().getStringExtra("file_path");
        // Subclasses change only the title and the play intent.
        setTitle(titleRes());
        ((TextView) findViewById(R.id.dialog_message)).setText(getString(R.string.saved_to, path));
        findViewById(R.id.dialog_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting the player keeps Back from returning to this dialog.
                startActivity(playIntent(Uri.fromFile(new File(path))));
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

    /**
     * Subclasses override this to retitle the dialog.
     */
    protected int titleRes() {
        return R.string.convetred_to_audio;
    }

    /** The in-app play intent: the app's own audio player takes VIEW audio/*. */
    protected Intent playIntent(Uri file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, "audio/*");
        // Limits the VIEW intent to this app; if no activity here takes it, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage(getPackageName());
        return intent;
    }
}
