/*
 * Plain stand-in for Google Mobile Ads: ad services are not rebuilt here. No ad ever loads, so
 * nothing calls these; they are the hooks the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
