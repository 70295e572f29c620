// Stand-in for Google Mobile Ads, which no reachable registry serves at a version with
// NativeExpressAdView. There is no ad inventory here: answerNoFill tells a listener, later on the
// main thread, that no ad filled the request, as the real SDK does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** The listener is read when the answer comes, so one set after loadAd still hears it. */
    static void answerNoFill(final ListenerHolder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.listener != null) {
                    holder.listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    static class ListenerHolder {
        AdListener listener;
    }

    public static class Builder {
        /**
         * Builds an empty request; the SDK's Builder also takes test devices and keywords.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
