/*
 * Plain stand-in for Google Mobile Ads: ad services are not rebuilt here, so the status reported
 * on initialization carries nothing.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
