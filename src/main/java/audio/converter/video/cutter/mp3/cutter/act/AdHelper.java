package audio.converter.video.cutter.mp3.cutter.act;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import audio.converter.video.cutter.mp3.cutter.R;

/** The ads of one screen: a banner, a native ad and an interstitial, all from the ads library. */
public class AdHelper {
    /**
     * The fields are set by the owning screen; listener must be set before load() to reach the
     * interstitial.
     */
    public BaseAdView bannerView;
    public NativeAd nativeAd;
    public AdListener listener;
    private final Activity activity;
    private InterstitialAd interstitialAd;

    public AdHelper(Activity activity) {
        this.activity = activity;
    }

    /** Readies the ads library once for the app; the library in use needs no set-up. */
    public static void prepare() {
    }

    /** Asks for fresh banner, native and interstitial ads; the library in use serves none. */
    public static void refreshAds(boolean banner, boolean nativeAds, boolean interstitial) {
    }

    public void load() {
        // Each call builds a new interstitial and replaces the one loaded before.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_id));
        if (listener != null) {
            // Only a listener set before this call is attached; later changes are not applied.
            interstitialAd.setAdListener(listener);
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial() {
        // Does nothing until the ad has loaded; the call is not queued for later.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
