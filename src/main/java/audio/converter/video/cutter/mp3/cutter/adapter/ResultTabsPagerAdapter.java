/*
 * Supplies four fixed result tabs, each backed by a newly created fragment for one kind of result,
 * together with their titles. getItem and getPageTitle must agree index by index. Index 0 pairs
 * ResultConvAudio with audio_converter, 1 pairs ResultTrimAudio with audio_cutter, 2 pairs
 * ResultExAudio with video_to_audio, and 3 pairs ResultTrimVideo with video_cutter.
 */
package audio.converter.video.cutter.mp3.cutter.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.result.ResultConvAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultExAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimAudio;
import audio.converter.video.cutter.mp3.cutter.result.ResultTrimVideo;

public class ResultTabsPagerAdapter extends FragmentPagerAdapter {

    Context context;
    public ResultTabsPagerAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;

    }

    @Override
    public Fragment getItem(int index) {

        switch (index) {
            case 0:
                return new ResultConvAudio();
            case 1:
                return new ResultTrimAudio();
            case 2:
                return new ResultExAudio();
            case 3:
                return new ResultTrimVideo();
        }

        // Indexes outside 0 to 3 return null; a count of 4 keeps the pager from asking for them.
        return null;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases handled in getItem and getPageTitle.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                return context.getString(R.string.audio_converter);

            case 1:
                return context.getString(R.string.audio_cutter);

            case 2:
                return context.getString(R.string.video_to_audio);

            case 3:
                return context.getString(R.string.video_cutter);
        }
        // Out-of-range positions fall back to the base class title.
        return super.getPageTitle(position);
    }
}
