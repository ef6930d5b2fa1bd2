package com.solbenex.gaze.saveframes;

import com.solbenex.gaze.settings.saveframes.FrameRateUnit;

import java.util.List;

import org.opencv.core.Mat;

/**
 * Implemented by savers driven by SaveFramesHandler's background thread; stopSaving runs once
 * after that thread's loop ends.
 */
public interface IFrameSaveHandler {

    /**
     * Get frames per unit time
     *
     * @return no of frames needs to be saved
     */
    int getFramePerUnitTime();

    /**
     * Get the frame rate unit
     *
     * @return FrameRateUnit instance
     */
    FrameRateUnit getFrameRateUnit();

    /**
     * Save the list of mat
     *
     * @param listMats : Frames need to be saved
     */
    void saveFrames(List<Mat> listMats);

    /**
     * Clean up any open resources when saving is stopped
     */
    void stopSaving();
}
