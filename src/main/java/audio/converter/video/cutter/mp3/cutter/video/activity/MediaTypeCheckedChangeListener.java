/*
 * Swaps the format spinner's list when the video/audio radio choice changes, so the spinner always
 * offers the formats of the checked media type.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Video / audio choice of the settings dialog: the format list follows it.
 */
public class MediaTypeCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final ActivityVideoConverterLLP activity;
    private final Spinner formatSpinner;
    private final ArrayAdapter<String> audio;
    private final ArrayAdapter<String> video;

    public MediaTypeCheckedChangeListener(ActivityVideoConverterLLP activity, Spinner formatSpinner,
                                          ArrayAdapter<String> audio, ArrayAdapter<String> video) {
        this.activity = activity;
        this.formatSpinner = formatSpinner;
        this.audio = audio;
        this.video = video;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rad_aud, including -1 when the group is cleared, gives the video
        // adapter. The audio adapter's order must match activity.audioFormats, which the format
        // and quality listeners index by spinner position.
        formatSpinner.setAdapter(checkedId == R.id.rad_aud ? audio : video);
    }
}
