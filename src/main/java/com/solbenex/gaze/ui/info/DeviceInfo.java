/*
 * Exposes fields of android.os.Build as string getters describing the running device and OS
 * release. Holds no state, and each call reads the static Build values directly.
 */
package com.solbenex.gaze.ui.info;

import android.os.Build;

public class DeviceInfo
{
    public String getDeviceName()
    {
        return Build.DEVICE;
    }

    public String getBrandName()
    {
        return Build.BRAND;
    }

    public String getBuildID()
    {
        // Build.DISPLAY is the build ID string meant for showing to users.
        return Build.DISPLAY;
    }

    public String getProductName()
    {
        return Build.PRODUCT;
    }

    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public String getModel()
    {
        return Build.MODEL;
    }

    public String getReleaseVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public String getSDKNumber()
    {
        // The integer API level is converted to text so that every getter here returns a String.
        return Integer.toString(Build.VERSION.SDK_INT);
    }
}
