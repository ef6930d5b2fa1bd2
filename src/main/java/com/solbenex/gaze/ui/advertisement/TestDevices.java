package com.solbenex.gaze.ui.advertisement;

import java.util.ArrayList;

/**
 * Test device IDs that will be displayed a different kind of interstitial ad
 *
 */
public class TestDevices {

    /** Private constructor so that this class will not be instantiated */
    private TestDevices() {
        //Never going to be called
    }

    /**
     * Gets the list of test device IDs that will display a test interstitial ad
     *
     * @return The list of test device IDs
     */
    public static ArrayList<String> getTestDeviceIDs() {
        // A new list is built on every call, so a caller can change it without affecting later
        // calls.
        ArrayList<String> listTestDeviceID = new ArrayList<>();
        listTestDeviceID.add("YOUR_TEST_DEVICE_ID");
        return listTestDeviceID;
    }
}
