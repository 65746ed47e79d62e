/*
 * When OK is pressed, copies the settings dialog's choices into the converter activity's fields
 * and then closes the dialog. Every choice is read from the dialog's widgets at the moment of the
 * click.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * OK of the settings dialog: the converter takes the chosen media type, format, CBR / VBR and
 * quality (0 best, 1 middle, 2 smallest), and the format button shows the format.
 */
public class ConvertOkClickListener implements View.OnClickListener {
    private final ActivityVideoConverterLLP activity;
    private final RadioGroup mediaType;
    private final Spinner formatSpinner;
    private final RadioGroup bitrate;
    private final RadioGroup quality;
    private final Dialog dialog;

    public ConvertOkClickListener(ActivityVideoConverterLLP activity, RadioGroup mediaType,
                                  Spinner formatSpinner, RadioGroup bitrate, RadioGroup quality,
                                  Dialog dialog) {
        this.activity = activity;
        this.mediaType = mediaType;
        this.formatSpinner = formatSpinner;
        this.bitrate = bitrate;
        this.quality = quality;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Any media choice other than rad_aud counts as video.
        activity.audioMode = mediaType.getCheckedRadioButtonId() == R.id.rad_aud;
        // Spinner items are taken to be strings, and this text becomes both the chosen format and
        // the button label.
        activity.selectedFormat = (String) formatSpinner.getSelectedItem();
        // Read again from the group, so the result does not depend on the change listener having
        // fired.
        activity.vbrMode = bitrate.getCheckedRadioButtonId() == R.id.rad_vbr;
        int checked = quality.getCheckedRadioButtonId();
        if (checked == R.id.rad_max) {
            activity.qualityIndex = 0;
        } else if (checked == R.id.rad_mid) {
            activity.qualityIndex = 1;
        } else {
            // Any other id, including none checked, falls to quality 2.
            activity.qualityIndex = 2;
        }
        activity.formatButton.setText(activity.selectedFormat);
        dialog.dismiss();
    }
}
