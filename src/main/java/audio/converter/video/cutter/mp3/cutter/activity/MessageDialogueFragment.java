/*
 * Keeps the message and the cancel flag in the fragment's arguments, which survive recreation.
 * onCreateDialog builds a single-button AlertDialog from those arguments.
 */
package audio.converter.video.cutter.mp3.cutter.activity;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Shows one message with an OK button. The flag tells whether a back press or a touch outside
 * may dismiss it too.
 */
public class MessageDialogueFragment extends DialogFragment {
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CANCELABLE = "cancelable";

    /**
     * The framework recreates the fragment through this no-argument constructor and then restores
     * the arguments that were saved earlier.
     */
    public MessageDialogueFragment() {
    }

    public MessageDialogueFragment(String message, boolean cancelable) {
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // DialogFragment.setCancelable decides whether a back press or an outside touch dismisses
        // the dialog. The OK button closes it either way, because a null button listener still
        // dismisses an AlertDialog.
        setCancelable(args.getBoolean(KEY_CANCELABLE));
        return new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString(KEY_MESSAGE))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
