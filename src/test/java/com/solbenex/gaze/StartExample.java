/*
 * Builds a Host with every grant, then sets up LandingActivity, so the screen starts with the
 * permissions, cameras and settings lists that Host prepares. Every button click only queues a
 * startService intent, so each click is followed by runStartedServices, which hands the intent to
 * GazeService. Once the overlay is up, a FrameRecorder sits between the camera view and the app's
 * listener and counts the frames the app returns. The same button then stops everything, and each
 * phase prints the screen texts, windows, notifications and service state.
 */
package com.solbenex.gaze;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import com.solbenex.gaze.service.ocv.CameraBridgeView;
import com.solbenex.gaze.ui.LandingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): opens the main screen as a user would, presses Start, lets the camera
 * run, presses Stop and prints what happened. Robolectric is the host; Host does the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // Host comes before the activity: setup reads the permissions, the overlay setting, the
        // cameras and the app's refreshed lists, and all of these are in place only after the Host
        // constructor.
        Host host = new Host(true);
        LandingActivity activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.btnstartstop);

        System.out.println("== Main screen ==");
        System.out.println("Title:       " + ((Toolbar) activity.findViewById(R.id.toolbar_landing)).getTitle());
        System.out.println("Image size:  " + text(activity, R.id.txtImageSizeDetail));
        System.out.println("Rotation:    " + text(activity, R.id.txtRotateImageDetail));
        System.out.println("Save frames: " + text(activity, R.id.txtSaveFrames) + ", " + text(activity, R.id.txtSaveFramesDetail));
        System.out.println("Button:      " + button.getText());

        System.out.println("== Start ==");
        button.performClick();
        // The click only queued the start intent. Here it reaches GazeService, which adds the
        // overlay window, so the camera view can only be looked up after this call.
        host.runStartedServices();
        CameraBridgeView camera = host.getCameraView();
        System.out.println("Overlay window added: " + (camera != null));
        // The recorder reads mListener from the view, so a null camera, meaning no overlay, makes
        // this line throw before anything below is printed.
        Host.FrameRecorder recorder = new Host.FrameRecorder(camera);
        System.out.println("Camera image: " + System.getProperty("gaze.camera.image", "(none: plain frame)"));
        // Frames arrive on the camera's own thread, so this thread only waits. The recorder's
        // frames and last fields are volatile, so the counts printed next are current.
        Thread.sleep(3000);
        System.out.println("Frames through the filters in 3 s: " + recorder.frames
                + (recorder.last == null ? "" : " of " + recorder.last.cols() + "x" + recorder.last.rows()));
        System.out.println("Notifications posted: " + notifications(host));
        // Reads and removes the next activity intent queued since the test began; null means no
        // other screen was launched.
        Intent ad = shadowOf(host.app).getNextStartedActivity();
        System.out.println("Ad screen started: " + (ad != null ? ad.getComponent().getShortClassName() : "none"));
        System.out.println("Button:      " + button.getText());

        System.out.println("== Stop ==");
        // The button now reads "Stop"; this click queues the stop intent, and runStartedServices
        // destroys the service once it has stopped itself, so getService returns null below.
        button.performClick();
        host.runStartedServices();
        System.out.println("Overlay window removed: " + (host.getCameraView() == null));
        System.out.println("Notifications posted: " + notifications(host));
        System.out.println("Service running: " + (host.getService() != null));
        System.out.println("Button:      " + button.getText());
    }

    private static String text(LandingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int notifications(Host host) {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts the notifications still posted; after Stop this shows whether the ongoing one was
        // cancelled.
        return shadowOf(manager).getAllNotifications().size();
    }
}
