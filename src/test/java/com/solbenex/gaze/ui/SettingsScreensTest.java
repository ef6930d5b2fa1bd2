/*
 * Drives the settings screens through Robolectric. Each test opens SettingsLanding from the main
 * screen's menu, switches between its three tabs and works the spinners, boxes, rows and seek bars
 * on each page. It then reloads the settings task list through DataModel to check what was stored
 * and what a reopened page shows. Other tests follow the three step screens through Next, Previous
 * and Home by handing each started intent on by hand. The last tests check the CameraSizes cache,
 * which is filled from the camera service or from its serialized files. Tests that touch
 * CameraSizes clear its static INSTANCE by reflection to force a rebuild, and put the old instance
 * back in a finally block.
 */
package com.solbenex.gaze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.solbenex.gaze.Host;
import com.solbenex.gaze.R;
import com.solbenex.gaze.camera.CamSize;
import com.solbenex.gaze.camera.CameraSizes;
import com.solbenex.gaze.camera.CameraSourceType;
import com.solbenex.gaze.camera.SizeContainer;
import com.solbenex.gaze.manipulation.ContrastBrightness;
import com.solbenex.gaze.manipulation.EdgeDetection;
import com.solbenex.gaze.manipulation.Equalization;
import com.solbenex.gaze.manipulation.Grayscale;
import com.solbenex.gaze.manipulation.Negative;
import com.solbenex.gaze.manipulation.Sepia;
import com.solbenex.gaze.saveframes.ImageType;
import com.solbenex.gaze.serializer.CameraSizeSerializer;
import com.solbenex.gaze.service.ImageTaskList;
import com.solbenex.gaze.settings.CameraIndex;
import com.solbenex.gaze.settings.HWAcceleration;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.settings.Rotate;
import com.solbenex.gaze.settings.ScreenOn;
import com.solbenex.gaze.settings.saveframes.FrameRateUnit;
import com.solbenex.gaze.settings.saveframes.SaveAsImageSettings;
import com.solbenex.gaze.settings.saveframes.SaveAsVideoSettings;
import com.solbenex.gaze.ui.datamodel.DataModel;
import com.solbenex.gaze.ui.screenhandlers.DisableViews;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** SettingsLanding's tabs and pages, the step screens and the camera sizes cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Host host;
    /**
     * Holds the main-screen controller from the latest openSettings call; tests reach back to it
     * after settings are open, as an Activity argument or to cycle it through pause and resume.
     */
    private ActivityController<LandingActivity> landing;

    @Before
    public void setUp() throws Exception {
        host = new Host(true);
    }

    @Test
    public void menuSettingsOpensThreeTabsAndATapShowsItsPage() {
        ActivityController<SettingsLanding> controller = openSettings();
        SettingsLanding settings = controller.get();
        // The strip is the first child of the sliding_tabs view, and each of its children is one
        // tab's title view, in pager order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.sliding_tabs)).getChildAt(0);
        String[] titles = {"Camera", "Filter", "Save"};
        assertEquals(titles.length, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
        }
        // A fresh SettingsLanding opens on page 0, and that tab is the selected one.
        assertEquals(0, ((ViewPager) settings.findViewById(R.id.tab_frags)).getCurrentItem());
        assertTrue(strip.getChildAt(0).isSelected());
        // page() taps tab 2, so selection moves from tab 0 to tab 2, and the Save page's
        // chkSSImage box is found in the shown page.
        assertTrue(page(settings, 2).findViewById(R.id.chkSSImage) != null);
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        // The toolbar's home icon: a home request to this screen, which then finishes.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        // Robolectric does not route a started intent back by itself. home() pops the request and
        // checks its target and flags, and newIntent then hands it to the live SettingsLanding, as
        // the system would for an existing screen.
        controller.newIntent(home(SettingsLanding.class));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cameraPageStoresCameraSizeRotationAndFlags() {
        View page = page(openSettings().get(), 0);
        // Position 1 of the camera spinner is the front camera, which later reads back as Front
        // Camera and is stored as the FRONT ordinal.
        choose(page, R.id.spinnerCSCamera, 1);
        // Only the front sizes that fit the 1080 x 1920 display, smallest first.
        Spinner sizes = spinner(page, R.id.spinnerCSImageSize);
        assertEquals(2, sizes.getCount());
        assertEquals("640 X 480", sizes.getItemAtPosition(1));
        // Switching cameras has already moved the Resize task in DataModel's in-memory settings
        // list to a size that the front camera supports, before any reload.
        Resize resize = (Resize) DataModel.getInstance(host.app).getSettingsTaskList().getTask(Resize.TAG);
        assertTrue(resize + " is no front size", CameraSizes.getInstance(host.app)
                .isValidSize(new CamSize(resize.getWidth(), resize.getHeight()), CameraSourceType.FRONT));

        // Position 1 is 640 X 480, stored below as a 640 by 480 Resize.
        choose(page, R.id.spinnerCSImageSize, 1);
        // An angle counts only once the rotate box is ticked; the camera row ticks its box.
        choose(page, R.id.spinnerCSRotate, 1);
        // Choosing 90 degrees alone adds no Rotate task; ticking chkCSRotate next is what stores
        // the angle.
        assertFalse(DataModel.getInstance(host.app).getSettingsTaskList().hasTask(Rotate.TAG));
        box(page, R.id.chkCSRotate).performClick();
        page.findViewById(R.id.layoutCSCameraSource).performClick();
        assertTrue(box(page, R.id.chkCSCamera).isChecked());
        box(page, R.id.chkCSHWAcceleration).performClick();
        page.findViewById(R.id.layoutCSScreenOn).performClick(); // the row toggles its box

        // reread reloads the list from its file, so these checks see what was written, not just
        // in-memory state.
        ImageTaskList stored = reread();
        assertEquals(CameraSourceType.FRONT.ordinal(), ((CameraIndex) stored.getTask(CameraIndex.TAG)).getCameraIndex());
        resize = (Resize) stored.getTask(Resize.TAG);
        assertEquals("640x480", wh(resize.getWidth(), resize.getHeight()));
        assertEquals(90, ((Rotate) stored.getTask(Rotate.TAG)).getAngle());
        assertTrue(stored.hasTask(HWAcceleration.TAG));
        assertTrue(stored.hasTask(ScreenOn.TAG));

        // Reopened, the page shows what is stored; unticking (row and box) removes the flags.
        page = page(openSettings().get(), 0);
        assertEquals("Front Camera", spinner(page, R.id.spinnerCSCamera).getSelectedItem());
        assertEquals("640 X 480", spinner(page, R.id.spinnerCSImageSize).getSelectedItem());
        assertEquals("90 Degree", spinner(page, R.id.spinnerCSRotate).getSelectedItem());
        assertTrue(box(page, R.id.chkCSHWAcceleration).isChecked());
        assertTrue(box(page, R.id.chkCSScreenOn).isChecked());
        page.findViewById(R.id.layoutCSHWAcceleration).performClick();
        box(page, R.id.chkCSScreenOn).performClick();
        stored = reread();
        assertFalse(stored.hasTask(HWAcceleration.TAG));
        assertFalse(stored.hasTask(ScreenOn.TAG));
        // Removing the two flags leaves the stored size untouched.
        assertEquals(640, ((Resize) stored.getTask(Resize.TAG)).getWidth());

        // A screen can grey out and disable a box.
        DisableViews.disableCheckBox(box(page, R.id.chkCSRotate), landing.get());
        assertFalse(box(page, R.id.chkCSRotate).isEnabled());
    }

    @Test
    public void cameraPageOfAFrontCameraAlone() throws Exception {
        // INSTANCE is saved before the camera is removed, so the finally block can restore the
        // process's instance.
        Field instance = CameraSizes.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object built = instance.get(null);
        try {
            // Camera 0 is the back camera here, so only the front camera stays.
            shadowOf((CameraManager) host.app.getSystemService(Context.CAMERA_SERVICE)).removeCamera("0");
            // Clearing INSTANCE makes the next getInstance rebuild the sizes against the single
            // remaining camera.
            instance.set(null, null);
            // On the first pass nothing is stored for the camera, so the page must fall to the
            // front camera as the only one; on the second pass it must keep the stored choice.
            for (int open = 0; open < 2; open++) { // the second time with the front camera stored
                View page = page(openSettings().get(), 0);
                assertEquals("Front Camera", spinner(page, R.id.spinnerCSCamera).getSelectedItem());
                assertEquals("640 X 480", spinner(page, R.id.spinnerCSImageSize).getItemAtPosition(1));
                ImageTaskList stored = reread();
                assertEquals(CameraSourceType.FRONT.ordinal(), ((CameraIndex) stored.getTask(CameraIndex.TAG)).getCameraIndex());
                Resize resize = (Resize) stored.getTask(Resize.TAG);
                assertTrue(CameraSizes.getInstance(host.app).isValidSize(new CamSize(resize.getWidth(), resize.getHeight()), CameraSourceType.FRONT));
            }
        } finally {
            instance.set(null, built);
        }
    }

    @Test
    public void filterPageStoresFiltersAndSliders() {
        View page = page(openSettings().get(), 1);
        // boxes and tags are paired by index, one filter task per box.
        int[] boxes = {R.id.chkIFSepia, R.id.chkIFGrayscale, R.id.chkIFNegative, R.id.chkIFEqualizer};
        String[] tags = {Sepia.TAG, Grayscale.TAG, Negative.TAG, Equalization.TAG};
        for (int box : boxes) {
            box(page, box).performClick();
        }
        int[] bars = {R.id.seekBarIFBrightness, R.id.seekBarIFContrast, R.id.seekBarIFEdge};
        // These numbers trace through to storage: brightness 40 reads back as beta 40, contrast
        // 150 as alpha 1.5, and edge 30 as a threshold of 30.0.
        int[] progress = {40, 150, 30};
        for (int i = 0; i < bars.length; i++) {
            // slide fires onStopTrackingTouch, and that callback is what stores the value.
            slide(page, bars[i], progress[i]);
        }

        ImageTaskList stored = reread();
        for (String tag : tags) {
            assertTrue(tag, stored.hasTask(tag));
        }
        ContrastBrightness cb = (ContrastBrightness) stored.getTask(ContrastBrightness.TAG);
        assertEquals(1.5, cb.getAlpha(), 1e-9);
        assertEquals(40, cb.getBeta());
        assertEquals(30.0, ((EdgeDetection) stored.getTask(EdgeDetection.TAG)).getThreshold(), 1e-9);

        page = page(openSettings().get(), 1);
        for (int box : boxes) {
            assertTrue(box(page, box).isChecked());
        }
        for (int i = 0; i < bars.length; i++) {
            assertEquals(progress[i], ((SeekBar) page.findViewById(bars[i])).getProgress());
        }
        // The edge box comes back ticked even though only its slider was moved.
        assertTrue(box(page, R.id.chkIFEdge).isChecked());

        // Unticking: the sepia box itself, the other three through their rows.
        box(page, R.id.chkIFSepia).performClick();
        page.findViewById(R.id.layoutIFGrayscale).performClick();
        page.findViewById(R.id.layoutIFNegative).performClick();
        page.findViewById(R.id.layoutIFEqualize).performClick();
        stored = reread();
        for (String tag : tags) {
            assertFalse(tag, stored.hasTask(tag));
        }
        // ContrastBrightness stays stored, since no box removes it here.
        assertTrue(stored.hasTask(ContrastBrightness.TAG));
    }

    @Test
    public void savePageStoresSaveFramesSettings() {
        View page = page(openSettings().get(), 2);
        // Position 4 reads back as "5" and is stored as 5 frames per unit of time.
        choose(page, R.id.spinnerSSFrameRate, 4);
        // The unit and format spinners are positioned by enum ordinal, so their entries must
        // follow FrameRateUnit and ImageType order.
        choose(page, R.id.spinnerSSFrameRateUnit, FrameRateUnit.HOUR.ordinal());
        choose(page, R.id.spinnerSSImageFormat, ImageType.PNG.ordinal());
        page.findViewById(R.id.layoutSSFilters).performClick(); // apply the filters first
        box(page, R.id.chkSSImage).performClick();

        SaveAsImageSettings saved = (SaveAsImageSettings) reread().getTask(SaveAsImageSettings.TAG);
        assertEquals(5, saved.getFramesPerUnitTime());
        assertEquals(FrameRateUnit.HOUR, saved.getFrameRateUnit());
        assertEquals(ImageType.PNG, saved.getSaveImageType());
        // With the apply-filters row ticked, frames are saved after the filters, so the
        // before-filter flag is false.
        assertFalse(saved.getSaveBeforeFilter());

        page = page(openSettings().get(), 2);
        assertTrue(box(page, R.id.chkSSImage).isChecked());
        assertTrue(box(page, R.id.chkSSApplyFilters).isChecked());
        assertEquals("5", spinner(page, R.id.spinnerSSFrameRate).getSelectedItem());
        assertEquals("hour", spinner(page, R.id.spinnerSSFrameRateUnit).getSelectedItem());
        assertEquals("png", spinner(page, R.id.spinnerSSImageFormat).getSelectedItem());
        page.findViewById(R.id.layoutSSSaveAs).performClick(); // the row unticks save frames
        ImageTaskList stored = reread();
        assertFalse(stored.hasTask(SaveAsImageSettings.TAG));
        // Unticking save frames also leaves no video settings task.
        assertFalse(stored.hasTask(SaveAsVideoSettings.TAG));
    }

    @Test
    public void stepScreensNextPreviousAndHome() {
        // Each step screen is built from the intent the previous one started, so any extras it
        // carries reach the next screen.
        ActivityController<CameraSettingsActivity> camera = Robolectric.buildActivity(CameraSettingsActivity.class).setup();
        ActivityController<ImageFilterActivity> filter = next(camera.get(), ImageFilterActivity.class);
        ActivityController<SaveSettingsActivity> save = next(filter.get(), SaveSettingsActivity.class);
        // The save screen has no Next, so this click starts nothing; Previous then finishes only
        // the save screen.
        click(save.get(), R.id.btnNext); // the last screen has no Next
        click(save.get(), R.id.btnPrevious);
        assertTrue(save.get().isFinishing());
        assertFalse(filter.get().isFinishing());
        // The save screen is reopened from the still-live filter screen, to test Home.
        save = next(filter.get(), SaveSettingsActivity.class);

        // Home from the last screen: each screen hands the request to the one below, as the
        // system delivers a CLEAR_TOP | SINGLE_TOP intent to the existing screen.
        click(save.get(), R.id.btnSSHome);
        assertTrue(save.get().isFinishing());
        filter.newIntent(home(ImageFilterActivity.class));
        assertTrue(filter.get().isFinishing());
        camera.newIntent(home(CameraSettingsActivity.class));
        assertTrue(camera.get().isFinishing());
        // The first screen finishes without starting another screen, so no intent is left pending.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // Home from the middle screen; Home and Previous on the first one just close it.
        camera = Robolectric.buildActivity(CameraSettingsActivity.class).setup();
        filter = next(camera.get(), ImageFilterActivity.class);
        click(filter.get(), R.id.btnIFHome);
        assertTrue(filter.get().isFinishing());
        camera.newIntent(home(CameraSettingsActivity.class));
        assertTrue(camera.get().isFinishing());
        // Each button gets a fresh first screen, since the one before it has finished.
        for (int button : new int[] {R.id.btnCSHome, R.id.btnPrevious}) {
            camera = Robolectric.buildActivity(CameraSettingsActivity.class).setup();
            click(camera.get(), button);
            assertTrue(camera.get().isFinishing());
        }
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void landingImageFiltersRowUsesStoredFilters() {
        SettingsLanding settings = openSettings().get();
        // Tapping the two rows ticks Sepia and Negative on the filter page.
        page(settings, 1).findViewById(R.id.layoutIFSepia).performClick();
        page(settings, 1).findViewById(R.id.layoutIFNegative).performClick();
        settings.onBackPressed();
        // The main screen is cycled from pause back to resume, as when returning to it, and idle
        // lets any posted work run.
        landing.pause().stop().restart().start().resume();
        idle();

        // Tapping the row copies the stored filters into the active task list that DataModel
        // returns.
        landing.get().findViewById(R.id.landingImageFilters).performClick();
        ImageTaskList active = DataModel.getInstance(host.app).getActiveTaskList();
        assertTrue(active.hasTask(Sepia.TAG));
        assertTrue(active.hasTask(Negative.TAG));
        assertFalse(active.hasTask(Grayscale.TAG));
    }

    @Test
    public void cameraSizesComeFromCamera2AndAreCached() throws Exception {
        // CameraSizes is built once per process; the test clears it to play two app starts and
        // puts the process's instance back at the end.
        Field instance = CameraSizes.class.getDeclaredField("INSTANCE");
        // The field is private, so reflection must open it before it can be read or set.
        instance.setAccessible(true);
        Object built = instance.get(null);
        CameraManager cameras = (CameraManager) host.app.getSystemService(Context.CAMERA_SERVICE);
        try {
            // A front camera that reports its sizes out of order; 2560x1440 exceeds the display.
            shadowOf(cameras).removeCamera("1");
            // The sizes are given out of order; the cache must sort them ascending and drop
            // 2560x1440.
            addFrontCamera(cameras, new Size(640, 480), new Size(2560, 1440), new Size(320, 240));
            instance.set(null, null);
            // getInstance builds the cache and writes both lists to their files, which the
            // serializer reads back below.
            CameraSizes.getInstance(host.app);
            assertEquals("[320x240, 640x480]", sizes(CameraSizeSerializer.deserializeFrontCameraSize(host.app).iterator()));
            // The back camera, 0, is left as it was, and its three sizes come back ascending.
            assertEquals("[640x480, 1280x720, 1920x1080]", sizes(CameraSizeSerializer.deserializeBackCameraSize(host.app).iterator()));

            // The second start reads the files: without cameras the sizes are still there.
            shadowOf(cameras).removeCamera("0");
            shadowOf(cameras).removeCamera("1");
            instance.set(null, null);
            CameraSizes second = CameraSizes.getInstance(host.app);
            assertEquals("[320x240, 640x480]", sizes(second.getFrontCameraSizes()));
            assertEquals("[640x480, 1280x720, 1920x1080]", sizes(second.getBackCameraSizes()));
            CamSize max = second.getMaxSupportedResolution(CameraSourceType.FRONT);
            // The largest size kept is reported as the maximum, not the 2560x1440 that was
            // dropped.
            assertEquals("640x480", wh(max.getWidth(), max.getHeight()));
        } finally {
            instance.set(null, built);
        }
    }

    @Test
    public void cameraSizesWhenAFacingHasNone() throws Exception {
        Field instance = CameraSizes.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object built = instance.get(null);
        int sdk = Build.VERSION.SDK_INT;
        CameraManager cameras = (CameraManager) host.app.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Sizes stored for the front camera alone: the query fills both lists once.
            SizeContainer<CamSize> stored = new SizeContainer<>();
            stored.add(new CamSize(320, 240));
            CameraSizeSerializer.serializeFrontCameraSize(host.app, stored);
            CameraSizeSerializer.serializeBackCameraSize(host.app, new SizeContainer<CamSize>());
            instance.set(null, null);
            CameraSizes sizes = CameraSizes.getInstance(host.app);
            // The front list afterwards is the camera's two sizes, not the one stored, so an empty
            // back list is enough to make the cache query the cameras.
            assertEquals("[320x240, 640x480]", sizes(sizes.getFrontCameraSizes()));
            assertEquals("[640x480, 1280x720, 1920x1080]", sizes(sizes.getBackCameraSizes()));

            // A back camera alone: no front sizes, the back camera's own.
            shadowOf(cameras).removeCamera("1");
            instance.set(null, null);
            // The front file is emptied again, so this rebuild queries the cameras instead of
            // reading the earlier lists.
            CameraSizeSerializer.serializeFrontCameraSize(host.app, new SizeContainer<CamSize>());
            sizes = CameraSizes.getInstance(host.app);
            // With no front camera, both the front maximum and the front minimum are null rather
            // than a size.
            assertNull(sizes.getMaxSupportedResolution(CameraSourceType.FRONT));
            assertNull(sizes.getMinSupportedResolution(CameraSourceType.FRONT));
            CamSize max = sizes.getMaxSupportedResolution(CameraSourceType.BACK);
            CamSize min = sizes.getMinSupportedResolution(CameraSourceType.BACK);
            // The back maximum is 1920x1080 and its minimum is 640x480.
            assertEquals("1920x1080 640x480", wh(max.getWidth(), max.getHeight()) + " " + wh(min.getWidth(), min.getHeight()));

            // Before Lollipop, through the old camera API, a back camera alone: width first.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Camera 0 is registered on the old camera API as back-facing.
            ShadowCamera.addCameraInfo(0, back);
            instance.set(null, null);
            sizes = CameraSizes.getInstance(host.app);
            assertEquals("[]", sizes(sizes.getFrontCameraSizes()));
            // The old API yields only back sizes here, listed ascending, with an empty front list.
            assertEquals("[320x240, 640x480]", sizes(sizes.getBackCameraSizes()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            instance.set(null, built);
        }
    }

    /** Main screen, menu Settings, and SettingsLanding built from the intent it started. */
    private ActivityController<SettingsLanding> openSettings() {
        landing = Robolectric.buildActivity(LandingActivity.class).setup();
        shadowOf(landing.get()).clickMenuItem(R.id.menu_settings);
        // getNextStartedActivity removes the intent it returns, so each call takes one started
        // intent.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(SettingsLanding.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingsLanding> settings = Robolectric.buildActivity(SettingsLanding.class, intent).setup();
        // Idling lets the pager attach its fragments before a test looks up their views.
        idle();
        return settings;
    }

    /** Taps the tab at position and returns the view of the page the pager then shows. */
    private static View page(SettingsLanding settings, int position) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // Clicking a tab only queues the page switch; idle applies it before the pager is checked.
        strip.getChildAt(position).performClick();
        idle();
        ViewPager pager = (ViewPager) settings.findViewById(R.id.tab_frags);
        assertEquals(position, pager.getCurrentItem());
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** A spinner choice: its listener runs when the spinner is laid out again. */
    private static void choose(View page, int spinner, int position) {
        // setSelection alone does not run the listener in the test, so idle must follow it.
        spinner(page, spinner).setSelection(position);
        idle();
    }

    private static Spinner spinner(View page, int id) { return (Spinner) page.findViewById(id); }

    private static CheckBox box(View page, int id) { return (CheckBox) page.findViewById(id); }

    /** A drag that ends at progress. */
    private static void slide(View page, int id, int progress) {
        SeekBar bar = (SeekBar) page.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not fire the stop callback, so it is called here as the end of a drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static void click(Activity activity, int id) { activity.findViewById(id).performClick(); }

    /**
     * Clicks Next on from, checks that the started intent targets to, and builds to from that
     * intent.
     */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> to) {
        click(from, R.id.btnNext);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup();
    }

    /** The home request just started, which must reach the existing screen of cls. */
    private Intent home(Class<?> cls) {
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Both flags must be set, and other flags may be set too.
        assertEquals(flags, intent.getFlags() & flags);
        // HomeButtonHandler must recognize the intent as a home request.
        assertTrue(HomeButtonHandler.goHome(intent));
        return intent;
    }

    /** The settings list as read back from its file. */
    private ImageTaskList reread() {
        // refreshDataModel reloads the model and returns it, so the chained call reads the fresh
        // list.
        return DataModel.getInstance(host.app).refreshDataModel(host.app).getSettingsTaskList();
    }

    private static String wh(int width, int height) { return width + "x" + height; }

    /**
     * Renders sizes as, for example, "[320x240, 640x480]", and as "[]" when the list is empty.
     */
    private static String sizes(Iterable<CamSize> list) {
        List<String> out = new ArrayList<>();
        for (CamSize s : list) {
            out.add(wh(s.getWidth(), s.getHeight()));
        }
        return out.toString();
    }

    private static void addFrontCamera(CameraManager cameras, Size... sizes) {
        // Builds characteristics for a front-facing lens whose stream map offers the given sizes,
        // in the given order.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        // Registers them as camera 1, the id removed just before.
        shadowOf(cameras).addCamera("1", characteristics);
    }

    /**
     * Runs every task queued on the main looper until none is left.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
