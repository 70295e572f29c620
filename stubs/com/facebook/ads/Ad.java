// Stand-in for Facebook's Audience Network SDK, which no reachable registry serves: an ad as the
// listeners receive it.
package com.facebook.ads;

/**
 * Empty here, unlike the SDK's Ad, which declares loadAd and destroy.
 */
public interface Ad {
}
