/*
 * Stand-in for org.opencv.android.BaseLoaderCallback of the app's modified OpenCV Android camera
 * SDK. This is NOT the real SDK: it holds only what the app uses, written for this project.
 */
package org.opencv.android;

import android.content.Context;

/**
 * Loader callback whose default handling reports every failed load to an error handler.
 * Subclasses handle {@link #SUCCESS} and pass the other statuses on to this class.
 */
public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    /** Tag of the errors reported by this class. */
    public static final String TAG = "OpenCV";

    /** The context the loading was started for. */
    protected Context mAppContext;
    /** Receives the failures. */
    protected ICameraErrorHandler mErrorHandler;

    public BaseLoaderCallback(Context context, ICameraErrorHandler handler) {
        mAppContext = context;
        mErrorHandler = handler;
    }

    /**
     * Reports a failed load (any status but SUCCESS) to the error handler with a readable message.
     */
    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            mErrorHandler.handleCameraError(TAG, describe(status));
        }
    }

    /** Readable message for a failure status. */
    private static String describe(int status) {
        switch (status) {
        case MARKET_ERROR:
            return "OpenCV Manager could not be installed from the market";
        case INSTALL_CANCELED:
            return "OpenCV Manager installation was canceled";
        case INCOMPATIBLE_MANAGER_VERSION:
            return "OpenCV Manager is not compatible with this app";
        case INIT_FAILED:
            return "OpenCV library could not be loaded";
        default:
            return "OpenCV loading failed with status " + status;
        }
    }
}
