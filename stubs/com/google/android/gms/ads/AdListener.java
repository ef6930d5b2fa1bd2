/*
 * Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 */
package com.google.android.gms.ads;

/**
 * Receives the events of an {@link InterstitialAd}. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    /** Called when an ad has been loaded. */
    public void onAdLoaded() {
    }

    /** Called when a request brought no ad; errorCode is one of the AdRequest.ERROR_CODE_ values. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Called when a click on the ad leaves the app. */
    public void onAdLeftApplication() {
    }

    /** Called when a shown ad is closed. */
    public void onAdClosed() {
    }
}
