// Stand-in for Google Mobile Ads, which no reachable registry serves at a version with
// NativeExpressAdView.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdLeftApplication callback.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
