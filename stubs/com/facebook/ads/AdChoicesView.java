// Stand-in for Facebook's Audience Network SDK, which no reachable registry serves: the AdChoices
// mark of a native ad, an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        // Ignores both arguments and draws nothing, unlike the SDK's AdChoices icon.
        super(context);
    }
}
