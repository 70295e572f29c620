// Stand-in for Google Mobile Ads, which no reachable registry serves at a version with
// NativeExpressAdView: an empty view whose every load is answered with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class NativeExpressAdView extends View {
    private final AdRequest.ListenerHolder holder = new AdRequest.ListenerHolder();

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Skips the SDK's check that ad size and unit ID are set before loading.
        AdRequest.answerNoFill(holder);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
