/*
 * Feeds a synthetic camera picture through the native filter pipeline and checks every output byte
 * against values computed in Java from the same input. setUp builds the RGBA bytes kept in input,
 * writes them as a PNG and points the gaze.camera.image system property at that file, which is
 * where the camera view reads its picture. tearDown clears the property and shuts the Host down.
 * Some tests go through the UI, using the DataModel's settings task list, LandingActivity or
 * ImageFilterActivity, and record frames from the host's camera view. Others call frame, which
 * builds a CameraViewListener, applies a filter list, resumes the view, records one frame and
 * removes the view.
 */
package com.solbenex.gaze.service.ocv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.widget.Button;
import android.widget.SeekBar;

import com.solbenex.gaze.Host;
import com.solbenex.gaze.R;
import com.solbenex.gaze.manipulation.ContrastBrightness;
import com.solbenex.gaze.manipulation.EdgeDetection;
import com.solbenex.gaze.manipulation.Equalization;
import com.solbenex.gaze.manipulation.Gamma;
import com.solbenex.gaze.manipulation.Grayscale;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.Negative;
import com.solbenex.gaze.manipulation.Sepia;
import com.solbenex.gaze.service.GazeService;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.settings.Rotate;
import com.solbenex.gaze.ui.ImageFilterActivity;
import com.solbenex.gaze.ui.LandingActivity;
import com.solbenex.gaze.ui.datamodel.DataModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Camera frames through the native filters (nativecameraoperations) and the camera stand-in. The
 * camera shows a 640x480 picture: orange (top left) and blue (bottom left) blocks, then a black
 * band and a white band with a sharp border at x = 480.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    /**
     * Size of the test picture; the bands split x at 320 and 480, and the colour blocks on the
     * left split y at 240.
     */
    private static final int W = 640, H = 480;

    /**
     * Holds camera.png, or the broken file, for one test only; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;
    private byte[] input;   // the picture as RGBA bytes, as the camera hands it over

    @Before
    public void setUp() throws Exception {
        host = new Host(true);
        // OpenCV's native library must be loaded before any Mat is created below, so a failed load
        // stops the test here.
        assertTrue(OpenCVLoader.initDebug());
        // Row-major RGBA, four bytes per pixel, so channel c of pixel (x, y) sits at (y * W + x) *
        // 4 + c; the edge and rotate checks reuse this index formula.
        input = new byte[W * H * 4];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Columns from 480 are white, 320..479 are black, and the left part splits at y =
                // 240; for example pixel (100, 300) gets {30, 120, 210}.
                int[] rgb = x >= 480 ? new int[]{255, 255, 255} : x >= 320 ? new int[]{0, 0, 0}
                        : y < 240 ? new int[]{200, 80, 40} : new int[]{30, 120, 210};
                for (int c = 0; c < 3; c++) {
                    // Values above 127 wrap to negative bytes here, which is why u masks with 0xff
                    // when reading them back.
                    input[(y * W + x) * 4 + c] = (byte) rgb[c];
                }
                // Fully opaque; every test checks that alpha comes out as 255 again.
                input[(y * W + x) * 4 + 3] = (byte) 255;
            }
        }
        Mat rgba = new Mat(H, W, CvType.CV_8UC4), bgr = new Mat();
        rgba.put(0, 0, input);
        // imwrite takes BGR order, so the RGBA bytes are converted first; alpha can be dropped
        // because it is the same everywhere.
        Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR);
        File file = new File(folder.getRoot(), "camera.png");
        assertTrue(Imgcodecs.imwrite(file.getPath(), bgr));
        // Set only after the file exists, so the camera never gets a path without a picture behind
        // it.
        System.setProperty("gaze.camera.image", file.getPath());
    }

    @After
    public void tearDown() {
        host.shutdown();
        // Cleared so that no later test is handed a path inside a deleted temporary folder.
        System.clearProperty("gaze.camera.image");
    }

    /** Start with no filters, then the image-filters row and Apply: frames turn grey. */
    @Test
    public void startAndApplyRunTheActiveFiltersOnCameraFrames() throws Exception {
        // The model is a singleton for the app, so settings added here are the ones the landing
        // screen and the service see.
        DataModel model = DataModel.getInstance(host.app);
        // The camera resolution is the picture's size, so frames reach the filters as drawn.
        model.getSettingsTaskList().addTask(new Resize().setWidth(W).setHeight(H));
        // Adding the task alone does not filter: the first recorded frame is expected unchanged
        // until the image-filters row is ticked and applied.
        model.getSettingsTaskList().addTask(new Grayscale());
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Ticks the image-size row, so the Resize setting above is used for the camera.
        activity.findViewById(R.id.landingImageSize).performClick();
        Button button = (Button) activity.findViewById(R.id.btnstartstop);
        button.performClick();
        // Robolectric only queues started services; the host runs the queued start so the overlay
        // and camera view exist.
        host.runStartedServices();

        Mat frame = new Host.FrameRecorder(host.getCameraView()).await(2);
        assertNotNull(frame);
        // A byte-for-byte match with input shows that the frame kept the 640x480 size and that no
        // filter ran.
        assertArrayEquals("no filters: frames pass unchanged", input, bytes(frame, W, H));

        activity.findViewById(R.id.landingImageFilters).performClick();
        button.performClick();   // Apply
        host.runStartedServices();
        byte[] out = bytes(new Host.FrameRecorder(host.getCameraView()).await(2), W, H);
        for (int i = 0; i < out.length; i += 4) {
            // Rec.601 weights; orange gives 0.299*200 + 0.587*80 + 0.114*40 = 111.32, so 111, and
            // the blue block gives 103.35, so 103.
            int luma = (int) Math.round(0.299 * u(input, i) + 0.587 * u(input, i + 1) + 0.114 * u(input, i + 2));
            assertEquals(u(out, i), u(out, i + 1));
            assertEquals(u(out, i), u(out, i + 2));
            // A tolerance of 1 allows the native conversion to round differently from Math.round.
            assertEquals("grey is the luma at byte " + i, luma, u(out, i), 1);
            assertEquals(255, u(out, i + 3));
        }
    }

    /** Brightness alone on the filter page keeps contrast at 1.0, so frames get brighter. */
    @Test
    public void brightnessAloneBrightensTheFrames() throws Exception {
        DataModel model = DataModel.getInstance(host.app);
        model.getSettingsTaskList().addTask(new Resize().setWidth(W).setHeight(H));
        ImageFilterActivity page = Robolectric.buildActivity(ImageFilterActivity.class).setup().get();
        SeekBar bar = (SeekBar) page.findViewById(R.id.seekBarIFBrightness);
        // Progress 40 becomes beta directly, as the assertion below shows.
        bar.setProgress(40);
        // setProgress does not fire touch callbacks, so the stop-tracking callback, after which
        // the setting is found stored, is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ContrastBrightness cb = (ContrastBrightness) model.getSettingsTaskList().getTask(ContrastBrightness.TAG);
        // Alpha stays at 1.0 although only the brightness bar was moved.
        assertEquals(1.0, cb.getAlpha(), 1e-9);
        assertEquals(40, cb.getBeta());

        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        activity.findViewById(R.id.landingImageSize).performClick();
        activity.findViewById(R.id.landingImageFilters).performClick();
        // With both rows ticked, Start alone runs the filter; no Apply press is needed.
        activity.findViewById(R.id.btnstartstop).performClick();
        host.runStartedServices();
        byte[] out = bytes(new Host.FrameRecorder(host.getCameraView()).await(2), W, H);
        for (int i = 0; i < out.length; i++) {
            // Saturating add: orange red 200 gives 240, black gives 40, white 255 stays 255, and
            // alpha is untouched.
            int expected = i % 4 == 3 ? 255 : Math.min(255, u(input, i) + 40);
            assertEquals("byte " + i, expected, u(out, i));
        }
    }

    @Test
    public void colourFiltersChangeEachPixelAsTheyShould() throws Exception {
        // Created but not started; the service only serves as the Context for CameraViewListener.
        Service service = Robolectric.buildService(GazeService.class).create().get();
        // Gamma has no native feature: its name is ignored.
        byte[] negative = run(service, new Negative(), new Gamma());
        byte[] contrast = run(service, new ContrastBrightness().setAlpha(2.0).setBeta(10));
        byte[] sepia = run(service, new Sepia());
        for (int i = 0; i < input.length; i += 4) {
            for (int c = 0; c < 3; c++) {
                int x = u(input, i + c);
                assertEquals(255 - x, u(negative, i + c));
                // alpha 2, beta 10 with clamping: 80 gives 170, 0 gives 10 and 200 gives 410,
                // clamped to 255.
                assertEquals(Math.min(255, 2 * x + 10), u(contrast, i + c));
            }
            int r = u(sepia, i), g = u(sepia, i + 1), b = u(sepia, i + 2);
            // Each sepia pixel must keep the channel order red, then green, then blue.
            assertTrue("sepia R >= G >= B at byte " + i, r >= g && g >= b);
            // Warm: red above blue wherever the picture isn't black (the blue block too).
            assertTrue("sepia warm at byte " + i, r > b || u(input, i) + u(input, i + 2) == 0);
            assertEquals(255, u(negative, i + 3));
            assertEquals(255, u(contrast, i + 3));
            assertEquals(255, u(sepia, i + 3));
        }
    }

    @Test
    public void edgeDetectionMarksOnlyTheSharpBorder() throws Exception {
        Service service = Robolectric.buildService(GazeService.class).create().get();
        // Edge detection turns the frame grey, so all three colour channels must match.
        byte[] out = run(service, new EdgeDetection());
        for (int y = 0; y < H; y++) {
            boolean edge = false;
            for (int x = 0; x < W; x++) {
                int i = (y * W + x) * 4;
                assertEquals(u(out, i), u(out, i + 1));
                assertEquals(u(out, i), u(out, i + 2));
                assertEquals(255, u(out, i + 3));
                // The row passes once any pixel within one column of x = 480 is fully white.
                edge |= Math.abs(x - 480) <= 1 && u(out, i) == 255;
                // Three pixels of slack around the steps at x = 320 and x = 480, and around y =
                // 240 between the left blocks; everywhere else the output must be 0.
                boolean nearBorder = Math.abs(x - 320) <= 3 || Math.abs(x - 480) <= 3 || (x < 320 && Math.abs(y - 240) <= 3);
                if (!nearBorder) {
                    assertEquals("flat area is black at " + x + "," + y, 0, u(out, i));
                }
            }
            // Required in every row, the top and bottom rows included.
            assertTrue("white edge at the black/white border in row " + y, edge);
        }
    }

    /** The features run in list order, each with its own parameters. */
    @Test
    public void featuresRunInListOrder() throws Exception {
        Service service = Robolectric.buildService(GazeService.class).create().get();
        ContrastBrightness contrast = new ContrastBrightness().setAlpha(2.0).setBeta(10);
        // The same ContrastBrightness object is used in both lists, so only the order differs
        // between the two runs.
        byte[] contrastFirst = run(service, contrast, new Negative());
        byte[] negativeFirst = run(service, new Negative(), contrast);
        for (int i = 0; i < input.length; i++) {
            int x = u(input, i);
            if (i % 4 != 3) {
                // Contrast, then negative: input 80 gives 170, then 85.
                assertEquals(255 - Math.min(255, 2 * x + 10), u(contrastFirst, i));
                // Negative, then contrast: input 80 gives 175, then 360, clamped to 255; input 200
                // gives 55, then 120.
                assertEquals(Math.min(255, 2 * (255 - x) + 10), u(negativeFirst, i));
            }
        }
        // Contrast 0.5 + 60 squeezes the values into 60..188; equalising afterwards spreads them
        // again over 0..255, before it leaves the squeeze.
        ContrastBrightness squeeze = new ContrastBrightness().setAlpha(0.5).setBeta(60);
        // The squeeze maps 0 to 60 and 255 to 187.5, so equalising afterwards must reach both 0
        // and 255.
        int[] equalisedLast = range(run(service, squeeze, new Equalization()));
        int[] equalisedFirst = range(run(service, new Equalization(), squeeze));
        assertArrayEquals(new int[]{0, 255}, equalisedLast);
        assertTrue(equalisedFirst[0] >= 60 && equalisedFirst[1] <= 188);
    }

    /** Resize and Rotate are settings that setParams passes on when they are in the list. */
    @Test
    public void resizeAndRotateSetTheFrameSize() throws Exception {
        Service service = Robolectric.buildService(GazeService.class).create().get();
        Resize resize = new Resize().setWidth(320).setHeight(200);
        // A quarter turn swaps the frame's width and height.
        Rotate rotate = new Rotate().setAngle(90);

        Mat rotated = frame(service, rotate);
        assertEquals(H, rotated.cols());
        assertEquals(W, rotated.rows());
        // The white band (right) is now a band of whole rows at one end.
        byte[] pixels = bytes(rotated, H, W);
        // The check works for either turn direction: the white band ends up in row 0 or row W - 1,
        // and the first pixel shows which.
        int end = u(pixels, 0) == 255 ? 0 : W - 1;
        for (int x = 0; x < H; x++) {
            assertEquals(255, u(pixels, (end * H + x) * 4));
        }

        Mat resizedThenRotated = frame(service, resize, rotate);
        // Resize first gives 320x200, then the turn swaps it to 200 wide and 320 high; in the
        // reverse order Resize sets the final size.
        assertEquals(200, resizedThenRotated.cols());
        assertEquals(320, resizedThenRotated.rows());
        Mat rotatedThenResized = frame(service, rotate, resize);
        assertEquals(320, rotatedThenResized.cols());
        assertEquals(200, rotatedThenResized.rows());
    }

    /** An unreadable picture reaches the main screen's alert through the "ServiceException" broadcast. */
    @Test
    public void unreadableCameraImageShowsTheAlert() throws Exception {
        File bad = folder.newFile("broken.png");
        // These bytes are no image format, so decoding the picture fails.
        Files.write(bad.toPath(), "not an image".getBytes());
        // Replaces the path set in setUp; tearDown clears it.
        System.setProperty("gaze.camera.image", bad.getPath());
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        activity.findViewById(R.id.btnstartstop).performClick();
        host.runStartedServices();   // also runs the main looper, which delivers the broadcast

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no alert shown", alert);
        assertTrue(alert.isShowing());
        // The alert text carries the file path, so it names the picture that failed.
        assertTrue(shadowOf(alert).getMessage().toString().contains(bad.getPath()));
    }

    /** Runs one camera frame through a CameraViewListener built as GazeService builds it. */
    private static Mat frame(Service service, ImageFilters... filters) throws Exception {
        CameraViewListener listener = new CameraViewListener(service);
        // Filters are applied before resumeView, so the first frame recorded already went through
        // them.
        listener.applyFilters(new ArrayList<>(Arrays.asList(filters)));
        listener.resumeView();
        try {
            // The listener's camera view is private and is read by field name; renaming that field
            // breaks this helper.
            Mat frame = new Host.FrameRecorder((CameraBridgeView) Host.field(listener, "mOpenCvCameraView")).await(2);
            assertNotNull("no frame from the camera", frame);
            return frame;
        } finally {
            // Runs even when the assertion fails, so a test that calls run several times never
            // leaves an earlier view open.
            listener.removeView();
        }
    }

    private static byte[] run(Service service, ImageFilters... filters) throws Exception {
        // Assumes the frame keeps the W x H size, so it suits only filter lists without Resize or
        // Rotate.
        return bytes(frame(service, filters), W, H);
    }

    /**
     * Rejects anything that is not 8-bit, four-channel and of the expected size before copying, so
     * a size mismatch fails clearly and does not read past the data.
     */
    private static byte[] bytes(Mat frame, int cols, int rows) {
        assertEquals(CvType.CV_8UC4, frame.type());
        assertEquals(cols, frame.cols());
        assertEquals(rows, frame.rows());
        byte[] data = new byte[cols * rows * 4];
        frame.get(0, 0, data);
        return data;
    }

    private static int u(byte[] data, int i) {
        // Turns a signed byte back into 0..255; (byte) 200 is -56, and -56 & 0xff gives 200.
        return data[i] & 0xff;
    }

    /** Lowest and highest colour value of an RGBA frame. */
    private static int[] range(byte[] data) {
        // Starting at {255, 0} lets the first colour byte set both ends; empty data returns {255,
        // 0} unchanged.
        int[] range = {255, 0};
        for (int i = 0; i < data.length; i++) {
            // Skips alpha, which is always 255 and would hide the real maximum.
            if (i % 4 != 3) {
                range[0] = Math.min(range[0], u(data, i));
                range[1] = Math.max(range[1], u(data, i));
            }
        }
        return range;
    }
}
