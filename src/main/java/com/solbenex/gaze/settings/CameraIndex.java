/*
 * Holds which camera source to capture from as a SETTING-type entry. The value is stored as an int
 * that defaults to the ordinal of CameraSourceType.BACK, the setter returns this for chaining, and
 * clone goes through the copy constructor.
 */
package com.solbenex.gaze.settings;

import com.solbenex.gaze.camera.CameraSourceType;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.ManipulationType;

/**
 * CameraIndex class.
 *
 * This class represents the index of the camera source that will be used to capture source images.
 *
 */
public class CameraIndex extends ImageFilters<CameraIndex>{
	private static final long serialVersionUID = -971148286595815138L;
	
	public static final String TAG = CameraIndex.class.getSimpleName();
	
	private int cameraIndex;
	
	public CameraIndex() {
		super(TAG, 90, ManipulationType.SETTING);
		// Because the default is an ordinal, the stored int depends on the declaration order of
		// CameraSourceType, so reordering that enum changes which source the default selects.
		cameraIndex = CameraSourceType.BACK.ordinal();
	}
	
	public CameraIndex(CameraIndex source){
		this();
		this.cameraIndex = source.getCameraIndex();
	}
	
	@Override
	public CameraIndex clone(){
		return new CameraIndex(this);
	}
	
	public CameraIndex setCameraIndex(int index) {
		this.cameraIndex = index;		
		return this;
	}

	public int getCameraIndex() {
		return cameraIndex;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if(o instanceof CameraIndex){
			eq = ((CameraIndex) o).getCameraIndex() == this.getCameraIndex();
		}
		return eq;
	}
}
