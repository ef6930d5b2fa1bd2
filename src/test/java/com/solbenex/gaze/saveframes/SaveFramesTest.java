/*
 * Tests frame saving end to end. Two tests use a still image as the camera source, named by the
 * gaze.camera.image system property. They store settings through EditSettingsHandler, build the
 * main screen, run Start and Stop with runFor, and read the files back from external storage. The
 * third test drives SaveFramesHandler directly through Recorder, a SaveFramesBase subclass that
 * logs every saveFrames call, to check frame selection per rate unit, a single stop and the
 * release of copied frames. Each test gets a new Host, and tearDown ends any leftover service and
 * clears the property.
 */
package com.solbenex.gaze.saveframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solbenex.gaze.Host;
import com.solbenex.gaze.R;
import com.solbenex.gaze.manipulation.ImageFilters;
import com.solbenex.gaze.manipulation.Negative;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.settings.saveframes.FrameRateUnit;
import com.solbenex.gaze.settings.saveframes.SaveAsImageSettings;
import com.solbenex.gaze.settings.saveframes.SaveAsVideoSettings;
import com.solbenex.gaze.ui.EditSettingsHandler;
import com.solbenex.gaze.ui.LandingActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.videoio.VideoCapture;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric, with OpenCV's native library loaded in setUp, so Mat, Imgcodecs and
 * VideoCapture work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveFramesTest {

    private Host host;
    /**
     * Each test builds the activity only after its save calls, so the screen opens with those
     * settings already stored.
     */
    private LandingActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new Host(true);
        // initDebug loads OpenCV's native code into this process. If it fails, every test stops
        // here instead of failing later on a Mat call.
        assertTrue(OpenCVLoader.initDebug());
    }

    @After
    public void tearDown() {
        host.shutdown();
        // Without this, the still image of one test would also feed the camera in the next test.
        System.clearProperty("gaze.camera.image");
    }

    @Test
    public void savesImagesAfterOrBeforeFiltersUntilStop() throws Exception {
        // Two colours side by side, so a swapped channel order or a mirrored frame shows.
        Mat input = new Mat(480, 640, CvType.CV_8UC3, new Scalar(30, 90, 200));
        // The left half, columns 0 to 319, stays BGR (30, 90, 200) and the right half becomes
        // (220, 60, 10).
        input.colRange(320, 640).setTo(new Scalar(220, 60, 10));
        File picture = File.createTempFile("input", ".png");
        picture.deleteOnExit();
        // PNG is lossless, so frames made from this file carry these exact pixel values.
        Imgcodecs.imwrite(picture.getPath(), input);
        System.setProperty("gaze.camera.image", picture.getPath());

        // Two frames per one-second tick, saved as PNG after the filters have run.
        save(new SaveAsImageSettings().setSaveImageType(ImageType.PNG).setFramePerUnitTime(2)
                .setFrameRateUnit(FrameRateUnit.SECOND).setSaveBeforeFilter(false));
        save(new Negative());
        // The Resize size equals the input, 640x480, so saved frames can be compared pixel for
        // pixel with the input's negative.
        save(new Resize().setWidth(640).setHeight(480));
        activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // These clicks select the saved settings on the main screen, as a user would, before
        // Start.
        activity.findViewById(R.id.landingSaveFrames).performClick();
        activity.findViewById(R.id.landingImageFilters).performClick();
        activity.findViewById(R.id.landingImageSize).performClick();

        // Images go under GazeAppMedia/Images/, in a folder named after today's date as MMddyyyy,
        // for example 03142024.
        File dir = new File(Environment.getExternalStorageDirectory(),
                "GazeAppMedia/Images/" + new SimpleDateFormat("MMddyyyy", Locale.US).format(new Date()));
        // Taken before Start, so every stamp in a file name must be at or after this time, less
        // the one-second slack in assertStampedSince.
        long started = System.currentTimeMillis();
        List<File> pngs = runFor(2500, dir, Collections.<File>emptySet());
        // 2 frames per one-second tick: two ticks in 2.5 s.
        assertTrue("png files: " + pngs, pngs.size() >= 2);
        Mat negative = new Mat();
        // For 8-bit data bitwise_not gives 255 minus each value, so (30, 90, 200) becomes (225,
        // 165, 55), which is what Negative must produce.
        Core.bitwise_not(input, negative);
        for (File f : pngs) {
            assertTrue(f.getName(), f.getName().endsWith(".png"));
            assertStampedSince(f, started);
            // NORM_INF is the largest absolute difference over all pixels and channels. The
            // expected 0.0 with zero tolerance demands an exact match, which the lossless PNG
            // allows.
            assertEquals(f.getName(), 0.0, Core.norm(Imgcodecs.imread(f.getPath()), negative, Core.NORM_INF), 0.0);
        }
        // After Stop nothing more is written.
        Thread.sleep(1500);
        // The folder must still hold exactly the PNGs found right after Stop; a frame written
        // during the extra 1.5 s would raise the count.
        assertEquals(pngs.size(), dir.listFiles().length);

        // Before the filters, as JPG: the frames as the camera gave them (JPG is lossy).
        save(new SaveAsImageSettings().setSaveImageType(ImageType.JPG).setFramePerUnitTime(2)
                .setSaveBeforeFilter(true));
        // The PNGs from the first run are passed as the existing files, so only the new JPGs in
        // the same folder are returned.
        List<File> jpgs = runFor(2500, dir, new HashSet<>(pngs));
        assertTrue("jpg files: " + jpgs, jpgs.size() >= 2);
        for (File f : jpgs) {
            assertTrue(f.getName(), f.getName().endsWith(".jpg"));
            Mat saved = Imgcodecs.imread(f.getPath());
            assertEquals(640, saved.cols());
            assertEquals(480, saved.rows());
            // NORM_L1 sums absolute differences over all 640x480x3 values, so dividing by total()
            // and by 3 gives the mean error per value. For example 921600 / 307200 / 3 = 1. A
            // negated frame would average about 138 here and fail the bound of 4.
            assertTrue(f.getName(), Core.norm(saved, input, Core.NORM_L1) / saved.total() / 3 < 4);
        }
    }

    @Test
    public void savesVideoOfResizeSize() throws Exception {
        // A single-colour 320x240 image, smaller than the Resize target, so 1280x720 output frames
        // show that the resize was applied.
        Mat input = new Mat(240, 320, CvType.CV_8UC3, new Scalar(40, 120, 220));
        File picture = File.createTempFile("input", ".png");
        picture.deleteOnExit();
        Imgcodecs.imwrite(picture.getPath(), input);
        System.setProperty("gaze.camera.image", picture.getPath());

        // Video at 10 frames per second.
        save(new SaveAsVideoSettings().setFramePerSec(10));
        save(new Resize().setWidth(1280).setHeight(720));
        activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        activity.findViewById(R.id.landingSaveFrames).performClick();
        activity.findViewById(R.id.landingImageSize).performClick();

        // Videos go under GazeAppMedia/Videos/, in a folder named after today's date.
        File dir = new File(Environment.getExternalStorageDirectory(),
                "GazeAppMedia/Videos/" + new SimpleDateFormat("MMddyyyy", Locale.US).format(new Date()));
        long started = System.currentTimeMillis();
        List<File> videos = runFor(2500, dir, Collections.<File>emptySet());
        // One Start and Stop run must yield exactly one video file.
        assertEquals(1, videos.size());
        // Fourteen digits, MMddyyyyHHmmss, followed by ".MPEG", as assertStampedSince also
        // expects.
        assertTrue(videos.get(0).getName(), videos.get(0).getName().matches("\\d{14}\\.MPEG"));
        assertStampedSince(videos.get(0), started);

        VideoCapture capture = new VideoCapture(videos.get(0).getPath());
        assertTrue(capture.isOpened());
        Mat frame = new Mat();
        int frames = 0;
        // read returns false at the end of the stream, so every decoded frame is checked and
        // counted.
        while (capture.read(frame)) {
            frames++;
            assertEquals(1280, frame.cols());
            assertEquals(720, frame.rows());
            // BGR as written: a swapped colour order would read (220, 120, 40).
            assertArrayEquals(new double[]{40, 120, 220}, Arrays.copyOf(Core.mean(frame).val, 3), 12);
        }
        capture.release();
        // An empty but openable file would pass the loop, so at least one frame is required.
        assertTrue(frames > 0);
    }

    @Test
    public void handlerPicksFramesByRateAndStopsOnce() throws Exception {
        // Three frames per one-second tick.
        Recorder perSecond = new Recorder(3, FrameRateUnit.SECOND);
        Recorder allOfSecond = new Recorder(30, FrameRateUnit.SECOND);   // fewer frames than fput
        Recorder perMinute = new Recorder(30, FrameRateUnit.MINUTE);     // 60/30: every 2nd tick
        Recorder perHour = new Recorder(1800, FrameRateUnit.HOUR);       // 3600/1800: every 2nd tick
        Recorder[] recorders = {perSecond, allOfSecond, perMinute, perHour};
        for (Recorder r : recorders) {
            // Each handler runs on its own thread and takes frames from this test thread through
            // addFrame.
            r.thread.start();
        }
        // One Mat reused for every frame, as a camera reuses its buffer: stored frames must be copies.
        List<Mat> copies = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Overriding clone records every copy made through this Mat, which the final check uses to
        // see that each copy was released.
        Mat frame = new Mat(1, 1, CvType.CV_8UC1) {
            @Override
            public Mat clone() {
                Mat copy = super.clone();
                copies.add(copy);
                return copy;
            }
        };
        // Loops until every recorder has had at least four saveFrames calls, or 200 passes (about
        // 10 s). Each pass writes i % 256 into the single pixel, so stored values show which frame
        // was kept.
        for (int i = 0; i < 200 && minCalls(recorders) < 4; i++) {
            frame.put(0, 0, i % 256);
            for (Recorder r : recorders) {
                r.handler.addFrame(frame);
            }
            // Pausing 50 ms feeds about 20 frames a second, fewer than the 30 that allOfSecond
            // asks for.
            Thread.sleep(50);
        }
        for (Recorder r : recorders) {
            // stopFrameHandler, then interrupt to wake a sleeping handler. The join waits up to 2
            // s and the thread must have ended.
            r.handler.stopFrameHandler();
            r.thread.interrupt();
            r.thread.join(2000);
            assertFalse(r.thread.isAlive());
            // Stopping and then interrupting must still lead to exactly one stopSaving call.
            assertEquals(1, r.stops);
            // Exactly four ticks for every recorder, including those that kept frames on only some
            // ticks.
            assertEquals(4, r.calls.size());
        }
        for (List<Integer> call : perSecond.calls) {
            // Three distinct values per tick: if the shared Mat were kept instead of copies, all
            // three would read its latest value.
            assertEquals(3, new HashSet<>(call).size());
        }
        for (List<Integer> call : allOfSecond.calls) {
            // Up to 30 frames are asked for, but at about 20 frames fed per second a tick gets
            // fewer. The lower bound of 5 still shows that frames were kept.
            assertTrue("frames of one second: " + call, call.size() >= 5 && call.size() <= 30);
        }
        // A tick that keeps no frame still calls saveFrames with an empty list, and the first tick
        // is one of those.
        assertEquals("[0, 1, 0, 1]", sizes(perMinute).toString());
        assertEquals("[0, 1, 0, 1]", sizes(perHour).toString());
        // Each copy, saved or passed over, is released once its tick is done.
        List<Mat> waiting = new ArrayList<>();
        for (Recorder r : recorders) {
            // Frames still queued in a handler are not yet released, so they are exempt from the
            // check below.
            waiting.addAll(r.handler.inputList);
        }
        for (Mat copy : copies) {
            // A released Mat reports empty(), so every copy must be either released or still
            // waiting in an inputList.
            assertTrue(copy.empty() || waiting.contains(copy));
        }
    }

    private void save(ImageFilters task) {
        // Stores the task in the app's settings, where the main screen built afterwards reads it.
        EditSettingsHandler.addToSettings(host.app, task);
    }

    /** Start, wait, Stop through the main screen; returns the files added to dir meanwhile. */
    private List<File> runFor(long millis, File dir, Set<File> before) throws Exception {
        // Start: the click only queues the intent, and runStartedServices delivers it, so the
        // service must exist right after.
        activity.findViewById(R.id.btnstartstop).performClick();
        host.runStartedServices();
        assertTrue(host.getService() != null);
        Thread.sleep(millis);
        // Stop: a null service afterwards means it stopped itself and Host destroyed it.
        activity.findViewById(R.id.btnstartstop).performClick();
        host.runStartedServices();
        assertTrue(host.getService() == null);
        List<File> added = new ArrayList<>();
        // listFiles returns null when the folder was never created, meaning nothing was saved,
        // which is treated as an empty folder.
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Files from an earlier run in the same folder are left out, so only this run's output
            // is returned.
            if (!before.contains(f)) {
                added.add(f);
            }
        }
        return added;
    }

    /** The name starts with its save time (24-hour clock, to the second), no earlier than from. */
    private static void assertStampedSince(File f, long from) throws Exception {
        // Parses the first 14 characters in the local time zone and gives milliseconds comparable
        // with currentTimeMillis.
        long stamp = new SimpleDateFormat("MMddyyyyHHmmss", Locale.US).parse(f.getName().substring(0, 14)).getTime();
        // The name drops milliseconds, so a frame saved at 12:00:00.900 after from = 12:00:00.500
        // stamps 12:00:00.000; the 1000 ms slack admits it.
        assertTrue(f.getName(), stamp >= from - 1000 && stamp <= System.currentTimeMillis());
    }

    private static int minCalls(Recorder[] recorders) {
        // MAX_VALUE is only a start value; any recorder's call count replaces it.
        int min = Integer.MAX_VALUE;
        for (Recorder r : recorders) {
            min = Math.min(min, r.calls.size());
        }
        return min;
    }

    private static List<Integer> sizes(Recorder r) {
        List<Integer> sizes = new ArrayList<>();
        for (List<Integer> call : r.calls) {
            sizes.add(call.size());
        }
        return sizes;
    }

    /** Keeps the frame values of each saveFrames call (one call per tick) and counts stopSaving. */
    private static class Recorder extends SaveFramesBase {
        /**
         * saveFrames adds from the handler thread while the test thread reads sizes, so a
         * copy-on-write list is used.
         */
        final List<List<Integer>> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        /**
         * volatile, so the test thread sees the count after join.
         */
        volatile int stops = 0;
        final SaveFramesHandler handler;
        final Thread thread;

        Recorder(int fput, FrameRateUnit unit) {
            super(fput, unit);
            // The handler wraps this recorder and calls its saveFrames and stopSaving; the test
            // starts the thread itself.
            handler = new SaveFramesHandler(this);
            thread = new Thread(handler);
        }

        @Override
        public void saveFrames(List<Mat> listMats) {
            List<Integer> values = new ArrayList<>();
            for (Mat m : listMats) {
                // Keeps only the single pixel's value, which identifies the fed frame.
                values.add((int) m.get(0, 0)[0]);
            }
            calls.add(values);
        }

        @Override
        public void stopSaving() {
            stops++;
        }
    }
}
