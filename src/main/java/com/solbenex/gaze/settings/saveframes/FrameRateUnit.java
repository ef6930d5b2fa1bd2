package com.solbenex.gaze.settings.saveframes;

/**
 * <code><b>FrameRateUnit</b></code> defines pre-defined constant selection for
 * units with which frame time is measured.
 *
 */
public enum FrameRateUnit {

    SECOND("sec"), MINUTE("min"), HOUR("hour");

    private String desc;

    private FrameRateUnit(String desc){
        this.desc = desc;
    }

    @Override
    public String toString() {
        // toString returns the short label ("sec", "min" or "hour"), not the constant name.
        return desc;
    }

}
