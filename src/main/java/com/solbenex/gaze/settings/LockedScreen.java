/*
 * Holds whether the overlay is shown on the locked screen, true by default, as a SETTING-type
 * entry that can be copied, cloned, or rebuilt from the text its toString produces.
 */
package com.solbenex.gaze.settings;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * LockedScreen class.
 *
 * This setting tells whether the overlay is shown on the locked screen. The default value is true.
 */
 
 public class LockedScreen extends ImageFilters<LockedScreen>{
 	public static final String TAG = LockedScreen.class.getSimpleName();

	private boolean showOnLockedScreen;
	
 	public LockedScreen(){
 		super(TAG,1,ManipulationType.SETTING);
 		// Because the default is true, a parsed string without a LockedScreen segment leaves the
 		// overlay visible on the locked screen.
 		this.showOnLockedScreen = true;
 	}
 	
 	public LockedScreen(LockedScreen source){
 		this();
 		this.showOnLockedScreen = source.isShowOnLockedScreen();
 	}
 
 	public LockedScreen(String s){
 		this();
		// Each ';' segment is split on ':' and matched on its trimmed key against TAG, ignoring
		// case. Boolean.parseBoolean turns any value other than "true" into false, so
		// "LockedScreen: yes;" hides the overlay.
		String[] params = s.split(";");
		for(String param : params){
			String [] value = param.split(":");
			if(value[0].trim().equalsIgnoreCase(LockedScreen.TAG)){
				this.showOnLockedScreen = Boolean.parseBoolean(value[1].trim());		
			}		
		}
 	}
 	
 	@Override
	public LockedScreen clone(){
		return new LockedScreen(this);
	}
	
 	public LockedScreen showOverlayOnLockedScreen(boolean show){
 		this.showOnLockedScreen = show;
 		return this;
 	}
 	
 	public boolean isShowOnLockedScreen(){
 		return this.showOnLockedScreen;
 	}
 	
 	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append(LockedScreen.TAG).append(": ").append(this.showOnLockedScreen).append(";");
		return builder.toString();
	}
 	
 	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
		if(obj instanceof LockedScreen){
			eq = ((LockedScreen) obj).isShowOnLockedScreen() == this.isShowOnLockedScreen();
		}
		return eq;
	}
	
 }
