/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 */
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One request for an ad, made with {@link Builder}.
 */
public final class AdRequest {

    /** Test device id that stands for any emulator. */
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    /** Error code: the ad network had no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Devices that should receive test ads; kept as the request's content. */
    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.testDevices));
    }

    /**
     * Collects the settings of a request.
     */
    public static final class Builder {

        private final Set<String> testDevices = new LinkedHashSet<String>();

        /** Marks a device (or DEVICE_ID_EMULATOR) as one that receives test ads. */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Makes the request from the settings collected so far. */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
