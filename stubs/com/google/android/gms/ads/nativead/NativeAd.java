/* Stand-in for Google Mobile Ads (stubs/): no ad network is reached and no ad ever loads. */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
