/*
 * Reads the app's display name, free-edition name and version string from the string resources of
 * the activity given at construction. The flavor is reported as text from AppFlavor. The resource
 * getters need that activity to be non-null.
 */
package com.solbenex.gaze.ui.info;

import android.app.Activity;

import com.solbenex.gaze.R;
import com.solbenex.gaze.flavors.AppFlavor;

public class AppInfo
{

    Activity parent = null;

    public AppInfo(Activity activity)
    {
        parent = activity;
    }

    public String getAppName()
    {
        return parent.getResources().getString(R.string.info_app_name_detail);
    }

    public String getAppNameFree()
    {
        return parent.getResources().getString(R.string.info_app_name_detail_free);
    }

    public String getAppVersion()
    {
        return parent.getResources().getString(R.string.info_app_version);
    }

    /**
     * Uses AppFlavor instead of resources, so this getter never touches the stored activity.
     */
    public String getAppType()
    {
        return AppFlavor.getAppFlavor().toString();
    }
}
