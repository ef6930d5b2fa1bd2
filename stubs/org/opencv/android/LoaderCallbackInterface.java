/*
 * Stand-in for org.opencv.android.LoaderCallbackInterface of the app's modified OpenCV Android
 * camera SDK. This is NOT the real SDK: it holds only what the app uses, written for this project.
 */
package org.opencv.android;

/**
 * Receives the result of loading OpenCV.
 */
public interface LoaderCallbackInterface {

    /** OpenCV is loaded and ready. */
    int SUCCESS = 0;
    /** The OpenCV Manager could not be installed from the market. */
    int MARKET_ERROR = 2;
    /** The user canceled the installation of the OpenCV Manager. */
    int INSTALL_CANCELED = 3;
    /** The installed OpenCV Manager does not fit this version. */
    int INCOMPATIBLE_MANAGER_VERSION = 4;
    /** OpenCV could not be loaded. */
    int INIT_FAILED = 0xff;

    /** Called with one of the status codes above when loading has ended. */
    void onManagerConnected(int status);
}
