package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the conversion settings dialog: closes it, keeping the earlier settings.
 */
public class DialogCancelClickListener implements View.OnClickListener {
    private final ActivityVideoConverterLLP activity;
    private final Dialog dialog;

    public DialogCancelClickListener(ActivityVideoConverterLLP activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Nothing is written to the activity here, unlike ConvertOkClickListener, which stores
        // every choice before dismissing.
        dialog.dismiss();
    }
}
