/*
 * Tests the overlay service through the main screen. Each test adds tasks to the shared
 * DataModel's settings list, opens LandingActivity with open(), which stores the list first, and
 * then clicks rows and the start button. After each click runStartedServices hands the queued
 * intents to GazeService. The checks read the overlay camera view's private fields through
 * Host.field, the posted notifications and the overlay window's layout params. tearDown destroys
 * any service a test left running, so its camera thread does not outlive the test.
 */
package com.solbenex.gaze.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import com.solbenex.gaze.Host;
import com.solbenex.gaze.R;
import com.solbenex.gaze.camera.CameraSourceType;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.Sepia;
import com.solbenex.gaze.service.ocv.CameraBridgeView;
import com.solbenex.gaze.settings.CameraIndex;
import com.solbenex.gaze.settings.FlashSetting;
import com.solbenex.gaze.settings.HWAcceleration;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.settings.Rotate;
import com.solbenex.gaze.settings.ScreenOn;
import com.solbenex.gaze.settings.Transparency;
import com.solbenex.gaze.ui.LandingActivity;
import com.solbenex.gaze.ui.datamodel.DataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The overlay service as the main screen drives it: Start, live changes, Apply, Stop and the
 * window flags. The display is portrait, so CameraBridgeView.rotateSurface turns a stored angle
 * a into a + 90 for the back camera and a + 270 (mod 360) for the front one.
 */
@RunWith(RobolectricTestRunner.class)
public class GazeServiceTest {

    /**
     * The three flags the overlay window should carry when locked screen, screen-on and hardware
     * acceleration are on; windowFlags() results are masked with this, so other flags do not
     * matter.
     */
    private static final int FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

    private Host host;
    /**
     * The app's singleton, refreshed by Host, so the settings list starts from its defaults in
     * each test.
     */
    private DataModel model;
    private ActivityController<LandingActivity> screen;
    private Button button;

    @Before
    public void setUp() throws Exception {
        host = new Host(true);
        model = DataModel.getInstance(host.app);
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    /** Opens the main screen, as after the settings screens have stored the settings list. */
    private LandingActivity open() {
        // Stored before the activity is built, so the screen starts from the tasks this test
        // added.
        model.saveSettingsTaskList(host.app);
        screen = Robolectric.buildActivity(LandingActivity.class).setup();
        button = (Button) screen.get().findViewById(R.id.btnstartstop);
        return screen.get();
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
        // The click only queues service intents, and they take effect only when delivered here.
        host.runStartedServices();
    }

    /** The camera view once its camera thread has delivered frames (rotation is set as it starts). */
    private CameraBridgeView runningCamera() throws Exception {
        CameraBridgeView camera = host.getCameraView();
        assertNotNull("overlay window with the camera view", camera);
        Host.FrameRecorder recorder = new Host.FrameRecorder(camera);
        // await polls up to 200 × 25 ms (about 5 s) and returns even on timeout, hence the
        // explicit frame count check next.
        recorder.await(2);
        assertTrue("camera delivers frames", recorder.frames >= 2);
        return camera;
    }

    private static int intField(Object object, String name) throws Exception {
        // Unboxes an int field; a field holding anything but an Integer makes the cast fail.
        return (Integer) Host.field(object, name);
    }

    /** Names of the filters the overlay's CameraViewListener was given (applyFilters). */
    @SuppressWarnings("unchecked")
    private static List<String> filterNames(CameraBridgeView camera) throws Exception {
        List<String> names = new ArrayList<>();
        // Two reflective steps: the view's mListener is the app's CameraViewListener, and its
        // filterList holds the filters it applies.
        List<ImageFilters> filters = (List<ImageFilters>) Host.field(Host.field(camera, "mListener"), "filterList");
        for (ImageFilters filter : filters) {
            names.add(filter.getName());
        }
        return names;
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private int windowFlags() {
        // The overlay's root view carries the WindowManager.LayoutParams it was added with.
        return ((WindowManager.LayoutParams) host.getCameraView().getRootView().getLayoutParams()).flags;
    }

    @Test
    public void startShowsOverlayBuiltFromActiveList() throws Exception {
        // Front camera at 640x480 with a 270 degree rotation: none of them the view's defaults.
        model.getSettingsTaskList().addTask(new CameraIndex().setCameraIndex(CameraSourceType.FRONT.ordinal()));
        model.getSettingsTaskList().addTask(new Resize().setWidth(640).setHeight(480));
        model.getSettingsTaskList().addTask(new Rotate().setAngle(270));
        // The three tasks are stored, and these row clicks change the screen's selection, so the
        // button reads "Apply" before Start.
        open();
        click(R.id.landingImageSize);
        click(R.id.landingRotateScreen);
        click(R.id.landingFlashLight);
        assertEquals("Apply", button.getText().toString());

        button.performClick();
        host.runStartedServices();
        CameraBridgeView camera = runningCamera();

        ImageTaskList active = model.getActiveTaskList();
        // CameraIndex keeps the CameraSourceType ordinal, while the view keeps OpenCV's
        // CAMERA_ID_FRONT.
        assertEquals(CameraSourceType.FRONT.ordinal(), ((CameraIndex) active.getTask(CameraIndex.TAG)).getCameraIndex());
        assertEquals(CameraBridgeViewBase.CAMERA_ID_FRONT, intField(camera, "mCameraIndex"));
        assertEquals(new Resize().setWidth(640).setHeight(480), active.getTask(Resize.TAG));
        // cameraResolution is an OpenCV Size built from the Resize width and height.
        assertEquals(new org.opencv.core.Size(640, 480), Host.field(camera, "cameraResolution"));
        // Compared with whatever Transparency the active list holds, so the test does not depend
        // on its default.
        assertEquals(((Transparency) active.getTask(Transparency.TAG)).getTransparency(), intField(camera, "mAlpha"));
        assertTrue(((FlashSetting) active.getTask(FlashSetting.TAG)).getFlashStatus());
        assertEquals(true, Host.field(camera, "mFlashOn"));
        assertEquals(270, ((Rotate) active.getTask(Rotate.TAG)).getAngle());
        // Front camera: 270 + 270 = 540, and 540 mod 360 = 180.
        assertEquals(180, intField(camera, "rotateFrameAngle"));

        // A see-through window that takes no touches.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) camera.getRootView().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        List<Notification> posted = notifications();
        // A single ongoing notification with two actions.
        assertEquals(1, posted.size());
        assertTrue((posted.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(2, posted.get(0).actions.length);
        assertEquals("Stop", button.getText().toString());
    }

    @Test
    public void transparencySliderAndRotateRowChangeRunningOverlay() throws Exception {
        model.getSettingsTaskList().addTask(new Rotate().setAngle(90));
        LandingActivity activity = open();
        button.performClick();
        host.runStartedServices();
        CameraBridgeView camera = runningCamera();
        // By the back-camera rule a + 90, a value of 90 means a stored angle of 0: Rotate is saved
        // but its row was not yet clicked.
        assertEquals(90, intField(camera, "rotateFrameAngle"));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarLanding);
        seekBar.setProgress(200);
        // setProgress alone does not end a drag, so the listener's onStopTrackingTouch is called
        // directly, as when a finger lifts off.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        host.runStartedServices();
        assertEquals(200, intField(camera, "mAlpha"));

        click(R.id.landingRotateScreen);
        // After the row click the stored 90 applies: 90 + 90 = 180 on the back camera.
        assertEquals(180, intField(camera, "rotateFrameAngle"));
        // Live changes go to the running overlay: same view, and no Apply needed.
        assertEquals(camera, host.getCameraView());
        assertEquals("Stop", button.getText().toString());
    }

    @Test
    public void applyRebuildsOverlayFromChangedActiveList() throws Exception {
        model.getSettingsTaskList().addTask(new Sepia());
        LandingActivity activity = open();
        button.performClick();
        host.runStartedServices();
        CameraBridgeView before = host.getCameraView();
        // Sepia is saved but its row was not clicked, so the running overlay applies no filters.
        assertTrue(filterNames(before).isEmpty());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarLanding);
        seekBar.setProgress(200);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        host.runStartedServices();

        // Clicking the filters row changes the selection while the overlay runs, which turns the
        // button to "Apply".
        click(R.id.landingImageFilters);
        assertEquals("Apply", button.getText().toString());
        button.performClick();
        host.runStartedServices();

        CameraBridgeView after = host.getCameraView();
        // Apply replaces the camera view with a new one instead of changing the old one.
        assertNotSame(before, after);
        // The old window is gone: a single overlay window is shown.
        int overlays = 0;
        for (View window : host.getWindows()) {
            if (window.findViewById(R.id.activity_java_surface_view) != null) {
                overlays++;
            }
        }
        assertEquals(1, overlays);
        assertEquals(Collections.singletonList(Sepia.TAG), filterNames(after));
        // The alpha of 200 set on the old overlay carries over into the rebuilt one.
        assertEquals(200, intField(after, "mAlpha"));
        assertEquals("Stop", button.getText().toString());
    }

    @Test
    public void stopRemovesOverlayNotificationAndService() throws Exception {
        open();
        button.performClick();
        host.runStartedServices();
        // The root window is kept, so its removal from the window manager can be checked after
        // Stop.
        View window = host.getCameraView().getRootView();
        Host.FrameRecorder recorder = new Host.FrameRecorder(host.getCameraView());
        recorder.await(1);
        assertTrue(recorder.frames > 0);

        button.performClick();
        host.runStartedServices();
        assertFalse(host.getWindows().contains(window));
        assertNull(host.getCameraView());
        assertTrue(notifications().isEmpty());
        assertNull(host.getService());
        assertEquals("Start", button.getText().toString());
        // The camera thread has ended: no more frames.
        int frames = recorder.frames;
        // If the camera thread were still running, frames would keep arriving during this 300 ms.
        Thread.sleep(300);
        assertEquals(frames, recorder.frames);
    }

    @Test
    public void windowFlagsFollowLockedScreenScreenOnAndHWAcceleration() throws Exception {
        model.getSettingsTaskList().addTask(new ScreenOn().setScreenOn(true));
        // Screen-on and hardware acceleration are stored on; the locked-screen row is clicked
        // before Start.
        model.getSettingsTaskList().addTask(new HWAcceleration().enableHWAcceleration(true));
        open();
        click(R.id.landingLockedScreen);
        button.performClick();
        host.runStartedServices();
        assertEquals(FLAGS, windowFlags() & FLAGS);
        // Stops the overlay before the settings change, so the next Start opens a new window.
        button.performClick();
        host.runStartedServices();

        // All three off again (as the settings screens store them), then back to the main screen.
        model.getSettingsTaskList().addTask(new ScreenOn().setScreenOn(false));
        model.getSettingsTaskList().addTask(new HWAcceleration().enableHWAcceleration(false));
        model.saveSettingsTaskList(host.app);
        // Takes the screen through the lifecycle of a user returning from the settings screens.
        screen.pause().stop().restart().start().resume();
        // A second click on the locked-screen row turns it off, the last of the three.
        click(R.id.landingLockedScreen);
        button.performClick();
        host.runStartedServices();
        // Android adds FLAG_HARDWARE_ACCELERATED to a parentless window of a hardware-accelerated
        // application, so this needs android:hardwareAccelerated="false" in the manifest.
        assertEquals(0, windowFlags() & FLAGS);
    }
}
