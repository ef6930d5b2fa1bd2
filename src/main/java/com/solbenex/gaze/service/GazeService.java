/*
 * Runs the camera overlay as a started service driven by text commands. onStartCommand passes the
 * EXTRA_TEXT of a matching intent to handleMessage, which parses "NAME:params" and dispatches.
 * START rebuilds the overlay from DataModel's active task list, posts the notification and, in the
 * free flavor, starts an ad thread; STOP tears all of this down and stops the service. The
 * overlay, save handler and save thread, and ad handler and ad thread fields are shared state: the
 * start paths set them and stopOverlay and stopAdvertisements clear them, so each stop is a no-op
 * when nothing is running.
 */
package com.solbenex.gaze.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.solbenex.gaze.camera.CamSize;
import com.solbenex.gaze.camera.CameraSourceType;
import com.solbenex.gaze.flavors.AppFlavor;
import com.solbenex.gaze.flavors.AppType;
import com.solbenex.gaze.notification.NotificationHandler;
import com.solbenex.gaze.saveframes.IFrameSaveHandler;
import com.solbenex.gaze.saveframes.SaveAsImage;
import com.solbenex.gaze.saveframes.SaveAsVideo;
import com.solbenex.gaze.saveframes.SaveFramesHandler;
import com.solbenex.gaze.service.ocv.CameraViewListener;
import com.solbenex.gaze.settings.CameraIndex;
import com.solbenex.gaze.settings.FlashSetting;
import com.solbenex.gaze.settings.HWAcceleration;
import com.solbenex.gaze.settings.LockedScreen;
import com.solbenex.gaze.settings.Resize;
import com.solbenex.gaze.settings.Rotate;
import com.solbenex.gaze.settings.ScreenOn;
import com.solbenex.gaze.settings.Transparency;
import com.solbenex.gaze.settings.saveframes.SaveAsImageSettings;
import com.solbenex.gaze.settings.saveframes.SaveAsVideoSettings;
import com.solbenex.gaze.settings.saveframes.SaveFramesSettings;
import com.solbenex.gaze.ui.advertisement.InterstitialAdHandler;
import com.solbenex.gaze.ui.datamodel.DataModel;

/**
 * Owns the camera overlay. Started with ACTION_SEND, type text/plain and EXTRA_TEXT "NAME:params"
 * (see LandingActivity.genIntent), where NAME is an Actions constant.
 */
public class GazeService extends Service {

    public static final String TAG = GazeService.class.getSimpleName();

    private CameraViewListener overlay = null;
    private SaveFramesHandler saveFramesHandler = null;
    private Thread saveThread = null;
    private NotificationHandler notificationHandler = null;
    private InterstitialAdHandler adHandler = null;
    private Thread adThread = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with another action or type are ignored without a log.
        if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())
                && "text/plain".equalsIgnoreCase(intent.getType())) {
            handleMessage(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        // If the process is killed, the system does not recreate the service until a new command
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopOverlay();
        stopAdvertisements();
        super.onDestroy();
    }

    /**
     * "ROTATE:90" gives ROTATE with the parameter "90"; unknown names are logged and ignored.
     */
    private void handleMessage(String message) {
        if (message == null) {
            return;
        }
        // With a limit of 2, "STOP" gives params "" and "ROTATE:90:x" gives params "90:x".
        String[] words = message.split(":", 2);
        String params = words.length > 1 ? words[1] : "";
        Actions action;
        try {
            // valueOf is case-sensitive, so "start" is unknown; an empty message gives the name ""
            // and is logged here too.
            action = Actions.valueOf(words[0]);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown action: " + words[0]);
            return;
        }

        switch (action) {
            case START:
                // Stopping first keeps a repeated START from leaving the old window and save
                // thread running.
                stopOverlay();
                startOverlay();
                if (notificationHandler == null) {
                    notificationHandler = new NotificationHandler(this);
                }
                notificationHandler.postNotification();
                // The adThread check keeps repeated STARTs to one ad thread; only
                // stopAdvertisements clears it.
                if (AppFlavor.getAppFlavor().equals(AppType.FREE) && adThread == null) {
                    adHandler = new InterstitialAdHandler(this, true);
                    adThread = new Thread(adHandler);
                    adThread.start();
                }
                break;
            case STOP:
                stopOverlay();
                if (notificationHandler != null) {
                    notificationHandler.cancelNotification();
                }
                stopAdvertisements();
                // stopSelf leads to onDestroy, whose stop calls then find the fields already null
                // and do nothing.
                stopSelf();
                break;
            case APPLY:
                // The overlay is built again from the active list as it is now.
                if (overlay != null) {
                    stopOverlay();
                    startOverlay();
                }
                break;
            case TRANSPARENCY:
                if (overlay != null) {
                    // params must be a decimal integer, e.g. "TRANSPARENCY:50"; without an overlay
                    // the value is dropped, not kept for the next START.
                    overlay.setScreenTransparency(Integer.parseInt(params));
                }
                break;
            case ROTATE:
                if (overlay != null) {
                    // Without an overlay the angle is dropped; a later START takes the angle from
                    // the Rotate task instead.
                    overlay.setRotateCameraFrames(Integer.parseInt(params));
                }
                break;
            default:
                // Reached for Actions constants that have no case above.
                Log.e(TAG, "Unhandled action: " + action);
                break;
        }
    }

    /**
     * Builds the overlay from the active task list and shows it.
     */
    private void startOverlay() {
        // The list is read afresh on every start, which is what lets APPLY pick up changed
        // settings.
        ImageTaskList active = DataModel.getInstance(this).getActiveTaskList();
        overlay = new CameraViewListener(this);

        CameraIndex cameraIndex = (CameraIndex) active.getTask(CameraIndex.TAG);
        if (cameraIndex != null) {
            // The stored index is used as an ordinal of CameraSourceType, e.g. 1 selects its
            // second constant.
            overlay.setCameraIndex(CameraSourceType.values()[cameraIndex.getCameraIndex()]);
        }
        Resize resize = (Resize) active.getTask(Resize.TAG);
        if (resize != null) {
            overlay.setCameraResolution(new CamSize(resize.getWidth(), resize.getHeight()));
        }
        Transparency transparency = (Transparency) active.getTask(Transparency.TAG);
        if (transparency != null) {
            overlay.setScreenTransparency(transparency.getTransparency());
        }
        FlashSetting flash = (FlashSetting) active.getTask(FlashSetting.TAG);
        if (flash != null) {
            overlay.enableFlash(flash.getFlashStatus());
        }
        Rotate rotate = (Rotate) active.getTask(Rotate.TAG);
        if (rotate != null) {
            overlay.setRotateCameraFrames(rotate.getAngle());
        }
        overlay.applyFilters(active.getOrderedTaskList());

        // Saving and the flags are set up before resumeView adds the window; addWindowFlags takes
        // effect only when the window is added.
        startSaving(active, resize);
        overlay.addWindowFlags(getWindowFlags(active));
        overlay.resumeView();
    }

    /**
     * Image settings win over video settings, as on the landing screen. Video frames get the size
     * of the active Resize (the camera's frame size).
     */
    private void startSaving(ImageTaskList active, Resize resize) {
        // The image settings are looked up first, so when both kinds are present the video
        // settings are ignored.
        SaveFramesSettings settings = (SaveFramesSettings) active.getTask(SaveAsImageSettings.TAG);
        IFrameSaveHandler saver = null;
        if (settings != null) {
            saver = new SaveAsImage(settings.getFramesPerUnitTime(), settings.getFrameRateUnit(),
                    ((SaveAsImageSettings) settings).getSaveImageType());
        } else {
            settings = (SaveFramesSettings) active.getTask(SaveAsVideoSettings.TAG);
            if (settings != null) {
                // Without a Resize task, the sizes of a default Resize are used.
                Resize size = resize != null ? resize : new Resize();
                saver = new SaveAsVideo(settings.getFramesPerUnitTime(), size.getWidth(), size.getHeight());
            }
        }
        if (saver != null) {
            saveFramesHandler = new SaveFramesHandler(saver);
            saveThread = new Thread(saveFramesHandler);
            saveThread.start();
            // settings is non-null here, because saver is only built from a found settings task.
            overlay.saveFrames(saveFramesHandler, settings.getSaveBeforeFilter());
        }
    }

    /**
     * LockedScreen, ScreenOn and HWAcceleration become window flags when they are on.
     */
    static int getWindowFlags(ImageTaskList active) {
        // Absent tasks add nothing; e.g. LockedScreen and ScreenOn both on give
        // FLAG_SHOW_WHEN_LOCKED | FLAG_KEEP_SCREEN_ON.
        int flags = 0;
        LockedScreen locked = (LockedScreen) active.getTask(LockedScreen.TAG);
        if (locked != null && locked.isShowOnLockedScreen()) {
            flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        ScreenOn screenOn = (ScreenOn) active.getTask(ScreenOn.TAG);
        if (screenOn != null && screenOn.isScreenOn()) {
            flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        HWAcceleration hw = (HWAcceleration) active.getTask(HWAcceleration.TAG);
        if (hw != null && hw.isHWAccelerationEnabled()) {
            flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        return flags;
    }

    /**
     * Takes the overlay down first, so no frame arrives after saving stops; the save thread is
     * woken, runs stopSaving (closing any open file) and is waited for.
     */
    private void stopOverlay() {
        if (overlay != null) {
            overlay.removeView();
            overlay = null;
        }
        if (saveThread != null) {
            saveFramesHandler.stopFrameHandler();
            saveThread.interrupt();
            try {
                // The caller blocks until the save thread ends. If the join is interrupted, the
                // fields below are still cleared.
                saveThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted while waiting for the save thread");
            }
            // Clearing both lets the next startOverlay build a fresh handler and thread.
            saveThread = null;
            saveFramesHandler = null;
        }
    }

    private void stopAdvertisements() {
        // Unlike the save thread, the ad thread is not joined; this returns right after the
        // interrupt.
        if (adThread != null) {
            adHandler.stopAdvertisements();
            adThread.interrupt();
            // Clearing adThread lets a later free-flavor START create a new ad thread.
            adThread = null;
            adHandler = null;
        }
    }
}
