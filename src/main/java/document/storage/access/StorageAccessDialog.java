package document.storage.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Asks for write access to a storage volume: "Grant access" opens the document tree picker for the
 * host activity with request 818, whose onActivityResult saves the grant. Cancelling closes the
 * host activity.
 */
public class StorageAccessDialog extends DialogFragment
{
    /**
     * The host activity's onActivityResult must check for this code to save the grant.
     */
    public static final int REQUEST_TREE = 818;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.write_access)
                .setMessage(R.string.saf_message)
                .setPositiveButton(R.string.grant_access, (dialog, which) ->
                        getActivity().startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_TREE))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> getActivity().finish())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back or a touch outside cancels without pressing a button, and the host is closed then
        // too, as with Cancel. getActivity is null once the fragment is detached.
        super.onCancel(dialog);
        Activity activity = getActivity();
        if(activity != null)
        {
            activity.finish();
        }
    }
}
