package audio.converter.video.cutter.mp3.cutter.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * A spinning wait dialog shown while a job runs; the user cannot dismiss it, it goes with its
 * screen.
 */
public class ProgressDialogueFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on the fragment, not the dialog, because DialogFragment overrides the dialog's own
        // flag.
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.processing)
                .setView(new ProgressBar(requireActivity()))
                .create();
    }
}
