package com.solbenex.gaze.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.solbenex.gaze.serializer.CameraSizeSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Process-wide cache of camera sizes per facing, each list ordered by ascending area and holding
 * only sizes no larger in area than the display. Stored sizes are loaded first; the cameras are
 * queried only when either stored list is empty.
 */
public class CameraSizes {

    public static final String TAG = CameraSizes.class.getSimpleName();
    private static CameraSizes INSTANCE = null;
    private long maxDisplayArea = 0;
    private List<CamSize> frontIterable = null;
    private List<CamSize> backIterable = null;

    private CameraSizes(Context ctx) {

        frontIterable = new ArrayList<CamSize>();
        backIterable = new ArrayList<CamSize>();

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);

            // Cast before multiplying so the int product cannot overflow; e.g. 1080 x 1920 gives
            // 2,073,600.
            maxDisplayArea = (long) size.x * size.y;
        } else {
            maxDisplayArea = (long) display.getWidth() * display.getHeight();
        }


    }

    /**
     * Synchronized so only one thread builds and fills the instance. Only the first ctx is used;
     * later calls return the existing instance.
     */
    public synchronized static CameraSizes getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new CameraSizes(ctx);
            INSTANCE.deserializeCameraSizeIterables(ctx);
            // If either facing has no stored sizes, the hardware is queried again and the results
            // are stored for the next start. The query fills both lists anew.
            if (INSTANCE.getFrontCameraSizes().isEmpty() || INSTANCE.getBackCameraSizes().isEmpty()) {
                INSTANCE.frontIterable.clear();
                INSTANCE.backIterable.clear();
                // Camera2 from Lollipop on, the older Camera API below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        INSTANCE.initCamerasAPI21(ctx);
                    } catch (Exception e) {
                        // A failed query is logged and this instance is not kept, so the next
                        // call queries the cameras again.
                        Log.e(TAG, "Exception occurred while querying the cameras [" + e + "]");
                        CameraSizes failed = INSTANCE;
                        INSTANCE = null;
                        return failed;
                    }
                } else {
                    try {
                        INSTANCE.initCameras(ctx);
                    } catch (Exception e) {
                        // A failed query is logged and this instance is not kept, so the next
                        // call queries the cameras again.
                        Log.e(TAG, "Exception occurred while querying the cameras [" + e + "]");
                        CameraSizes failed = INSTANCE;
                        INSTANCE = null;
                        return failed;
                    }
                }
            }
        }
        return INSTANCE;
    }

    public boolean hasFrontCamera() {
        return frontIterable.size() > 0;
    }

    public boolean hasBackCamera() {
        return backIterable.size() > 0;
    }

    public List<CamSize> getFrontCameraSizes() {
        return frontIterable;
    }

    public List<CamSize> getBackCameraSizes() {
        return backIterable;
    }

    /**
     * Copies each stored size into a new CamSize; an exception part-way leaves whatever was
     * already added.
     */
    private void deserializeCameraSizeIterables(Context ctx) {
        try {

            SizeContainer<CamSize> frontContainer = CameraSizeSerializer.deserializeFrontCameraSize(ctx);
            SizeContainer<CamSize> backContainer = CameraSizeSerializer.deserializeBackCameraSize(ctx);

            for (CamSize s : frontContainer.iterator()) {
                frontIterable.add(new CamSize(s.getWidth(), s.getHeight()));
            }

            for (CamSize s : backContainer.iterator()) {
                backIterable.add(new CamSize(s.getWidth(), s.getHeight()));
            }

        } catch (Exception e) {
            // Missing or unreadable stored sizes leave the lists as they are
        }
    }

    /**
     * Keeps sizes whose area is at most the display area, in input order; null input gives an
     * empty list.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private List<Size> getValidCameraSizes21(Size[] sizes) {

        List<Size> camSizes = new ArrayList<Size>();
        if (sizes != null) {
            for (Size size : sizes) {
                if ((long) size.getWidth() * size.getHeight() <= maxDisplayArea) {
                    camSizes.add(size);
                }
            }
        }
        return camSizes;

    }

    private List<Camera.Size> getValidCameraSizesLegacy(List<Camera.Size> sizes) {
        List<Camera.Size> camSizes = new ArrayList<Camera.Size>();

        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if ((long) size.width * size.height <= maxDisplayArea) {
                    camSizes.add(size);
                }
            }
        }
        return camSizes;

    }

    /**
     * Back camera first, then front; each is released in finally. A facing that no camera has
     * gets no sizes. Any failure propagates before the lists are filled or anything is stored.
     */
    private void initCameras(Context ctx) {
        Camera mCamera = null;

        SizeContainer<CamSize> frontContainer = new SizeContainer<CamSize>();
        SizeContainer<CamSize> backContainer = new SizeContainer<CamSize>();

        // BACK Camera

        List<Camera.Size> cameraSizesBack = new ArrayList<Camera.Size>();
        int cameraId = getCameraIdLegacy(Camera.CameraInfo.CAMERA_FACING_BACK);
        try {
            if (cameraId >= 0) {
                mCamera = Camera.open(cameraId);
                Camera.Parameters camParams = mCamera.getParameters();
                cameraSizesBack = getValidCameraSizesLegacy(camParams.getSupportedPreviewSizes());
            }
        } finally {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }


        // FRONT Camera

        List<Camera.Size> cameraSizesFront = new ArrayList<Camera.Size>();
        cameraId = getCameraIdLegacy(Camera.CameraInfo.CAMERA_FACING_FRONT);
        try {
            if (cameraId >= 0) {
                mCamera = Camera.open(cameraId);
                Camera.Parameters camParams = mCamera.getParameters();
                cameraSizesFront = getValidCameraSizesLegacy(camParams.getSupportedPreviewSizes());
            }
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }

        // Helper Classes
        class CompareSizeByAreaLegacy implements Comparator<Camera.Size> {

            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                // Areas are compared as long and reduced to their sign so the difference cannot
                // overflow int; e.g. 1920x1080 against 1280x720 gives 2,073,600 - 921,600, so 1.
                return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
            }

        }

        // Sort these lists by Area of Camera Resolution
        Collections.sort(cameraSizesFront, new CompareSizeByAreaLegacy());
        Collections.sort(cameraSizesBack, new CompareSizeByAreaLegacy());

        for (Camera.Size size : cameraSizesFront) {
            frontIterable.add(new CamSize(size.width, size.height));
        }

        for (Camera.Size size : cameraSizesBack) {
            backIterable.add(new CamSize(size.width, size.height));
        }

        frontContainer.addAll(frontIterable);
        backContainer.addAll(backIterable);

        serializeFrontCameraSizes(ctx, frontContainer);
        serializeBackCameraSizes(ctx, backContainer);

    }

    /**
     * The legacy id of the first camera with the given facing, or -1 when no camera has it; ids
     * need not match facings.
     */
    private static int getCameraIdLegacy(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * The smallest size is first because the lists are sorted by ascending area. The front entry
     * comes before the back entry; a facing without sizes adds none.
     */
    private List<CamSize> getMinSupportedResolutionAllCameras() {

        List<CamSize> minSize = new ArrayList<CamSize>();
        CamSize szSensor = frontIterable.isEmpty() ? null : frontIterable.get(0);
        if (szSensor != null) {
            minSize.add(szSensor);
        }
        szSensor = backIterable.isEmpty() ? null : backIterable.get(0);
        if (szSensor != null) {
            minSize.add(szSensor);
        }
        return minSize;

    }

    /**
     * The largest size is the last entry. The front entry comes before the back entry; a facing
     * without sizes adds none.
     */
    private List<CamSize> getMaxSupportedResolutionAllCameras() {
        List<CamSize> maxSize = new ArrayList<CamSize>();
        if (frontIterable.size() > 0) {
            maxSize.add(frontIterable.get(frontIterable.size() - 1));
        }

        if (backIterable.size() > 0) {
            maxSize.add(backIterable.get(backIterable.size() - 1));
        }
        return maxSize;
    }

    /**
     * Requires an exact width and height match in the chosen facing's list. Any value other than
     * FRONT checks the back list; null returns false.
     */
    public boolean isValidSize(CamSize size, CameraSourceType camIndex) {
        boolean retVal = false;

        if (size == null) {
            return retVal;
        }

        if (camIndex == CameraSourceType.FRONT) {
            for (CamSize camSize : frontIterable) {
                if ((camSize.getWidth() == size.getWidth()) && (camSize.getHeight() == size.getHeight())) {
                    retVal = true;
                    break;
                }
            }
        } else {
            for (CamSize camSize : backIterable) {
                if ((camSize.getWidth() == size.getWidth()) && (camSize.getHeight() == size.getHeight())) {
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Gets the minimum supported resolution for a specified camera
     *
     * @param camIndex The index of the front or back camera
     * @return The minimum supported resolution for the specified camera
     */
    @Deprecated
    public CamSize getMinSupportedResolution(CameraSourceType camIndex) {
        CamSize minSize = null;
        List<CamSize> minList = getMinSupportedResolutionAllCameras();
        // The front entry is first and the back entry last, each present only when that facing
        // has sizes; a facing without sizes gives null.
        switch (camIndex) {
            case FRONT:
                minSize = hasFrontCamera() ? minList.get(0) : null;
                break;
            case BACK:
                minSize = hasBackCamera() ? minList.get(minList.size() - 1) : null;
                break;
        }
        return minSize;
    }

    /**
     * Gets the maximum supported resolution for a specified camera
     *
     * @param camIndex The index of the front or back camera
     * @return The maximum supported resolution for a specified camera
     */
    public CamSize getMaxSupportedResolution(CameraSourceType camIndex) {
        CamSize maxSize = null;
        List<CamSize> maxList = getMaxSupportedResolutionAllCameras();
        // The front entry is first and the back entry last, each present only when that facing
        // has sizes; a facing without sizes gives null.
        if (maxList != null && maxList.size() > 0) {
            switch (camIndex) {
                case FRONT:
                    maxSize = hasFrontCamera() ? maxList.get(0) : null;
                    break;
                case BACK:
                    maxSize = hasBackCamera() ? maxList.get(maxList.size() - 1) : null;
                    break;
            }
        }
        return maxSize;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initCamerasAPI21(Context ctx) throws CameraAccessException {

        class CompareSizeByArea implements Comparator<Size> {

            @Override
            public int compare(Size lhs, Size rhs) {
                return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
            }

        }

        CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);

        SizeContainer<CamSize> frontContainer = new SizeContainer<CamSize>();
        SizeContainer<CamSize> backContainer = new SizeContainer<CamSize>();

        // Sizes from every camera with the same facing go into one list. Each camera's sizes are
        // sorted separately, so with several such cameras the combined list is not sorted as a
        // whole.
        for (String cameraId : manager.getCameraIdList()) {

            List<CamSize> camSizeList = new ArrayList<CamSize>();

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Output sizes for a SurfaceTexture target, filtered by display area.
            List<Size> list = getValidCameraSizes21(configMap.getOutputSizes(SurfaceTexture.class));

            // Sort these lists by Area of Camera Resolution
            Collections.sort(list, new CompareSizeByArea());

            for (Size size : list) {
                camSizeList.add(new CamSize(size.getWidth(), size.getHeight()));
            }

            // LENS_FACING is unboxed for the switch; other facings, such as external, are only
            // logged.
            switch (characteristics.get(CameraCharacteristics.LENS_FACING)) {
                case CameraCharacteristics.LENS_FACING_FRONT:
                    frontIterable.addAll(camSizeList);
                    break;
                case CameraCharacteristics.LENS_FACING_BACK:
                    backIterable.addAll(camSizeList);
                    break;
                default:
                    Log.e(TAG, "Camera [" + characteristics.get(CameraCharacteristics.LENS_FACING) + "] not supported");
            }

        }

        // Stores the full lists so the next start can skip the hardware query.
        frontContainer.addAll(frontIterable);
        backContainer.addAll(backIterable);

        serializeFrontCameraSizes(ctx, frontContainer);
        serializeBackCameraSizes(ctx, backContainer);

    }

    /**
     * IO failures are only logged; the in-memory lists are unaffected.
     */
    private void serializeFrontCameraSizes(Context ctx, SizeContainer<CamSize> container) {
        if (ctx != null && container != null) {
            try {
                CameraSizeSerializer.serializeFrontCameraSize(ctx, container);
            } catch (IOException e) {
                Log.e(TAG, "Exception occurred while serializing SizeContainer [" + e + "]");
            }
        }
    }

    private void serializeBackCameraSizes(Context ctx, SizeContainer<CamSize> container) {
        if (ctx != null && container != null) {
            try {
                CameraSizeSerializer.serializeBackCameraSize(ctx, container);
            } catch (IOException e) {
                Log.e(TAG, "Exception occurred while serializing SizeContainer [" + e + "]");
            }
        }
    }
}
