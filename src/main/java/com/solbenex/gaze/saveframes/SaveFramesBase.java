package com.solbenex.gaze.saveframes;

import android.os.Environment;
import android.util.Log;

import com.solbenex.gaze.settings.saveframes.FrameRateUnit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared frame rate settings and media folders under external storage.
 */
public abstract class SaveFramesBase implements IFrameSaveHandler {

    public static final String TAG = SaveFramesBase.class.getSimpleName();

    /**
     * The trailing slashes let the sub-paths concatenate, e.g. "GazeAppMedia/Images/".
     */
    public static final String ROOT_DIR = "GazeAppMedia/";
    public static final String IMAGES_DIR = ROOT_DIR + "Images/";
    public static final String VIDEO_DIR = ROOT_DIR + "Videos/";


    protected int fput = 1;
    protected FrameRateUnit unit = FrameRateUnit.SECOND;

    public SaveFramesBase(int fput, FrameRateUnit unit) {
        this.fput = fput;
        this.unit = unit;
    }

    @Override
    public int getFramePerUnitTime() {
        return fput;
    }

    @Override
    public FrameRateUnit getFrameRateUnit() {
        return unit;
    }


    /**
     * Create the media root dir
     *
     * @return : File reference to created root media dir
     */
    private File getMediaRootDir(String path) {
        File mediaRootDir = null;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            mediaRootDir = new File(Environment.getExternalStorageDirectory()+"/"+path);
            mediaRootDir.mkdirs();
            if (!mediaRootDir.isDirectory()) {
                Log.d(TAG, "Unable to create directories: " + mediaRootDir.toString());
                mediaRootDir = null;
            }
        } else {
            Log.d(TAG, "Media is not mounted");
        }
        return mediaRootDir;
    }

    /**
     * Get file reference to root images dir
     *
     * @return : File reference to created images root dir
     */
    protected File getImagesRootDir() {
        return getMediaRootDir(IMAGES_DIR);
    }

    /**
     * Get file reference to root videos dir
     *
     * @return : File reference to created videos root dir
     */
    protected File getVideosRootDir() {
        return getMediaRootDir(VIDEO_DIR);
    }

    /**
     * Get formatted date as string
     *
     * @param format : format of the date
     * @return : {@link String} representation of the date
     */
    public static String getFormattedDate(String format) {
        // Locale.US keeps the digits ASCII on any device. A new formatter is made per call because
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date());
    }
}
