/*
 * An overlay view that hosts a CameraBridgeView, stores camera and processing settings from
 * callers, and applies them once OpenCV is ready. On resume, OpenCV is loaded either in process or
 * asynchronously. The loader callback then loads the native library and rebuilds the native
 * processing object from filterList. It also pushes source, resolution, alpha, transparency and
 * flash onto the view before enabling it. Each camera frame is optionally handed to a
 * SaveFramesHandler before or after nativeProcessFrame receives its address; the same Mat is
 * returned. Pausing disables the view, destroys the native object and drops the view reference.
 */
package com.solbenex.gaze.service.ocv;

import android.app.Service;
import android.util.Log;
import android.view.SurfaceView;

import com.solbenex.gaze.R;
import com.solbenex.gaze.camera.CamSize;
import com.solbenex.gaze.camera.CameraSourceType;
import com.solbenex.gaze.manipulation.ContrastBrightness;
import com.solbenex.gaze.manipulation.EdgeDetection;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.saveframes.SaveFramesHandler;
import com.solbenex.gaze.service.OverlayView;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.settings.Rotate;

import java.util.ArrayList;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.ICameraErrorHandler;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

public class CameraViewListener extends OverlayView implements CameraBridgeViewBase.CvCameraViewListener2, ICameraErrorHandler {

	public static final String TAG                  = CameraViewListener.class.getSimpleName();

	private             int              frameCount = 0;
	private             CameraSourceType cameraIndex          = CameraSourceType.BACK;
	private             CamSize          cameraResolution     = null;
	private				int              frameAlpha           = 128;
	private 			int              rotateAngle          = 0;
	private          SaveFramesHandler saveFrameHandler = null;
	private boolean	    	     saveBeforeFilter     = false;
	private boolean	    	     saveAfterFilter      = false;
	private boolean	             flashOn              = false;
	private          Service          parentService        = null;
	/**
	 * Handle returned by nativeCreateObject and passed to every native call; 0 means no native
	 * object exists.
	 */
	private				long             mNativeObj           = 0;
	/**
	 * Read only when applyFilters() rebuilds the native object, so a new list takes effect on the
	 * next successful OpenCV connection.
	 */
	ArrayList<ImageFilters> filterList           = null;

	private BaseLoaderCallback mLoaderCallback;

	public CameraViewListener(Service service) {
		super(service, R.layout.layout_activity_camera);

		parentService = service;
		// Built here because it needs the parent context and this listener; onResumeView either
		// invokes it directly or hands it to the asynchronous loader.
		mLoaderCallback = new BaseLoaderCallback(parent, this) {
			@Override
			public void onManagerConnected(int status) {
				switch (status) {
				case LoaderCallbackInterface.SUCCESS:
					// The library must be loaded before applyFilters, because that method calls
					// the native methods declared below.
					System.loadLibrary("nativecameraoperations");
					applyFilters();
					// Without an inflated view the native object still exists, but the camera is
					// never configured or enabled.
					if (mOpenCvCameraView == null) {
						Log.e(CameraViewListener.TAG, "mOpenCvCameraView is null");
						return;
					}
					mOpenCvCameraView.setCameraSource(cameraIndex);
					mOpenCvCameraView.setCameraResolution(cameraResolution);
					mOpenCvCameraView.setFrameAlpha(frameAlpha);
					mOpenCvCameraView.setBackgroundViewTransparent(true);
					mOpenCvCameraView.enableFlash(flashOn);
					/* Enable camera view */
					mOpenCvCameraView.enableView();
					break;
				default:
					// Other statuses get BaseLoaderCallback's default handling.
					super.onManagerConnected(status);
					break;
				}
			}
		};
	}

	@Override
	public void resumeView() {
		super.resumeView();
	}

	/**
	 * These setters only store values; they reach the view on the next successful connection in
	 * onManagerConnected.
	 */
	public void setCameraIndex(CameraSourceType source) {
		cameraIndex = source;
	}

	public void setCameraResolution(CamSize size) {
		cameraResolution = size;
	}

	public void enableFlash(boolean flag) {
		flashOn = flag;
	}

	/**
	 * Stored for later connections and also applied at once if a view exists.
	 */
	public void setScreenTransparency(int alpha) {
		frameAlpha = alpha;
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.setFrameAlpha(frameAlpha);
	}

	public void setRotateCameraFrames(int angle) {
		rotateAngle = angle;
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.rotateSurface(rotateAngle);
	}
	
	/**
	 * Save camera frames
	 * @param handler  Handler that receives the frames
	 * @param before   Save before all image processing 
	 */
	public void saveFrames(SaveFramesHandler handler, boolean before) {
		// Both flags are cleared first, so a null handler turns saving off; a non-null handler
		// enables exactly one of the two save points.
		saveBeforeFilter = false;
		saveAfterFilter  = false;
		if (handler != null) {
			saveFrameHandler 	= handler;
			saveBeforeFilter = before;
			saveAfterFilter  = !before;
		}
	}
	
	@Override
	protected void onInflateView() {

		// The layout element with this id must be a CameraBridgeView, or the cast throws
		// ClassCastException.
		mOpenCvCameraView = (CameraBridgeView) findViewById(R.id.activity_java_surface_view);
		mOpenCvCameraView.setCvCameraViewListener(this);
		mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);

	}

	@Override
	public void onCameraViewStarted(int width, int height) {
		// onManagerConnected does not set rotation, so the stored angle is applied when the camera
		// starts.
		mOpenCvCameraView.rotateSurface(rotateAngle);
	}

	@Override
	public void onCameraViewStopped() {}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		final Mat frame = inputFrame.rgba();
		
		if (saveBeforeFilter) {
			saveFrameHandler.addFrame(frame);
		}
		// The before-save receives the Mat ahead of this call and the after-save receives it
		// afterwards; both get the same object that is returned.
		nativeProcessFrame(mNativeObj, frame.getNativeObjAddr());
		if (saveAfterFilter) {
			saveFrameHandler.addFrame(frame);
		}
		
		// Post-increment triggers collection on frames 0, 100, 200 and so on.
		if (frameCount++ % 100 == 0) {
			System.gc();
		}
		return frame;
	}
	
	@Override
	public void disableView() {
		// Clearing the reference makes later setters skip the view, and onManagerConnected stops
		// at its null check until onInflateView assigns the view again.
		if (mOpenCvCameraView != null)
		    mOpenCvCameraView.disableView();
		destroyNativeObject();
		mOpenCvCameraView = null;
	}

	@Override
	protected void onPauseView() { 
		disableView();
	}

	@Override
	protected void onResumeView() {
		// initDebug returns true when OpenCV loads in process, so SUCCESS is reported at once;
		// otherwise initAsync requests version 2.4.9 and reports through the same callback.
		if (!OpenCVLoader.initDebug()) {		
			OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_9, parent, mLoaderCallback);
		} else {
			mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		}
	}

	/**
	 * Every native method except nativeCreateObject takes the handle it returns as thiz.
	 */
	public native static long nativeCreateObject();

	public native static void nativeDestroyObject(long thiz);
	
	public native static void nativeAddfeatures(long thiz, final String feature);

	public native static void nativeSetEdgetParams(long thiz, final double threshold1, final double threshold2, final int aptr);
	
	public native static void nativeSetContrastBrightnessParms(long thiz, final double alpha, final int beta);
	
	public native static void nativeSetResizeParams(long thiz, final int width, final int height);
	
	public native static void nativeSetRotateParams(long thiz, final int angle);

	public native static void nativeProcessFrame(long thiz, long matAddrRgba);
	
	private void destroyNativeObject() {
		if (mNativeObj != 0) {
			// Zeroing the handle makes a second call a no-op instead of destroying the same object
			// twice.
			nativeDestroyObject(mNativeObj);
			mNativeObj = 0;
		}
	}

	/**
	 * Only stores the list; native state is rebuilt from it on the next successful connection.
	 */
	public void applyFilters(ArrayList<ImageFilters> filterList) {
		this.filterList = filterList;
	}
	
	private void applyFilters() {

		// Each connection starts from a fresh native object, with features added in list order,
		// each after its parameters.
		destroyNativeObject();
		mNativeObj = nativeCreateObject();
		
		if (filterList != null)
			for (ImageFilters f : filterList) {
				setParams(f);
				nativeAddfeatures(mNativeObj, f.getName());
			}
	}

	private void setParams(ImageFilters f) {
		
		// Independent checks rather than else-if, so a filter of several of these types sets each
		// matching group of parameters.
		if (f instanceof EdgeDetection)
			nativeSetEdgetParams(mNativeObj,
					((EdgeDetection)f).getThreshold1(), 
					((EdgeDetection)f).getThreshold2(),
					((EdgeDetection)f).getAptr());
		
		if (f instanceof ContrastBrightness)
			nativeSetContrastBrightnessParms(mNativeObj,
					((ContrastBrightness)f).getAlpha(), 
					((ContrastBrightness)f).getBeta());
		
		if (f instanceof Resize) 
			nativeSetResizeParams(mNativeObj,
					((Resize)f).getWidth(),
					((Resize)f).getHeight());
		
		if (f instanceof Rotate)
			nativeSetRotateParams(mNativeObj, 
					((Rotate)f).getAngle());
	}
	
	@Override
	public void handleCameraError(String tag, String msg) {
		// Errors are dropped when no service was given.
		if (parentService != null) {
			ErrorBroadcaster.sendBroadcastMessage(parentService, tag, msg);
		}
	}

}
