/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 */
package com.google.android.gms.ads;

/**
 * One request for an ad, made with {@link Builder}. There is no ad network to send it to, so it
 * carries nothing.
 */
public final class AdRequest {

    /** Test device id that stands for any emulator. */
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    /** Error code: the ad network had no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * Builds a request; test devices are accepted and have no effect without a network.
     */
    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
