/*
 * Stand-in for org.opencv.android.JavaCameraView of the app's modified OpenCV Android camera SDK.
 * This is NOT the real SDK: it holds only what the app uses, written for this project.
 * There is no camera device: while enabled, a camera thread hands the listener 20 frames a second
 * made from the image file named by the system property "gaze.camera.image" (else a plain grey
 * 640x480 frame), resized to cameraResolution when that is set. Nothing is drawn to the screen.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Camera view whose camera is a picture: an image file or a generated frame.
 */
public class JavaCameraView extends CameraBridgeViewBase {

    /** System property naming the image file the camera shows. */
    public static final String CAMERA_IMAGE_PROPERTY = "gaze.camera.image";
    /** Size of the generated frame when no image file is named. */
    public static final int DEFAULT_WIDTH = 640;
    public static final int DEFAULT_HEIGHT = 480;
    /** Time between two frames: 20 frames a second. */
    public static final long FRAME_INTERVAL_MS = 50;

    /** The running camera thread, or null; guarded by mSyncObject. */
    private Thread mCameraThread;
    /** Tells the camera thread to end; guarded by mSyncObject. */
    private boolean mStopThread;

    public JavaCameraView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the picture and starts the camera thread, unless it is running. If the image file
     * can't be read, handleExceptions is called here and no thread is started.
     */
    @Override
    public void enableView() {
        synchronized (mSyncObject) {
            if (mCameraThread != null) {
                return;
            }
            Mat picture = readPicture();
            if (picture == null) {
                return;
            }
            mStopThread = false;
            mCameraThread = new Thread(new CameraWorker(picture), "JavaCameraView");
            mCameraThread.start();
        }
    }

    /**
     * Stops the camera thread and waits for it to end, so no frame is processed after this returns.
     */
    @Override
    public void disableView() {
        Thread thread;
        synchronized (mSyncObject) {
            thread = mCameraThread;
            mCameraThread = null;
            mStopThread = true;
            mSyncObject.notifyAll();
        }
        // The listener itself may stop the camera from onCameraFrame; the thread can't wait for itself.
        if (thread == null || thread == Thread.currentThread()) {
            return;
        }
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The picture the camera shows, as RGBA at the size of cameraResolution (if set), or null
     * after reporting an image file that can't be read.
     */
    private Mat readPicture() {
        String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
        Mat picture;
        if (path != null) {
            Mat bgr = Imgcodecs.imread(path);
            if (bgr.empty()) {
                bgr.release();
                handleExceptions("Unable to read camera image " + path);
                return null;
            }
            picture = new Mat();
            Imgproc.cvtColor(bgr, picture, Imgproc.COLOR_BGR2RGBA);
            bgr.release();
        } else {
            picture = new Mat(DEFAULT_HEIGHT, DEFAULT_WIDTH, CvType.CV_8UC4, new Scalar(128, 128, 128, 255));
        }
        if (cameraResolution != null && cameraResolution.width > 0 && cameraResolution.height > 0) {
            Mat resized = new Mat();
            Imgproc.resize(picture, resized, cameraResolution);
            picture.release();
            picture = resized;
        }
        return picture;
    }

    /**
     * Hands a fresh copy of the picture to the listener every FRAME_INTERVAL_MS until stopped.
     */
    private class CameraWorker implements Runnable {

        private final Mat picture;

        CameraWorker(Mat picture) {
            this.picture = picture;
        }

        @Override
        public void run() {
            try {
                CvCameraViewListener2 listener = mListener;
                if (listener != null) {
                    listener.onCameraViewStarted(picture.cols(), picture.rows());
                }
                long next = System.currentTimeMillis();
                while (waitUntil(next)) {
                    listener = mListener;
                    if (listener != null) {
                        final Mat frame = picture.clone();
                        listener.onCameraFrame(new CvCameraViewFrame() {
                            @Override
                            public Mat rgba() {
                                return frame;
                            }
                        });
                        frame.release();
                    }
                    // A slow frame delays the next one instead of causing a burst of frames.
                    next = Math.max(next + FRAME_INTERVAL_MS, System.currentTimeMillis());
                }
                listener = mListener;
                if (listener != null) {
                    listener.onCameraViewStopped();
                }
            } finally {
                picture.release();
            }
        }

        /** Waits until the given time; false when the camera is stopped first. */
        private boolean waitUntil(long time) {
            synchronized (mSyncObject) {
                long delay;
                while (!mStopThread && (delay = time - System.currentTimeMillis()) > 0) {
                    try {
                        mSyncObject.wait(delay);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
                return !mStopThread;
            }
        }
    }
}
