package com.solbenex.gaze.settings.saveframes;

import android.util.Log;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * <code><b>SaveFrameSettings</b></code> is a place-holder that outlines a few of the methods,
 * attributes and associations that SaveFrameSettings have in common and share with
 * concrete implementations of this class.
 *
 *
 */
public class SaveFramesSettings<_Child_> extends ImageFilters<_Child_> {

    private static final long serialVersionUID = -8057402517261307835L;

    public static final String TAG = SaveFramesSettings.class.getSimpleName();

    /**
     * Frame count per unit; its meaning depends on unit, e.g. 23 with SECOND.
     */
    protected int fput;
    protected FrameRateUnit unit;
    protected boolean saveBeforeFilter = true;

    public SaveFramesSettings(String name) {
        // Every save setting is registered as ManipulationType.SETTING under the given name.
        super(name, 70, ManipulationType.SETTING);
        this.fput = 23;
        this.unit = FrameRateUnit.SECOND;
        this.saveBeforeFilter = true;
    }

    /**
     * The copy keeps the source's name along with its rate, unit and flag.
     */
    public SaveFramesSettings(SaveFramesSettings source){
        this(source.getName());
        this.fput = source.getFramesPerUnitTime();
        this.unit = source.getFrameRateUnit();
        this.saveBeforeFilter = source.getSaveBeforeFilter();
    }

    public SaveFramesSettings() {
        this(TAG);
    }

    /**
     * If <code>bool</code> is true task can be done before applying filters (if filters are
     * present in settings) or if it false task is run after applying filters.
     * @param bool true for before filters, false for after filters
     * @return this object
     */
    public _Child_ setSaveBeforeFilter(boolean bool){
        saveBeforeFilter = bool;
        // Unchecked cast returns this as the subclass type so setters can be chained. It holds
        // only when _Child_ is the subclass itself, as in SaveAsVideoSettings extends
        // SaveFramesSettings<SaveAsVideoSettings>.
        return (_Child_) this;
    }

    /**
     * Sets the unit of time for which the frame rate, {@code fput}, is valid
     * @param unit unit of time
     * @return this object
     */
    public _Child_ setFrameRateUnit(FrameRateUnit unit){
        this.unit = unit;
        return (_Child_) this;
    }

    /**
     * Set the rate the frames must be processed in the specified {@code unit} of time.
     * @param fput frames per unit time, {@code unit}
     * @return this object
     */
    public _Child_ setFramePerUnitTime(int fput){
        this.fput = fput;
        return (_Child_) this;
    }

    @Override
    public _Child_ clone() {
        Log.d(TAG, "Base clone called");
        return null;
    }

    @Override
    public boolean equals(Object o) {
        Log.d(TAG, "Base equals called");
        return false;
    }

    public int getFramesPerUnitTime(){
        return fput;
    }

    public FrameRateUnit getFrameRateUnit(){
        return unit;
    }

    public boolean getSaveBeforeFilter(){
        return saveBeforeFilter;
    }

    @Override
    public String toString() {
        // With defaults this gives the parent text followed by "fput: 23;saveBeforeFilter: true;".
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append("fput: ").append(fput).append(";");
        builder.append("saveBeforeFilter: ").append(saveBeforeFilter).append(";");
        return builder.toString();
    }

}
