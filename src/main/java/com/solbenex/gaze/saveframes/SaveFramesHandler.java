package com.solbenex.gaze.saveframes;

import android.util.Log;

import com.solbenex.gaze.settings.saveframes.FrameRateUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.opencv.core.Mat;

/**
 * Runs on its own thread. Each tick it takes frames gathered in the last second, picks some by the
 * configured rate and hands them to the saver.
 */
public class SaveFramesHandler implements Runnable {

    public static final String TAG = SaveFramesHandler.class.getSimpleName();

    /**
     * Thread.sleep takes milliseconds, so this is a one-second tick.
     */
    private static final int SLEEP_TIME_MS = 1000;

    /**
     * List of mats to be saved
     */
    List<Mat> inputList = null, consumeList = null;

    /**
     * Lock for the inputList
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Frame saver instance
     */
    private IFrameSaveHandler handler = null;

    private volatile boolean stop = false;

    private int frameCount = 1;

    /**
     * Constructor
     *
     * @param handler : Instance of {@link IFrameSaveHandler} which will be saving the frames
     */
    public SaveFramesHandler(IFrameSaveHandler handler) {
        this.inputList = new ArrayList<>();
        this.consumeList = new ArrayList<>();
        this.handler = handler;
        this.frameCount = handler.getFramePerUnitTime();
    }

    /**
     * Stop running this handler
     */
    public void stopFrameHandler() {
        this.stop = true;
    }

    int secCount = 1;
    float fraction = 0f;
    int imgIndex = 0;

    /**
     * Example: MINUTE with fput 4 gives 60/4 = 15, so one frame every 15 ticks. HOUR with fput 7
     * gives 514.2857, so secCount is 514 and fraction 0.2857. For SECOND, up to fput frames are
     * taken each tick. An fput of 0 with MINUTE or HOUR gives Infinity and secCount
     * Integer.MAX_VALUE.
     */
    private void resetCounts() {

        secCount = 1;
        fraction = 0f;
        imgIndex = 0;

        frameCount = handler.getFramePerUnitTime();

        int secInTime = 1;

        if (handler.getFrameRateUnit().equals(FrameRateUnit.MINUTE)) {
            secInTime = 60;
        }

        if (handler.getFrameRateUnit().equals(FrameRateUnit.HOUR)) {
            secInTime = 3600;
        }

        if (secInTime > 1) {
            fraction = secInTime / (float) frameCount;
            secCount = (int) fraction;
            fraction -= secCount;
            frameCount = 1;
        } else {
            frameCount = handler.getFramePerUnitTime();
        }
    }

    @Override
    public void run() {

        resetCounts();

        try {
            while (!stop) {
                Thread.sleep(SLEEP_TIME_MS);
                copyFrames();
                handler.saveFrames(consumeList);
                // The saved frames are copies made by addFrame; their native memory goes now.
                for (Mat mat : consumeList) {
                    mat.release();
                }
                consumeList.clear();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Save thread was interrupted, shutting down");
        } finally {
            if (handler != null) {
                handler.stopSaving();
            }
        }
    }

    /**
     * Add the frame into inputList
     *
     * @param mat : Frame to be added
     */
    public void addFrame(Mat mat) {
        // tryLock drops the frame instead of blocking the caller while copyFrames holds the lock.
        // The clone keeps the stored frame independent of the caller's Mat.
        if (lock.tryLock()) {
            inputList.add(mat.clone());
            lock.unlock();
        }
    }

    /**
     * Copy the frames from inputList to consumeList
     */
    private void copyFrames() {
        lock.lock();
        secCount--;
        if (secCount <= 0) {

            // A fraction of 0.1 or more delays the pick by one tick: the sign flips to negative,
            // the next tick flips it back and picks. For 514.2857 the pick comes at tick 515.
            if ((int) (fraction * 10) > 0) {
                fraction *= -1.0f;
            } else {

                fraction *= -1.0f;

                if (frameCount > 1) {
                    if (inputList.size() >= frameCount) {
                        // Takes indices frameCount-1 down to 0, so frames go out in reverse order.
                        // frameCount ends at 0 and is restored by resetCounts.
                        while (frameCount > 0) {
                            consumeList.add(inputList.get(--frameCount));
                        }
                    } else {
                        consumeList.addAll(inputList);
                    }
                } else {

                    // The fraction picks a position within the last second's frames, e.g. 30
                    // frames and 0.2857 give index 8 minus 1 = 7.
                    if ((int) (fraction * 10) > 0) {
                        imgIndex = (int) (inputList.size() * fraction);
                        if (imgIndex != 0) {
                            imgIndex--;
                        }
                    }

                    if (inputList.size() > imgIndex) {
                        consumeList.add(inputList.get(imgIndex));
                    } else if (inputList.size() > 0) {
                        consumeList.add(inputList.get(0));
                    }
                }

                resetCounts();
            }
        }
        // Cleared every tick, so only the last second's frames are ever candidates and frames
        // between picks are dropped, their copies released.
        for (Mat mat : inputList) {
            if (!consumeList.contains(mat)) {
                mat.release();
            }
        }
        inputList.clear();
        lock.unlock();
    }

}
