package com.solbenex.gaze.settings;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * ScreenOn class.
 * 
 * This class is a setting by itself and not a filter. it instructs the filter manager to keep the screen on, as long
 * as this overlay is displayed.
 * The default value is false (screen is ALLOWED to go sleep)
 */
public class ScreenOn extends ImageFilters<ScreenOn> {	
	
	public static final String TAG = ScreenOn.class.getSimpleName();
	
	private boolean screenOn;
	
	public ScreenOn(){
		super(TAG,1,ManipulationType.SETTING);
		this.screenOn = false;
	}
	
	/**
	 * this() sets the base state and the false default before the flag is copied, so clone()
	 * starts from default ImageFilters state.
	 */
	public ScreenOn(ScreenOn source){
		this();
		this.screenOn = source.isScreenOn();
	}
	
	public boolean isScreenOn(){
		return this.screenOn;
	}
	
	public ScreenOn setScreenOn(boolean enable){
		this.screenOn = enable;
		return this;
	}

	@Override
	public ScreenOn clone() {
		return new ScreenOn(this);
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		// Written as "ScreenOn: true;" after the base text.
		builder.append(TAG).append(": ").append(this.screenOn).append(";");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		if(obj instanceof ScreenOn){
			eq = ((ScreenOn) obj).isScreenOn() == this.isScreenOn();
		}
		return eq;
	}
}
