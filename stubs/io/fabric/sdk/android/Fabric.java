/*
 * Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 * It keeps one instance; nothing is reported and no network is used.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The app's one crash-reporting instance; nothing is reported.
 */
public final class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Creates the instance on the first call; later calls return the same instance, as the app
     * calls this on every creation of its launcher screen. The kits are not used.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
