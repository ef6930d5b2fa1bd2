/*
 * Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 */
package io.fabric.sdk.android;

/**
 * A service that {@link Fabric#with} starts, such as crash reporting.
 */
public abstract class Kit {
}
