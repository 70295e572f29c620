// Stand-in for Google Mobile Ads, which no reachable registry serves at a version with
// NativeExpressAdView: an ad's size in dp.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Drops both sizes; the SDK keeps them.
     */
    public AdSize(int width, int height) {
    }
}
