/*
 * Stand-in for org.opencv.android.CameraBridgeViewBase of the app's modified OpenCV Android camera
 * SDK. This is NOT the real SDK: it holds only what the app uses, written for this project.
 * Drawing the frames to the screen is not rebuilt: the surface shows nothing, and the alpha,
 * flash and rotation values are only stored.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * A view that hands camera frames to a {@link CvCameraViewListener2} while it is enabled.
 * Subclasses run the camera.
 */
public abstract class CameraBridgeViewBase extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraBridge";

    /** Camera index: any camera. */
    public static final int CAMERA_ID_ANY = -1;
    /** Camera index: the back camera. */
    public static final int CAMERA_ID_BACK = 99;
    /** Camera index: the front camera. */
    public static final int CAMERA_ID_FRONT = 98;

    /** The camera to open, one of the CAMERA_ID_ values or a camera number. */
    protected int mCameraIndex = CAMERA_ID_ANY;
    /** Size of the frames handed to the listener; null leaves the camera's own size. */
    protected Size cameraResolution = null;
    /** Lock for the state shared with the camera thread. */
    protected final Object mSyncObject = new Object();
    /** Angle the frames are drawn at (drawing is not rebuilt here). */
    protected int rotateFrameAngle = 0;
    /** Whether the frames are drawn rotated (drawing is not rebuilt here). */
    protected boolean rotateFrame = false;
    /** Alpha the frames are drawn with, 0..255 (drawing is not rebuilt here). */
    protected int mAlpha = 255;
    /** Whether the camera's flash light should be on (there is no flash here). */
    protected boolean mFlashOn = false;
    /** Receives the frames. */
    protected CvCameraViewListener2 mListener;

    public CameraBridgeViewBase(Context context, int cameraId) {
        super(context);
        mCameraIndex = cameraId;
        getHolder().addCallback(this);
    }

    /** Constructor used when the view is inflated from a layout; the camera is CAMERA_ID_ANY. */
    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Receives the camera's life cycle and each frame.
     */
    public interface CvCameraViewListener2 {

        /** Called on the camera thread before the first frame, with the frame size. */
        void onCameraViewStarted(int width, int height);

        /** Called on the camera thread after the last frame. */
        void onCameraViewStopped();

        /**
         * Called on the camera thread with each frame; the returned Mat is what would be drawn.
         */
        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    /**
     * One camera frame.
     */
    public interface CvCameraViewFrame {

        /** The frame as an RGBA Mat (CV_8UC4), valid until onCameraFrame returns. */
        Mat rgba();
    }

    /** Selects the camera that the next enableView opens. */
    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    /** Stores the alpha (0..255) the frames are drawn with. */
    public void setVideoFrameAlpha(int alpha) {
        mAlpha = alpha;
    }

    /** Stores whether the camera's flash light should be on. */
    public void enableFlash(boolean flashOn) {
        mFlashOn = flashOn;
    }

    /** Sets the listener that receives the frames. */
    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    /** Starts the camera and the delivery of frames, unless it is already running. */
    public abstract void enableView();

    /**
     * Stops the camera; when this returns, no frame is being processed or will be. Harmless when
     * the camera is not running.
     */
    public abstract void disableView();

    /** Nothing to do: frames are not drawn. */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /** Nothing to do: frames are not drawn. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /** Nothing to do: frames are not drawn. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Called when the camera fails; logs the message. */
    protected void handleExceptions(String msg) {
        Log.e(TAG, msg);
    }
}
