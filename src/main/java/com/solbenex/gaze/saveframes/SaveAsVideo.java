package com.solbenex.gaze.saveframes;

import android.util.Log;

import com.solbenex.gaze.settings.saveframes.FrameRateUnit;

import java.io.File;
import java.util.List;

import org.opencv.core.Mat;

/**
 * Writes one video file per instance. The file is opened in the constructor and fput is treated as
 * frames per second.
 */
public class SaveAsVideo extends SaveFramesBase {

    private static final String TAG = SaveAsVideo.class.getSimpleName();

    /**
     * Stays 0 when storage or the directory was unavailable; stopSaving then skips the native
     * destroy.
     */
    private long nativeObject = 0;
    private int width = 0, height = 0;

    public SaveAsVideo(int fput, int width, int height) {
        super(fput, FrameRateUnit.SECOND);
        this.width = width;
        this.height = height;
        // Must run after width and height are set, since both go to the native encoder.
        initVideoStream();
        Log.d(TAG, "SaveAsVideo constructor, width: " + width + " height: " + height);
    }

    private void initVideoStream() {
        Log.d(TAG, "Initializing video file");
        File mediaDir = getVideosRootDir();
        if (mediaDir != null) {
            mediaDir = new File(mediaDir, getFormattedDate("MMddyyyy"));
            mediaDir.mkdirs();
            if (mediaDir.isDirectory()) {
                String fileNameStarter = getFormattedDate("MMddyyyyHHmmss");
                String videoExtn = ".MPEG";
                StringBuilder videoFileName = new StringBuilder(mediaDir.toString());
                videoFileName.append("/").append(fileNameStarter).append(videoExtn);
                Log.d(TAG, "Saving to file: " + videoFileName.toString());
                nativeObject = nativeCreateObject(videoFileName.toString(), fput, width, height);
            } else {
                Log.d(TAG, "Creating directory failed " + mediaDir.toString());
            }
        }
    }

    @Override
    public void saveFrames(List<Mat> listMats) {
        if (listMats != null) {
            for (Mat mat : listMats) {
                nativeSaveFrame(nativeObject, mat.getNativeObjAddr());
            }
        }
    }

    @Override
    public void stopSaving() {
        Log.d(TAG, "Closing any open files");
        if (nativeObject != 0) {
            nativeDestroyObject(nativeObject);
        }
    }


    /**
     * Create native object and initialize any params needed by file stream
     *
     * @param fileName      : Name of the file to be saved
     * @param fput          : Frames per unit time
     * @param width         : Width of the frames
     * @param height        : Height of the frames
     * @return : Native object address
     */
    public static native long nativeCreateObject(String fileName, int fput, int width, int height);

    /**
     * Save frame to the open video file stream
     *
     * @param objAddr : Address of the native object
     * @param matAddr : Addres of the mat
     */
    public static native void nativeSaveFrame(long objAddr, long matAddr);

    /**
     * Free up any acquired resources
     *
     * @param objAddr : Address of the native object
     */
    public static native void nativeDestroyObject(long objAddr);

    static {
        System.loadLibrary("saveasvideo");
    }
}
