/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd of the Google Mobile Ads SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 * There is no ad network here, so every request is answered as by a network with no ad to serve.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. Requests never load an ad: each one ends in
 * {@link AdListener#onAdFailedToLoad(int)} with {@link AdRequest#ERROR_CODE_NO_FILL}.
 */
public final class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit the requests are made for. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener that receives the events of this ad. */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Requests an ad. The answer (no fill) reaches the listener later, on the main thread, as a
     * network answer would; the listener set at that time receives it.
     */
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Shows a loaded ad; no ad is ever loaded here, so this does nothing. */
    public void show() {
    }
}
