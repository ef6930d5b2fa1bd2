/*
 * Static helpers that read the default display of a given WindowManager: its rotation, folded into
 * the app's two-value orientation type, and its pixel metrics, from which height and width are
 * taken. Each call queries the display again, so the values follow the current rotation.
 */
package com.solbenex.gaze.ui.misc;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * This class provides utility functions to use screen related data
 */
public class ScreenDimensions {
    public static final String TAG = ScreenDimensions.class.getSimpleName();
    private ScreenDimensions(){
        //Utility class
    }

    public static ScreenOrientationType getScreenOrientation(WindowManager windowManager){
        Display display = windowManager.getDefaultDisplay();
        int orientation = display.getRotation();

        // A quarter turn either way counts as LANDSCAPE; upright, upside down or any other
        // rotation value falls through to POTRAIT.
        switch (orientation){
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                return ScreenOrientationType.LANDSCAPE;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                return ScreenOrientationType.POTRAIT;
        }
    }

    public static DisplayMetrics getDisplayMetrics(WindowManager windowManager){
        // getMetrics fills the object passed to it instead of returning one, so a new one is made
        // for each call.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int getScreenHeightPx(WindowManager windowManager){
        return ScreenDimensions.getDisplayMetrics(windowManager).heightPixels;
    }

    public static int getScreenWidthPx(WindowManager windowManager){
        return ScreenDimensions.getDisplayMetrics(windowManager).widthPixels;
    }
}
