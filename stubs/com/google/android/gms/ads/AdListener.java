/* Stand-in for Google Mobile Ads (stubs/): no ad network is reached and no ad ever loads. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
