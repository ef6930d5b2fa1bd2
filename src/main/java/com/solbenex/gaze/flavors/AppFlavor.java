package com.solbenex.gaze.flavors;

/**
 * Compile time flavor detail.
 *
 * This class is merely a wrapper for detecting what flavor of the app was compiled.
 *
 */
public class AppFlavor {

    /**
     * Private default constructor. Do not initialize this class.
     */
    private AppFlavor() { }

    /**
     * Returns the flavor of the application as per the build detail.
     *
     * @return Flavor of the application.
     */
    public static AppType getAppFlavor() {
        // Fixed to FREE here. Callers branch on this value rather than on build settings.
        return AppType.FREE;
    }
}
