/*
 * Plain stand-in for Google Mobile Ads: ad services are not rebuilt here. An AdView is an empty
 * View that layouts hold; no ad is ever loaded, and loadAd calls nothing back (the app reloads on
 * every failure callback, so a callback would loop), so the listener is not kept.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
