/*
 * Plain stand-in for Google Mobile Ads: ad services are not rebuilt here. No ad is ever loaded:
 * isLoaded() stays false, show() does nothing, and loadAd calls nothing back (the app reloads on
 * every failure or close callback, so a callback would loop), so the listener is not kept.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
