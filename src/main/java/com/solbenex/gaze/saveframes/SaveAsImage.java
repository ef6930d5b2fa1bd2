/*
 * Saves each batch of frames as separate image files through a native library, in a folder named
 * by the current date under the images root. All files in a batch share a timestamp to the second
 * and get a running number, so a batch of two PNG frames becomes <timestamp>_0.png and
 * <timestamp>_1.png. Nothing is written if storage is unavailable, if the list is null or empty,
 * or if the date folder cannot be made.
 */
package com.solbenex.gaze.saveframes;

import android.util.Log;

import com.solbenex.gaze.settings.saveframes.FrameRateUnit;

import java.io.File;
import java.util.List;

import org.opencv.core.Mat;

public class SaveAsImage extends SaveFramesBase {

    public static final String TAG = SaveAsImage.class.getSimpleName();

    private ImageType type = ImageType.JPG;

    public SaveAsImage(int fput, FrameRateUnit unit, ImageType type) {
        super(fput, unit);
        this.type = type;
    }

    @Override
    public void saveFrames(List<Mat> listMats) {

        Log.d(TAG, "SaveFrames called");

        File mediaRootDir = getImagesRootDir();

        if (mediaRootDir != null && listMats != null && !listMats.isEmpty()) {

            File imageDir = new File(mediaRootDir, getFormattedDate("MMddyyyy"));
            // mkdirs returns false when the folder already exists, so success is judged by
            // isDirectory below.
            imageDir.mkdirs();

            if (imageDir.isDirectory()) {

                String imageNameStarter = getFormattedDate("MMddyyyyHHmmss");

                int count = 0;

                StringBuilder imgName = new StringBuilder();

                for (Mat mat : listMats) {

                    imgName.append(imageNameStarter).append("_").append(count++).append(type.getExtension());

                    File imgFile = new File(imageDir, imgName.toString());

                    nativeSaveAsImage(mat.getNativeObjAddr(), imgFile.toString(), type.getIndex());
                    Log.d(TAG, "Save to file " + imgFile.toString());

                    imgName.delete(0, imgName.length());
                }
            } else {
                Log.d(TAG, "Creating directory failed " + imageDir.toString());
            }
        }
    }

    @Override
    public void stopSaving() {
        Log.d(TAG, "Closing any open files");
    }

    public static native void nativeSaveAsImage(long matAddr, String filePath, int type);

    static {
        System.loadLibrary("saveasimage");
    }
}
