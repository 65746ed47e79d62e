/* Stand-in for Google Mobile Ads (stubs/): no ad network is reached and no ad ever loads. */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Has no width or height, unlike the real smart banner size.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
