package com.solbenex.gaze.settings;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * HWAcceleration class.
 * 
 * This class is a setting by itself and not a filter. it tells whether hardware acceleration should be used.
 * The default value is false (non hardware accelerated)
 */
public class HWAcceleration extends ImageFilters<HWAcceleration> {	
	
	public static final String TAG = HWAcceleration.class.getSimpleName();
		
	private boolean useHWAcceleration;
		
	public HWAcceleration(){
		super(TAG,1,ManipulationType.SETTING);
		useHWAcceleration = false;
	}
	
	/**
	 * this() resets the base state and only the flag is copied, so clone() starts from default
	 * ImageFilters state.
	 */
	public HWAcceleration(HWAcceleration source){
		this();
		this.useHWAcceleration = source.isHWAccelerationEnabled();
	}
	
	public boolean isHWAccelerationEnabled(){
		return this.useHWAcceleration;
	}
	
	public HWAcceleration enableHWAcceleration(boolean enable){
		this.useHWAcceleration = enable;
		return this;
	}

	@Override
	public HWAcceleration clone() {
		return new HWAcceleration(this);
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		// Written as "HWAcceleration: false;" after the base text.
		builder.append(TAG).append(": ").append(this.useHWAcceleration).append(";");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		if(obj instanceof HWAcceleration){
			eq = ((HWAcceleration) obj).isHWAccelerationEnabled() == this.isHWAccelerationEnabled();
		}
		return eq;
	}
}
