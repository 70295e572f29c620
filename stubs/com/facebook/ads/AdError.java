// Stand-in for Facebook's Audience Network SDK, which no reachable registry serves.
package com.facebook.ads;

public class AdError {
    /** The code of a request that no ad filled. */
    static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;

    AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Only the code is kept; the SDK's AdError also gives getErrorMessage.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * There is no ad inventory here, so every load is answered with a no-fill error, later on the
     * main thread, as the real SDK answers one.
     */
    static void answerNoFill(final Ad ad, final AdListener listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError(NO_FILL_ERROR_CODE));
                }
            }
        });
    }
}
