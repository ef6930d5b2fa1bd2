/*
 * Stand-in for org.opencv.android.ICameraErrorHandler of the app's modified OpenCV Android camera
 * SDK. This is NOT the real SDK: it holds only what the app uses, written for this project.
 */
package org.opencv.android;

/**
 * Receives camera and OpenCV loading errors.
 */
public interface ICameraErrorHandler {

    /** Reports an error; tag names where it happened. */
    void handleCameraError(String tag, String msg);
}
