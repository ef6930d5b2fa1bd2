/*
 * Extends OpenCV's JavaCameraView with setters that map app settings onto the inherited camera
 * fields: camera source, resolution, frame alpha and surface pixel format. Camera exceptions are
 * logged and passed on through ErrorBroadcaster. rotateSurface and surfaceChanged both change
 * rotateFrameAngle and rotateFrame while holding mSyncObject. After each change, doRotateFrame
 * recomputes the flag from the angle.
 */
package com.solbenex.gaze.service.ocv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.solbenex.gaze.camera.CamSize;
import com.solbenex.gaze.camera.CameraSourceType;

import java.util.List;

import org.opencv.android.JavaCameraView;
import org.opencv.core.Size;

public class CameraBridgeView extends JavaCameraView {
	
	public  static final String TAG 			   = CameraBridgeView.class.getSimpleName(); 
	/**
	 * Base offset that rotateSurface adds to every requested angle before it corrects for camera
	 * facing and view orientation.
	 */
	public  static final int    NEXUS_DEFAULT_ROTATION = 90;
	public  Bitmap              resultBitmap;
	protected List<Camera.Size> cameraSizes            = null;
	private   Context           parentContext          = null;
	
	public CameraBridgeView(Context context, int cameraId) {
		super(context, cameraId);
		initialize(context);
	} 
	
	public CameraBridgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		parentContext = context;
		// Both constructors start with a transparent surface; setBackgroundViewTransparent(false)
		// switches it to opaque RGBA_8888.
		setBackgroundViewTransparent(true);
	}

	@Override
	protected void handleExceptions(String msg) {
		Log.e(TAG, "Exception occurred: " + msg);
		// Uses the context saved in initialize, so exceptions reach local broadcast receivers with
		// a fixed title and the message text.
		ErrorBroadcaster.sendBroadcastMessage(parentContext, "Oops!! x{", msg);
	}
	
	public void setCameraResolution(CamSize resolution) {
		// A null resolution keeps whatever cameraResolution was set before.
		if (resolution != null) {
			cameraResolution = new Size(resolution.getWidth(), resolution.getHeight());
		}
	}
	
	public void setCameraSource(CameraSourceType source) {
		switch(source) {
		case FRONT:
			setCameraIndex(CAMERA_ID_FRONT);
			break;
		case BACK:
			setCameraIndex(CAMERA_ID_BACK);
			break;
		// Any source other than FRONT or BACK falls back to CAMERA_ID_ANY, logged as an error.
		default:
			Log.e(TAG, "Any camera selected");
			setCameraIndex(CAMERA_ID_ANY);
			break;
		}
	}

	/**
	 * Set alpha value i.e., transparency
	 * @param alpha
	 */
	public void setFrameAlpha(int alpha) {
		setVideoFrameAlpha(alpha);
	}
	
	public void setBackgroundViewTransparent(boolean makeTransparent) {
		if (makeTransparent) {
			getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
		else {
			getHolder().setFormat(PixelFormat.RGBA_8888);
		}
	}
	
	/**
	 * Rotates camera frames
	 * @param angle 0, 90, 180 or 270
	 */
	public void rotateSurface(int angle) {
		synchronized(mSyncObject) {
			// Worked example: front camera, landscape view, angle 0 gives 0+90=90, then +180=270
			// for front, +90=360 for landscape, then -180=180 for front again; the result is 180
			// and rotateFrame is false.
			rotateFrameAngle = angle + NEXUS_DEFAULT_ROTATION;
			if (mCameraIndex == CAMERA_ID_FRONT)
				rotateFrameAngle += 180;
			if (getWidth() > getHeight()) {
				rotateFrameAngle += 90;
				/* If front camera is selected flip the angle again */
				if (mCameraIndex == CAMERA_ID_FRONT)
					rotateFrameAngle -= 180;
			}
			// Inputs of 0 to 270 give results from 90 to 450, so only the upper bound needs
			// wrapping; back camera, landscape, angle 270 gives 270+90+90=450, which wraps to 90.
			if (rotateFrameAngle >= 360)
				rotateFrameAngle = rotateFrameAngle % 360;
			rotateFrame      = doRotateFrame();
		}
	}
	
	/**
	 * Returns true for 90 and 270 and false for 0 and 180; any other angle logs an error and also
	 * returns false.
	 */
	private boolean doRotateFrame() {
		boolean flag = false;
		
		switch(rotateFrameAngle) {
		case   0:
		case 180: flag = false; break;
		case  90:
		case 270: flag = true;  break;
		default:
			Log.e(TAG, "Rotation angle not supported");
			break;
		}
		
		return flag;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder _holder, int format, int width, int height) {
		// Adjusts the current angle rather than recomputing it from a base, so repeated calls add
		// up. Only values at or above 360 are wrapped, so 0-90 reaches doRotateFrame as -90, hits
		// its default case and yields false.
		synchronized(mSyncObject) {
			/* Rotate upon screen orientation change */
			if (getWidth() > getHeight()) 
				rotateFrameAngle += 90;
			else
				rotateFrameAngle -= 90;
			if (rotateFrameAngle >= 360)
				rotateFrameAngle = rotateFrameAngle % 360;
			
			rotateFrame = doRotateFrame();
		}
		// Rotation state is updated under the lock before the superclass handles the new surface
		// size.
		super.surfaceChanged(_holder, format, width, height);
	}
	
}
