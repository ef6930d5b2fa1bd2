package com.solbenex.gaze.settings.saveframes;

import com.solbenex.gaze.saveframes.ImageType;

/**
 * <code><b>SaveAsImageSettings</b></code> is a class that stores options for saving
 * files as images.
 *
 *
 */
public class SaveAsImageSettings extends SaveFramesSettings<SaveAsImageSettings>{

    private static final long serialVersionUID = 8838837993698698030L;


    public static final String TAG = SaveAsImageSettings.class.getSimpleName();
    private ImageType type = null;

    /**
     * Defaults are one frame per unit and JPG. The base constructor already set the unit to SECOND
     * and saveBeforeFilter to true.
     */
    public SaveAsImageSettings() {
        super(TAG);
        this.fput = 1;
        this.type = ImageType.JPG;
    }

    public SaveAsImageSettings(SaveAsImageSettings source){
        // this() runs first, so any field not copied below keeps its default.
        this();
        this.fput = source.getFramesPerUnitTime();
        this.type = source.getSaveImageType();
        this.unit = source.getFrameRateUnit();
        this.saveBeforeFilter = source.getSaveBeforeFilter();
    }

    /**
     * Use <code>SaveAsImageSettings(String)</code> if options are available as <code>String</code>.
     * @param params options separated by ';', each given as key:value
     */
    public SaveAsImageSettings(String params) {
        this();
        // For example "fps:5" sets fput to 5. Keys other than fps are ignored. An fps entry with
        // no value after ':' throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        String[] strParams = params.split(";");
        for(String s : strParams){
            String[] strParam = s.split(":");
            if(strParam[0].trim().equalsIgnoreCase("fps"))
                fput = Integer.parseInt(strParam[1].trim());

        }
    }

    /**
     * Creates a new instance of <code><b>SaveAsImageSettings</b></code> with same
     * values as this oject.
     * @return <code>SaveAsImageSettings</code>
     */

    @Override
    public SaveAsImageSettings clone() {
        return new SaveAsImageSettings(this);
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
        // null or any other type compares unequal. Enum fields are compared with ==, which is
        // exact for enum constants.
        if(o instanceof SaveAsImageSettings){
            if(((SaveAsImageSettings) o).getFramesPerUnitTime() == this.getFramesPerUnitTime() &&
                ((SaveAsImageSettings) o).getSaveImageType() == this.getSaveImageType() &&
                ((SaveAsImageSettings) o).getFrameRateUnit() == this.getFrameRateUnit() &&
                ((SaveAsImageSettings) o).getSaveBeforeFilter() == this.getSaveBeforeFilter()){
                    eq = true;
            }else{
                eq = false;
            }
        }
        return eq;
    }

    /**
     * Copies the rate, unit and before-filter flag from any settings object. The image type stays
     * at the JPG default.
     */
    public static SaveAsImageSettings genConcreteObject(SaveFramesSettings base){
        SaveAsImageSettings asImage = new SaveAsImageSettings();
        asImage.setFramePerUnitTime(base.getFramesPerUnitTime());
        asImage.setFrameRateUnit(base.getFrameRateUnit());
        asImage.setSaveBeforeFilter(base.getSaveBeforeFilter());
        return asImage;
    }

    /**
     * Set the image format of the save images.
     * @param type type of image save
     */
    public SaveAsImageSettings setSaveImageType(ImageType type){
        this.type = type;
        return this;
    }

    public ImageType getSaveImageType(){
        return type;
    }

}
