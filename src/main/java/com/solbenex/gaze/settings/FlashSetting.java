/*
 * Holds a single on/off flag for flash at capture, off by default. An instance can be built empty,
 * copied, or parsed from the same "FlashSetting: value;" text that toString appends after the
 * superclass text.
 */
package com.solbenex.gaze.settings;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * Flash Setting class.
 *
 * This class defines whether flash will be toggled on capture or not (if applicable for the camera source
 * selected).
 *
 */
public class FlashSetting extends ImageFilters<FlashSetting>{
	private static final long serialVersionUID = -7600918629317773574L;
	
	public static final String TAG = FlashSetting.class.getSimpleName();
	
	private boolean flashOn;
	
	public FlashSetting() {
		super(TAG, 1, ManipulationType.SETTING);
		this.flashOn = false;
	}
	
	public FlashSetting(FlashSetting source){
		this();
		this.flashOn = source.getFlashStatus();
	}
	
	public FlashSetting(String s){
		this();
		// Parsing splits on ';' and then on ':', and keeps only segments whose trimmed key equals
		// TAG ignoring case. For example, "FlashSetting: true;" gives the key "FlashSetting" and
		// the value " true", so the flag becomes true. A later matching segment overrides an
		// earlier one, and any value other than "true" in any case parses as false.
		String[] params = s.split(";");
		for(String param : params){
			String [] value = param.split(":");
			if(value[0].trim().equalsIgnoreCase(TAG))
				this.flashOn = Boolean.parseBoolean(value[1].trim());			
		}
	}
	
	@Override
	public FlashSetting clone(){
		return new FlashSetting(this);
	}
	
	public FlashSetting enableFlash(boolean enable){
		this.flashOn = enable;
		return this;
	}
	
	public boolean getFlashStatus(){
		return this.flashOn;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append(TAG).append(": ").append(flashOn).append(";");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if(o instanceof FlashSetting){
			eq = ((FlashSetting) o).getFlashStatus() == this.getFlashStatus();
		}
		return eq;
	}
}
