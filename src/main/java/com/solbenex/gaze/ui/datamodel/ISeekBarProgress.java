/*
 * Callback taking a final seek-bar progress value together with an image view index.
 */
package com.solbenex.gaze.ui.datamodel;

public interface ISeekBarProgress
{
    void onSeekBarProgressStop(int progress, int imageViewIndex);
}
