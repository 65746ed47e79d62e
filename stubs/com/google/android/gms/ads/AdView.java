/* Stand-in for Google Mobile Ads (stubs/): no ad network is reached and no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the real view uses this size for its banner.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }
}
