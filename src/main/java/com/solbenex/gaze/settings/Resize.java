/*
 * Holds the target width and height of the overlay, defaulting to 1080 by 1977, as a SETTING-type
 * entry. It can be copied, cloned, set through chained setters, or rebuilt from the "width:
 * w;height: h;" text that toString appends.
 */
package com.solbenex.gaze.settings;

import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * Resize overlay class
 *
 * This setting class indicates that the overlay must be resized. it keeps track of the final width and height of the overlay.
 */
 
 
 public class Resize extends ImageFilters<Resize> {
	private static final long serialVersionUID = 6730255264687793289L;
	
	public static final String TAG = Resize.class.getSimpleName();
	
	private int width;
	private int height;
	
	public Resize(){
		super(TAG, 80, ManipulationType.SETTING);
		this.width = 1080;
		this.height = 1977;
	}
	
	public Resize(Resize source){
		this();
		this.width = source.getWidth();
		this.height = source.getHeight();
	}
	
	public Resize(String s){
		this();
		// Each ';' segment is tested against both lowercase keys independently, so the order of
		// keys does not matter and a missing key keeps its default. For example, "height: 720;"
		// yields 1080 by 720, while a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		String[] params = s.split(";");
		for(String param : params){
			String [] value = param.split(":");
			if(value[0].trim().equalsIgnoreCase("width")){
				this.width = Integer.parseInt(value[1].trim());		
			}	
			if(value[0].trim().equalsIgnoreCase("height")){
				this.height = Integer.parseInt(value[1].trim());		
			}		
		}
	}
	
	@Override
	public Resize clone(){
		return new Resize(this);
	}
	
	public Resize setWidth(int width) {
		this.width = width;
		return this;
	}
	
	public Resize setHeight(int height) {
		this.height = height;
		return this;
	}
	
	public int getWidth(){
		return this.width;
	}
	
	public int getHeight(){
		return this.height;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		builder.append("width: ").append(width).append(";")
		.append("height: ").append(height).append(";");
		return builder.toString();
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if(o instanceof Resize){
			// Equality needs both dimensions to match, so 1080x720 and 720x1080 are not equal.
			eq = (((Resize) o).getWidth() == this.getWidth() && ((Resize) o).getHeight() == this.getHeight());
		}
		return eq;
	}
}
