/*
 * Relabels the CBR radio button with the bitrate that the checked quality level gives: max 320
 * kbps, mid 256, min 128. It does this only while audio is the media type and the selected audio
 * format is MP3; for video or any other format the label is left untouched.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Quality choice of the settings dialog: for MP3 the CBR button shows the bitrate it gives.
 */
public class QualityCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final ActivityVideoConverterLLP activity;
    private final RadioGroup mediaType;
    private final Spinner formatSpinner;
    private final RadioButton cbr;

    public QualityCheckedChangeListener(ActivityVideoConverterLLP activity, RadioGroup mediaType,
                                        Spinner formatSpinner, RadioButton cbr) {
        this.activity = activity;
        this.mediaType = mediaType;
        this.formatSpinner = formatSpinner;
        this.cbr = cbr;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The media type test comes first and short-circuits, so audioFormats is indexed by the
        // spinner position only while the spinner shows the audio list.
        if (mediaType.getCheckedRadioButtonId() != R.id.rad_aud
                || !"MP3".equals(activity.audioFormats[formatSpinner.getSelectedItemPosition()])) {
            return;
        }
        // Ids other than the three quality buttons leave the label as it was.
        if (checkedId == R.id.rad_max) {
            cbr.setText("CBR(320kbps)");
        } else if (checkedId == R.id.rad_mid) {
            cbr.setText("CBR(256kbps)");
        } else if (checkedId == R.id.rad_min) {
            cbr.setText("CBR(128kbps)");
        }
    }
}
