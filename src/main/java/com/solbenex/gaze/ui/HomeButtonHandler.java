package com.solbenex.gaze.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Builds and recognises "go home" requests. A screen asks the screen below it to go home by
 * starting it with such an intent; that screen reacts in onNewIntent (or onCreate when it had to be
 * created) and passes the request further down, until the first screen of the flow finishes.
 */
public class HomeButtonHandler {

    /**
     * The private constructor keeps this class static-only.
     */
    private HomeButtonHandler(){}

    /**
     * Generates an intent that brings the existing activity of the given class back to the top,
     * removing everything above it, and marks the intent as a home request.
     *
     * @param context Context starting the activity
     * @param cls Class of the activity that must receive the home request
     * @return The home request intent
     */
    public static Intent genHomeIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // CLEAR_TOP finishes the activities above an existing instance of cls, and SINGLE_TOP
        // hands this intent to that instance through onNewIntent instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(LandingActivity.HOME, true);
        return intent;
    }

    /**
     * Tells whether the intent is a home request made by {@link #genHomeIntent(Context, Class)}.
     *
     * @param intent Intent received by the activity, may be null
     * @return true for a home request, false otherwise
     */
    public static boolean goHome(Intent intent) {
        return intent != null && intent.getBooleanExtra(LandingActivity.HOME, false);
    }
}
