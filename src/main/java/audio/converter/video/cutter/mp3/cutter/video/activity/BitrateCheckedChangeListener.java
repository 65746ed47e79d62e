/*
 * Keeps the converter's VBR flag in step with the CBR / VBR radio group.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.widget.RadioGroup;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * CBR / VBR choice of the settings dialog (MP3 only).
 */
public class BitrateCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final ActivityVideoConverterLLP activity;

    public BitrateCheckedChangeListener(ActivityVideoConverterLLP activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than rad_vbr, including -1 when nothing is checked, means CBR.
        activity.vbrMode = checkedId == R.id.rad_vbr;
    }
}
