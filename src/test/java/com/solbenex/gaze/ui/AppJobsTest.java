/*
 * Checks the jobs around the landing screen through Robolectric: menu items and the intents they
 * start, the info and settings screens' home buttons, the overlay notification's actions,
 * interstitial ads and the service's ad thread, runtime and overlay permission requests, error
 * alerts and the crash handler, and whether the image-size choice is kept. Each test builds its
 * own Host and assigns it to host, and tearDown shuts it down and clears the camera picture
 * property. Started activities and services are read from Robolectric's queues: next takes the
 * first matching activity intent, overlayRequest drains the activities started for a result, and
 * clearStarted empties both queues. alertOf picks the last dialog shown over a given screen.
 */
package com.solbenex.gaze.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solbenex.gaze.Host;
import com.solbenex.gaze.R;
import com.solbenex.gaze.service.ocv.ErrorBroadcaster;
import com.solbenex.gaze.ui.datamodel.DataModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** App info, menu, notification, ads, crash reporting, permissions and errors. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Web store prefix; the package name is appended to build the share, rate and get-pro web
     * links.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Stays null until a test assigns it, hence the null check in tearDown.
     */
    private Host host;

    @After
    public void tearDown() {
        if (host != null) {
            host.shutdown();
        }
        // Cleared because the error test points it at a picture that cannot be read.
        System.clearProperty("gaze.camera.image");
    }

    @Test
    public void menuInfoOpensAppInfoAndHomeButtonsGoHome() throws Exception {
        host = new Host(true);
        ActivityController<LandingActivity> landing = landing();
        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(landing.get()).clickMenuItem(R.id.menu_info));
        Intent info = next(AppInfoActivity.class);
        // Opening the info screen leaves the landing screen running.
        assertFalse(landing.get().isFinishing());
        AppInfoActivity screen = Robolectric.buildActivity(AppInfoActivity.class, info).setup().get();
        assertEquals("Gaze Free", text(screen, R.id.txtAppNameDetail));
        assertEquals("Free", text(screen, R.id.txtAppTypeDetail));
        assertEquals(Build.MODEL, text(screen, R.id.txtModelDetails));
        assertEquals("35", text(screen, R.id.txtSDKDetail));

        // The toolbar's home button asks the screen itself to go home; it finishes once the
        // intent arrives (CLEAR_TOP | SINGLE_TOP delivers it through onNewIntent).
        for (Class<? extends Activity> type : List.of(AppInfoActivity.class, SettingsLanding.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            // The toolbar's home button is found as its ImageButton child.
            navigationButton((Toolbar) controller.get().findViewById(
                    type == AppInfoActivity.class ? R.id.toolbar_appinfo : R.id.toolbar_settings)).performClick();
            Intent home = next(type);
            assertTrue(HomeButtonHandler.goHome(home));
            assertFalse(controller.get().isFinishing());
            // newIntent delivers the home intent to the existing screen, which finishes only then,
            // as the two isFinishing checks on either side show.
            controller.newIntent(home);
            assertTrue(type.getSimpleName(), controller.get().isFinishing());
        }
    }

    @Test
    public void menuShareRateGetProMail() throws Exception {
        host = new Host(true);
        LandingActivity activity = landing().get();
        ShadowActivity menu = shadowOf(activity);

        menu.clickMenuItem(R.id.menu_share);
        // next(null) returns the next intent without an explicit component, here the chooser.
        Intent chooser = next(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE + "com.solbenex.gaze", share.getStringExtra(Intent.EXTRA_TEXT));

        menu.clickMenuItem(R.id.menu_rate);
        assertEquals("market://details?id=com.solbenex.gaze", next(null).getDataString());
        menu.clickMenuItem(R.id.menu_get_pro);
        assertEquals("market://details?id=com.solbenex.gaze.pro", next(null).getDataString());

        // No market app, only a browser: the market link fails and the web link is opened.
        shadowOf(host.app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        for (String link : new String[] {STORE + "com.solbenex.gaze", STORE + "com.solbenex.gaze.pro"}) {
            // The fake browser resolves only these two web links, so a market link still finds no
            // handler.
            shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        }
        menu.clickMenuItem(R.id.menu_rate);
        assertEquals(STORE + "com.solbenex.gaze", next(null).getDataString());
        menu.clickMenuItem(R.id.menu_get_pro);
        assertEquals(STORE + "com.solbenex.gaze.pro", next(null).getDataString());
        // Switched off again so the mail chooser below does not need a resolver.
        shadowOf(host.app).checkActivities(false);

        menu.clickMenuItem(R.id.menu_mail);
        chooser = next(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mailto recipient is the URI's scheme-specific part.
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each detail is checked as its own line ending in a newline, so a missing separator fails
        // too.
        assertTrue(body, body.contains("App Name: Gaze Free\n") && body.contains("App Type: Free\n") && body.contains("App Version: 1.0\n")
                && body.contains("Model: " + Build.MODEL + "\n") && body.contains("SDK Version: 35\n"));
    }

    @Test
    public void menuExitStopsTheOverlayAndClosesTheLandingScreen() throws Exception {
        host = new Host(true);
        ActivityController<LandingActivity> landing = landing();
        landing.get().findViewById(R.id.btnstartstop).performClick();
        // The overlay must be running before Exit, so that Exit has something to stop.
        host.runStartedServices();
        assertNotNull(host.getCameraView());

        shadowOf(landing.get()).clickMenuItem(R.id.menu_exit);
        // Exit starts an intent aimed at the landing screen itself, which is delivered through
        // newIntent.
        Intent exit = next(LandingActivity.class);
        landing.newIntent(exit);
        // Peeked, not taken, so the queued STOP start is still there for runStartedServices to
        // run.
        assertEquals("STOP:", shadowOf(host.app).peekNextStartedService().getStringExtra(Intent.EXTRA_TEXT));
        host.runStartedServices();
        assertNull(host.getService());
        assertNull(host.getCameraView());
        assertTrue(landing.get().isFinishing());
    }

    @Test
    public void notificationActionsReachTheOpenOrANewLandingScreen() throws Exception {
        host = new Host(true);
        ActivityController<LandingActivity> open = landing();
        open.get().findViewById(R.id.btnstartstop).performClick();
        host.runStartedServices();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After Start, the overlay's notification is the first posted.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Reads the intent stored in the PendingIntent without sending it.
        Intent start = saved(notification.actions[0].actionIntent);
        Intent stop = saved(notification.actions[1].actionIntent);
        // Action 0 carries START, action 1 STOP and the content intent APPLY; all are text/plain
        // ACTION_SEND intents aimed at LandingActivity.
        String[] texts = {"START", "STOP", "APPLY"};
        Intent[] intents = {start, stop, saved(notification.contentIntent)};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(LandingActivity.class.getName(), intents[i].getComponent().getClassName());
            assertEquals(Intent.ACTION_SEND, intents[i].getAction());
            assertEquals("text/plain", intents[i].getType());
            assertEquals(texts[i], intents[i].getStringExtra(Intent.EXTRA_TEXT));
        }

        // The landing screen still open (singleTop) gets Stop and then Start in onNewIntent.
        open.newIntent(stop);
        host.runStartedServices();
        assertNull(host.getService());
        assertNull(host.getCameraView());
        // Stopping cancels the notification, and the following Start posts it again.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        open.newIntent(start);
        host.runStartedServices();
        assertNotNull(host.getCameraView());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // No change is pending after it: once resumed, the button reads Stop and one press stops.
        open.pause().resume();
        Button button = open.get().findViewById(R.id.btnstartstop);
        assertEquals(open.get().getString(R.string.start_button_stop), button.getText().toString());
        button.performClick();
        host.runStartedServices();
        assertNull(host.getService());
        host.shutdown();
        // Empties the queues so the checks below see only the starts sent by the two new screens.
        clearStarted();

        // A landing screen created by Start or Stop sends it to the service from onCreate, before
        // any view exists; crash reporting is set up there too.
        Field fabric = io.fabric.sdk.android.Fabric.class.getDeclaredField("singleton");
        fabric.setAccessible(true);
        fabric.set(null, null);
        // Only create runs here, so the START command reaches the service before the screen has
        // started or resumed.
        Robolectric.buildActivity(LandingActivity.class, start).create();
        assertNotNull(fabric.get(null));
        // The service's command text is the command with a trailing colon.
        assertEquals("START:", shadowOf(host.app).getNextStartedService().getStringExtra(Intent.EXTRA_TEXT));
        Robolectric.buildActivity(LandingActivity.class, stop).create();
        assertEquals("STOP:", shadowOf(host.app).getNextStartedService().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startAndStopShowAnAdAndTheServiceRunsTheAdTimer() throws Exception {
        host = new Host(true);
        LandingActivity activity = landing().get();
        View button = activity.findViewById(R.id.btnstartstop);
        button.performClick();
        // Start first opens an interstitial ad screen.
        Intent ad = next(InterstitialAdActivity.class);
        // The stand-in answers the request (no fill) on the main thread.
        InterstitialAdActivity adScreen = Robolectric.buildActivity(InterstitialAdActivity.class, ad).create().get();
        assertFalse(adScreen.isFinishing()); // it waits for the answer
        // Idling runs the posted answer; with no fill the ad screen finishes itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adScreen.isFinishing());

        // The 3-minute timer itself (AD_LOAD_INTERVAL, a constant) is not waited for here: only
        // that the service's ad thread runs with the overlay and ends with it.
        host.runStartedServices();
        // The service's private ad thread is read by field name.
        Thread adThread = (Thread) Host.field(host.getService(), "adThread");
        assertTrue(adThread.isAlive());
        // The second press stops the overlay, and it also opens an ad.
        button.performClick();
        assertNotNull(next(InterstitialAdActivity.class));
        host.runStartedServices();
        // The wait is capped at 2000 ms so a thread that keeps running fails the assertion and
        // does not hang the test.
        adThread.join(2000);
        assertFalse(adThread.isAlive());
    }

    @Test
    public void startWaitsForPermissionsAndOverlays() throws Exception {
        // Unlike the other tests, the permissions are not held at first; they are granted below
        // from Host.PERMISSIONS.
        host = new Host(false);
        ActivityController<LandingActivity> landing = landing();
        landing.get().findViewById(R.id.btnstartstop).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(landing.get()).getLastRequestedPermission();
        // The screen asks with code 5678, and the answer below is sent back with that same code.
        assertEquals(5678, request.requestCode);
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // No service is started while the permissions are still being asked for.
        assertNull(shadowOf(host.app).getNextStartedService());

        // The user grants them; the host hands the answer to the screen.
        shadowOf(host.app).grantPermissions(Host.PERMISSIONS);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        int[] granted = new int[request.requestedPermissions.length];
        landing.get().onRequestPermissionsResult(5678, request.requestedPermissions, granted);

        // Overlays not allowed: Start opens the overlay settings screen instead.
        overlayRequest(landing.get());
        landing.get().findViewById(R.id.btnstartstop).performClick();
        ShadowActivity.IntentForResult overlay = overlayRequest(landing.get());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:com.solbenex.gaze", overlay.intent.getDataString());
        assertEquals(7890, overlay.requestCode);
        assertNull(shadowOf(host.app).getNextStartedService());

        // Overlays allowed there; the result reaches the screen.
        ShadowSettings.setCanDrawOverlays(true);
        // Hands the result for the overlay intent back to the screen, as the settings screen would
        // on return.
        shadowOf(landing.get()).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        landing.get().findViewById(R.id.btnstartstop).performClick();
        assertEquals("START:", shadowOf(host.app).getNextStartedService().getStringExtra(Intent.EXTRA_TEXT));
        // Once overlays are allowed, Start asks for no further overlay permission.
        assertNull(overlayRequest(landing.get()));
    }

    @Test
    public void errorsShowTheAlertAndCrashesClearTheNotification() throws Exception {
        host = new Host(true);
        List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Collects what is passed on, so the chain from the landing screen's handler can be seen;
        // the old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            // Built after the collecting handler is in place, so the screen's crash handler
            // records that handler as the one before it.
            ActivityController<LandingActivity> landing = landing();
            // An unreadable camera picture: the camera stand-in reports it when the overlay starts.
            System.setProperty("gaze.camera.image", "/nonexistent/picture.png");
            landing.get().findViewById(R.id.btnstartstop).performClick();
            host.runStartedServices();
            // alertOf limits the search to this screen, because screens from earlier tests may
            // also show alerts.
            AlertDialog alert = alertOf(landing.get());
            assertTrue(alert.isShowing());
            assertTrue(shadowOf(alert).getMessage().toString().contains("/nonexistent/picture.png"));

            // The crash handler installed by the landing screen cancels the notification and
            // passes the crash on to the handler that was the default before it.
            NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            RuntimeException crash = new RuntimeException("crash");
            // Calls whatever handler is now the default, which the landing screen installed.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(0, shadowOf(manager).getAllNotifications().size());
            assertEquals(List.of(crash), passedOn);

            // The neutral button closes the alert, and the service is gone afterwards.
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(alert.isShowing());
            // Runs the stop that closing the alert queued.
            host.runStartedServices();
            assertNull(host.getService());

            // Not in front: no new alert.
            landing.pause();
            ErrorBroadcaster.sendBroadcastMessage(host.app, "tag", "msg");
            shadowOf(Looper.getMainLooper()).idle();
            // The same dialog as before shows that the paused screen put up no newer alert.
            assertSame(alert, alertOf(landing.get()));
        } finally {
            // Restored so that later tests run with the runner's own handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void tickedImageSizeSurvivesARestart() throws Exception {
        host = new Host(true);
        LandingActivity activity = landing().get();
        // Clicking the row ticks its checkbox.
        activity.findViewById(R.id.landingImageSize).performClick();
        assertTrue(((CheckBox) activity.findViewById(R.id.chkImageSize)).isChecked());
        String size = text(activity, R.id.txtImageSizeDetail);

        // Reloads the model, as after a restart, so the new screen shows what was saved and not
        // the state in memory.
        DataModel.getInstance(host.app).refreshDataModel(host.app);
        LandingActivity again = landing().get();
        assertTrue(((CheckBox) again.findViewById(R.id.chkImageSize)).isChecked());
        assertEquals(size, text(again, R.id.txtImageSizeDetail));
    }

    /**
     * The last alert shown over the given screen. The broadcast manager is a process singleton, so
     * landing screens of earlier tests that were never paused still hear the broadcasts.
     */
    private static AlertDialog alertOf(Activity activity) {
        // The loop keeps the last match, so the newest dialog over the screen wins; null if there
        // is none.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity, so its base context is compared by identity.
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    private ActivityController<LandingActivity> landing() {
        return Robolectric.buildActivity(LandingActivity.class).setup();
    }

    /** The next activity the app started for the given screen (others skipped), or any if null. */
    private Intent next(Class<?> type) {
        Intent intent;
        // Consumes intents from the queue, skipped ones included, so a later call never returns
        // them.
        while ((intent = shadowOf(host.app).getNextStartedActivity()) != null) {
            // A null type matches implicit intents, which have no component, such as choosers and
            // market or web views.
            if (type == null ? intent.getComponent() == null
                    : intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The last overlay settings request (code 7890) since the previous call, or null. */
    private static ShadowActivity.IntentForResult overlayRequest(Activity activity) {
        ShadowActivity.IntentForResult next, found = null;
        // Drains the whole queue and keeps the last request with code 7890; other requests are
        // dropped.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            found = next.requestCode == 7890 ? next : found;
        }
        return found;
    }

    private void clearStarted() {
        // The empty loop bodies just take entries until each queue is empty.
        while (shadowOf(host.app).getNextStartedService() != null) { }
        while (shadowOf(host.app).getNextStartedActivity() != null) { }
    }

    private static Intent saved(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent();
    }

    private static View navigationButton(Toolbar toolbar) {
        // Returns the first ImageButton child, which is taken to be the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    private static String text(Activity activity, int id) {
        // Assumes the id belongs to a TextView; any other view fails with a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
