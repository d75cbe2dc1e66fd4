/*
 * Plain stand-in for Google Mobile Ads: ad services are not rebuilt here; MobileAds.initialize
 * calls this at once.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
