package com.solbenex.gaze.settings.saveframes;

/**
 * <code><b>SaveAsVideoSettings</b></code> class stores options for saving
 * settings as video file.
 *
 *
 */
public class SaveAsVideoSettings extends SaveFramesSettings<SaveAsVideoSettings> {

    private static final long serialVersionUID = -1065439746175197862L;

    public static final String TAG = SaveAsVideoSettings.class.getSimpleName();


    /**
     * The default is 23 frames per SECOND.
     */
    public SaveAsVideoSettings() {
        super(TAG);
        this.fput = 23;
        this.unit = FrameRateUnit.SECOND;
    }

    public SaveAsVideoSettings(SaveAsVideoSettings source){
        // this() runs first, so any field not copied below keeps its default.
        this();
        this.fput = source.getFramesPerUnitTime();
        this.unit = source.getFrameRateUnit();
        this.saveBeforeFilter = source.getSaveBeforeFilter();
    }

    public SaveAsVideoSettings(String params) {
        this();
        // Uses the same "key:value;key:value" format as SaveAsImageSettings and reads only fps.
        // For example "fps: 30" gives 30.
        String[] strParams = params.split(";");
        for(String s : strParams){
            String[] strParam = s.split(":");
            if(strParam[0].trim().equalsIgnoreCase("fps"))
                fput = Integer.parseInt(strParam[1].trim());

        }
    }

    /**
     * Creates a new, exact copy of this object.
     * @return <code>SaveAsVideoSettings</code>
     */
    @Override
    public SaveAsVideoSettings clone() {
        return new SaveAsVideoSettings(this);
    }

    /**
     * Checks if the values of this objects and the object specified
     * are equal or not.
     * @param o <code><b>Object</b></code> to compare this object to
     * @return true if all values are equal
     */
    @Override
    public boolean equals(Object o) {
        boolean eq = false;
        // null or any other type, including SaveAsImageSettings, compares unequal.
        if(o instanceof SaveAsVideoSettings){
            if(((SaveAsVideoSettings) o).getFramesPerUnitTime() == this.getFramesPerUnitTime() &&
                ((SaveAsVideoSettings) o).getFrameRateUnit() == this.getFrameRateUnit() &&
                ((SaveAsVideoSettings) o).getSaveBeforeFilter() == this.getSaveBeforeFilter()){
                    eq = true;
            }else{
                eq = false;
            }
        }
        return eq;
    }

    /**
     * Accepts any settings object, including image settings, and copies only the rate, unit and
     * before-filter flag.
     */
    public static SaveAsVideoSettings genConcreteObject(SaveFramesSettings base){
        SaveAsVideoSettings asVideo = new SaveAsVideoSettings();
        asVideo.setFramePerUnitTime(base.getFramesPerUnitTime());
        asVideo.setFrameRateUnit(base.getFrameRateUnit());
        asVideo.setSaveBeforeFilter(base.getSaveBeforeFilter());
        return asVideo;
    }

    /**
     * Sets the frames recorded per second (fps).
     * @param framePerSec frames per second
     * @return <code>SaveAsVideoSettings</code>
     */
    public SaveAsVideoSettings setFramePerSec(int framePerSec){
        return setFramePerUnitTime(framePerSec);
    }

    /**
     * Gets the frames per second (fps) value.
     * @return frames per second
     */
    public int getFramePerSec(){
        return getFramesPerUnitTime();
    }
}
