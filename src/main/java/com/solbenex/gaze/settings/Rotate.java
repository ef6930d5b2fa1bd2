/*
 * Holds a rotation angle, zero by default, as a SETTING-type entry. It can be copied, cloned, set
 * by a chained setter, or rebuilt from the "angle: n;" text that toString appends.
 */
package com.solbenex.gaze.settings;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * Rotate class.
 *
 * This class is a setting by itself and not a filter. it applies a rotation by a specific angle.
 */

public class Rotate extends ImageFilters<Rotate> {	
	private static final long serialVersionUID = -4016810050628148335L;
	
	public static final String TAG = Rotate.class.getSimpleName();
	
	private int angle;

	
	public Rotate(){
		super(TAG,1,ManipulationType.SETTING);
		this.angle = 0;
	}
	
	public Rotate(Rotate source){
		this();
		this.angle = source.getAngle();
	}
	
	public Rotate (String s){
		this();
		// Only segments whose trimmed key is "angle" in any case are read. For example, "angle:
		// 90;" sets 90, text without that key keeps 0, and a non-integer value throws
		// NumberFormatException.
		String[] params = s.split(";");
		for(String param : params){
			String [] value = param.split(":");
			if(value[0].trim().equalsIgnoreCase("angle")){
				this.angle = Integer.parseInt(value[1].trim());		
			}		
		}
	}
	
	@Override
	public Rotate clone(){
		return new Rotate(this);
	}
	
	public int getAngle(){
		return this.angle;
	}
	
	public Rotate setAngle(int angle){
		// The angle is stored as given, with no range check, so values such as 450 and -90 are
		// kept as they are.
		this.angle = angle;
		return this;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append("angle: ").append(angle).append(";");
		return builder.toString();
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if(o instanceof Rotate){
			eq = ((Rotate) o).getAngle() == this.getAngle();
		}
		return eq;
	}
}
