/*
 * Holds the overlay's alpha value, 128 by default, as a SETTING-type entry that can be copied,
 * cloned, or changed through a chained setter.
 */
package com.solbenex.gaze.settings;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * Transparency class.
 *
 * This setting keeps the alpha value of the overlay, capped at MAX_ALPHA_VALUE.
 */
public class Transparency extends ImageFilters<Transparency>{
	
	private static final long serialVersionUID = 5939323762156661816L;
	
	public static final String TAG = Transparency.class.getSimpleName();
	
	public static final int ALPHA_VALUE_OFFSET = 6;
	public static final int MAX_ALPHA_VALUE = 256;
	
	private int alpha;
	
	public Transparency(){
		super(TAG, 1, ManipulationType.SETTING);
		this.alpha = 128;
	}
	
	public Transparency(Transparency source){
		this();
		this.alpha = source.getTransparency();
	}
	
	@Override
	public Transparency clone(){
		return new Transparency(this);
	}

	public Transparency setTransparency(int alpha){
		// Only the upper bound is enforced: 300 becomes MAX_ALPHA_VALUE (256), while 200 or a
		// negative value is stored unchanged.
		this.alpha = alpha > MAX_ALPHA_VALUE ? MAX_ALPHA_VALUE : alpha;		
		return this;
	}

	public int getTransparency(){
		return this.alpha;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if(o instanceof Transparency){
			// Two instances are equal exactly when their stored alpha values match.
			eq = ((Transparency) o).getTransparency() == this.getTransparency();
		}
		return eq;
	}
}
