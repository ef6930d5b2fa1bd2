/*
 * Stand-in for org.opencv.android.OpenCVLoader of the app's modified OpenCV Android camera SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 * It loads the OpenCV Java native library of the system (org.opencv.core is the real binding);
 * there is no OpenCV Manager app, so asynchronous loading always fails.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

import org.opencv.core.Core;

/**
 * Loads the OpenCV native library.
 */
public class OpenCVLoader {

    public static final String TAG = "OpenCVLoader";

    /** Version name asked for by the app's asynchronous loading. */
    public static final String OPENCV_VERSION_2_4_9 = "2.4.9";

    private static boolean loaded = false;

    /**
     * Loads the OpenCV Java native library (Core.NATIVE_LIBRARY_NAME) from java.library.path,
     * once. Returns true when it is loaded, false when it could not be found or linked.
     */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Unable to load OpenCV library " + Core.NATIVE_LIBRARY_NAME, e);
            }
        }
        return loaded;
    }

    /**
     * Would load OpenCV through the OpenCV Manager app; there is none here, so the callback gets
     * INIT_FAILED at once and false is returned.
     */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        Log.e(TAG, "No OpenCV Manager to load OpenCV " + version);
        callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
        return false;
    }
}
