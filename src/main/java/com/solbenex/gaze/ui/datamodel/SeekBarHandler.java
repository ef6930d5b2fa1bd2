package com.solbenex.gaze.ui.datamodel;

import android.widget.SeekBar;

/**
 * Seek bar listener that reports the progress to an {@link ISeekBarProgress} only once the user
 * stops dragging, so a drag causes one update instead of one per step.
 */
public class SeekBarHandler implements SeekBar.OnSeekBarChangeListener {

    /** Index passed back to the listener, telling which seek bar reported */
    private int index = 0;

    /** Receiver of the final progress */
    private ISeekBarProgress listener = null;

    /**
     * @param index Index passed back with every report
     * @param listener Receiver of the progress when dragging stops
     */
    public SeekBarHandler(int index, ISeekBarProgress listener) {
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    /**
     * Reports the progress the seek bar was left at.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onSeekBarProgressStop(seekBar.getProgress(), index);
    }
}
