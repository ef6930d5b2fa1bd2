/*
 * Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 * It only records the kits; nothing is reported and no network is used.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the kits of the app in one instance.
 */
public final class Fabric {

    private static Fabric singleton;

    /** The kits given to the first call of {@link #with}. */
    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(new ArrayList<Kit>(Arrays.asList(kits)));
    }

    /**
     * Sets up the instance with the given kits on the first call; later calls return the same
     * instance unchanged, as the app calls this on every creation of its launcher screen.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
