/*
 * Full-screen activity that loads one interstitial ad and shows it as soon as loading completes.
 * The activity ends itself when loading fails, when the ad sends the user out of the app, or when
 * the ad is closed.
 */
package com.solbenex.gaze.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solbenex.gaze.R;
import com.solbenex.gaze.ui.advertisement.TestDevices;

public class InterstitialAdActivity extends AppCompatActivity {

    public static final String TAG = InterstitialAdActivity.class.getSimpleName();
    InterstitialAd interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_interstitial_ad);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstilial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Showing waits for onAdLoaded, so nothing appears until the request completes.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is logged, and the screen closes instead of staying empty.
                Log.e(TAG, "Advertisement failed to load with error " + errorCode);
                finish();
            }

            @Override
            public void onAdLeftApplication() {
                finish();
            }

            @Override
            public void onAdClosed() {
                finish();
            }
        });

        // The listener finishes the activity once the ad has failed, left the app or closed.
        requestNewInterstitialAd();
    }

    private void requestNewInterstitialAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The emulator and each id from TestDevices are registered as test devices before the
        // request is built.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        for (String device : TestDevices.getTestDeviceIDs()) {
            adRequestBuilder.addTestDevice(device);
        }
        interstitialAd.loadAd(adRequestBuilder.build());
    }
}
