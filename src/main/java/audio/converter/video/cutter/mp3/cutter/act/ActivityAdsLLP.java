/*
 * Base activity that owns an AdHelper and ties its banner and native ad to the activity lifecycle.
 * The helper is created in onCreate, and the ads are paused and resumed with the activity and
 * destroyed before it.
 */
package audio.converter.video.cutter.mp3.cutter.act;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import audio.converter.video.cutter.mp3.cutter.act.AdHelper;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.nativead.NativeAd;

/// This class/ screen is having ad. Extend this class if you want to have ads.
public class ActivityAdsLLP extends AppCompatActivity {
    public AdHelper adHelper;

    @Override
    public void onCreate(@Nullable Bundle ss) {
        super.onCreate(ss);
        adHelper = new AdHelper(this);
    }

    @Override
    public void onDestroy() {
        // Cleanup errors are caught so that super.onDestroy still runs. Clearing the listener
        // leaves the helper holding no callback into this activity.
        if (adHelper != null) {
            try {
                BaseAdView bannerView = adHelper.bannerView;
                if (bannerView != null) {
                    bannerView.destroy();
                }
                NativeAd nativeAd = adHelper.nativeAd;
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                if (adHelper.listener != null) {
                    adHelper.listener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before super and resumed after super, so it runs only while the
        // activity is in the foreground.
        if (adHelper != null && adHelper.bannerView != null) {
            adHelper.bannerView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null && adHelper.bannerView != null) {
            adHelper.bannerView.resume();
        }
    }
}
