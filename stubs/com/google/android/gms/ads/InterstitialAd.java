// Stand-in for Google Mobile Ads, which no reachable registry serves at a version with
// NativeExpressAdView: no ad is ever loaded, and each load is answered with no fill.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdRequest.ListenerHolder holder = new AdRequest.ListenerHolder();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        // Answers no fill without checking for an ad unit ID, which the SDK requires.
        AdRequest.answerNoFill(holder);
    }

    public void show() {
    }
}
