/*
 * Loads a native express ad into a RecyclerView row when it is bound, and stops sending requests
 * once a load has succeeded.
 */
package audio.converter.video.cutter.mp3.cutter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import audio.converter.video.cutter.mp3.cutter.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * The {@link RecyclerView.ViewHolder} for native express ads.
 */
public class NativeExpressAdHolder extends RecyclerView.ViewHolder {

    /**
     * Only the listener's onAdLoaded sets this flag. Until a load succeeds, every bind sends a new
     * request, and a failed load leaves it false.
     */
    private boolean adLoaded;
    private NativeExpressAdView adView;

    public NativeExpressAdHolder(View itemView) {
        super(itemView);
        adView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
    }

    public void onBind() {
        if (!adLoaded) {
            // The request marks one device as a test device.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("39D280FB6E42BF24AEE28960E1D885FD").build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            });
        }
    }
}
