/*
 * Stand-in for com.crashlytics.android.Crashlytics of the Crashlytics SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 * It reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit given to {@link io.fabric.sdk.android.Fabric#with}.
 */
public class Crashlytics extends Kit {
}
