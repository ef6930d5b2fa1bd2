package com.solbenex.gaze;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;

import com.solbenex.gaze.service.GazeService;
import com.solbenex.gaze.service.ocv.CameraBridgeView;
import com.solbenex.gaze.ui.LandingActivity;
import com.solbenex.gaze.ui.datamodel.DataModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Does the Android host's part and no more, for the tests and the start example: grants what the
 * manifest asks for, allows overlays, adds a back and a front camera, mounts external storage and
 * hands each intent that the app passed to startService to the real GazeService.
 */
public class Host {

    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.CAMERA,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    /** The display is 1080 x 1920 px (robolectric.properties): 1920x1080 fits, 4032x3024 doesn't. */
    public static final Size[] BACK_SIZES = {new Size(640, 480), new Size(1280, 720), new Size(1920, 1080), new Size(4032, 3024)};
    public static final Size[] FRONT_SIZES = {new Size(320, 240), new Size(640, 480), new Size(2560, 1440)};

    public final Application app;
    private ServiceController<GazeService> service = null;

    /**
     * With grants = false the permissions and overlays are left as a fresh install has them. The
     * app's lists start from its defaults again, since the app's singletons outlive each test.
     */
    public Host(boolean grants) throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (grants) {
            shadowOf(app).grantPermissions(PERMISSIONS);
            ShadowSettings.setCanDrawOverlays(true);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        addCamera(cameras, "0", CameraCharacteristics.LENS_FACING_BACK, BACK_SIZES);
        addCamera(cameras, "1", CameraCharacteristics.LENS_FACING_FRONT, FRONT_SIZES);
        Field applyChanges = LandingActivity.class.getDeclaredField("applyChanges");
        applyChanges.setAccessible(true);
        applyChanges.setBoolean(null, false);
        DataModel.getInstance(app).refreshDataModel(app);
    }

    private static void addCamera(CameraManager cameras, String id, int facing, Size[] sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf(cameras).addCamera(id, characteristics);
    }

    /**
     * Hands every intent passed to startService so far to GazeService (created on the first one)
     * and reports the service as running until it stops itself.
     */
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(GazeService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        if (service != null) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, GazeService.class);
            running.add(info);
        }
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends a service that a test left running, so that its camera thread ends with the test. */
    public void shutdown() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    public GazeService getService() {
        return service == null ? null : service.get();
    }

    /** The windows that the app has added, overlays included. */
    public List<View> getWindows() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    /** The camera view of the overlay window, or null when none is shown. */
    public CameraBridgeView getCameraView() {
        for (View window : getWindows()) {
            View view = window.findViewById(R.id.activity_java_surface_view);
            if (view != null) {
                return (CameraBridgeView) view;
            }
        }
        return null;
    }

    /** Reads a field that the camera view keeps for the code (e.g. mAlpha, rotateFrameAngle). */
    public static Object field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Puts itself between the camera view and its listener (the app's CameraViewListener) and
     * keeps a copy of the last frame the app returned.
     */
    public static class FrameRecorder implements CameraBridgeViewBase.CvCameraViewListener2 {
        private final CameraBridgeViewBase.CvCameraViewListener2 app;
        public volatile int frames = 0;
        public volatile Mat last = null;

        public FrameRecorder(CameraBridgeView view) throws Exception {
            app = (CameraBridgeViewBase.CvCameraViewListener2) field(view, "mListener");
            view.setCvCameraViewListener(this);
        }

        @Override
        public void onCameraViewStarted(int width, int height) {
            app.onCameraViewStarted(width, height);
        }

        @Override
        public void onCameraViewStopped() {
            app.onCameraViewStopped();
        }

        @Override
        public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
            Mat frame = app.onCameraFrame(inputFrame);
            last = frame.clone();
            frames++;
            return frame;
        }

        /** Waits until the app has returned n more frames. */
        public Mat await(int n) throws InterruptedException {
            int target = frames + n;
            for (int i = 0; i < 200 && frames < target; i++) {
                Thread.sleep(25);
            }
            return last;
        }
    }
}
