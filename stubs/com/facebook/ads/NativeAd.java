// Stand-in for Facebook's Audience Network SDK, which no reachable registry serves: no ad is ever
// loaded, so it has no title, body, call to action or images, and each load is answered with a
// no-fill error.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.answerNoFill(this, listener);
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Registers nothing here; the SDK makes the view open the ad when tapped.
     */
    public void registerViewForInteraction(View view) {
    }

    /**
     * Does nothing here; the SDK downloads the image into the view.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public static class Image {
    }
}
