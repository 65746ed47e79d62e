/*
 * Shows the bitrate radio group only while audio is the checked media type and the chosen format
 * is MP3; video, or any other audio format, hides it. The format name is read from the activity's
 * audioFormats array at the spinner position, so the spinner must hold the audio list in that same
 * order.
 */
package audio.converter.video.cutter.mp3.cutter.video.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import audio.converter.video.cutter.mp3.cutter.R;

/**
 * Format choice of the settings dialog: the CBR / VBR choice shows only for MP3 audio.
 */
public class FormatItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final ActivityVideoConverterLLP activity;
    private final RadioGroup mediaType;
    private final RadioGroup bitrate;

    public FormatItemSelectedListener(ActivityVideoConverterLLP activity, RadioGroup mediaType,
                                      RadioGroup bitrate) {
        this.activity = activity;
        this.mediaType = mediaType;
        this.bitrate = bitrate;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The && stops at the media type test, so with video checked audioFormats is never indexed
        // by a video-list position.
        boolean mp3 = mediaType.getCheckedRadioButtonId() == R.id.rad_aud
                && "MP3".equals(activity.audioFormats[position]);
        bitrate.setVisibility(mp3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
