package com.solbenex.gaze.ui.advertisement;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solbenex.gaze.service.GazeService;
import com.solbenex.gaze.ui.InterstitialAdActivity;

import java.util.List;

/**
 * Periodically starts the interstitial ad activity
 *
 */
public class InterstitialAdHandler implements Runnable {

    /** Log cat tag for this class */
    public static final String TAG = InterstitialAdHandler.class.getSimpleName();

    /** Number of milliseconds to wait between interstitial ads */
    public static final long AD_LOAD_INTERVAL = 180000L;

    /** Asks the {@link InterstitialAdHandler} to stop any operations asap and get ready to be destroyed */
    private volatile boolean stopAd = false;

    /** The context that called this interstitial ad handler */
    private Context parent = null;

    /** Determines if the interstitial ad activity was started by the GazeService */
    private boolean startedByService = false;

    /**
     * Constructor of this class
     *
     * @param context The context in which the interstitial ad was called
     * @param serviceStarted True indicates that the interstitial ad screen was started from the GazeService, false otherwise
     */
    public InterstitialAdHandler(Context context, boolean serviceStarted) {
        this.parent = context;
        this.startedByService = serviceStarted;
    }

    /**
     * Informs this object to stop the advertisements asap and get ready to be destroyed
     */
    public void stopAdvertisements() {
        this.stopAd = true;
    }

    /**
     * Main thread of this class
     */
    @Override
    public void run() {

        // The loop sleeps before each check, so the first ad comes only after one full interval.
        // stopAd is read only between sleeps, so a stop request can take up to 3 minutes to take
        // effect unless the thread is interrupted.
        try{
            while(!stopAd) {
                Thread.sleep(AD_LOAD_INTERVAL);

                // If the service is not running, a service-started handler stops, while an
                // activity-started one shows the ad in the current task. If the service is
                // running, only a service-started handler shows the ad, in a new task; otherwise
                // the loop just waits.
                if(!isGazeServiceRunning()) {
                    if(startedByService) {
                        stopAd = true;
                    }
                    else {
                        startAdActivity(false);
                    }
                }
                else {
                    if(startedByService) {
                        startAdActivity(true);
                    }
                }
            }

        }
        catch(InterruptedException ie) {
            Log.e(TAG, "Advertisement thread interrupted [" + ie + "]");
            // An interrupt ends the loop for good; the handler does not resume.
            stopAd = true;
        }

    }

    /**
     * Checks if the GazeService is running
     *
     * @return True if the service is running, false otherwise
     */
    private boolean isGazeServiceRunning() {
        boolean service_running = false;

        ActivityManager activity_manager = (ActivityManager)parent.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is by fully qualified class
        // name and ignores case.
        List<ActivityManager.RunningServiceInfo> list_services = activity_manager.getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo service : list_services) {
            if(service.service.getClassName().equalsIgnoreCase(GazeService.class.getName())) {
                service_running = true;
                break;
            }
        }

        return service_running;
    }

    /**
     * Starts the interstitial ad activity
     *
     * @param newTaskFlag True if the ad is to be loaded as part of a new task, false otherwise
     */
    private void startAdActivity(boolean newTaskFlag) {
        Intent interstitialAd = new Intent(parent, InterstitialAdActivity.class);
        if(newTaskFlag) {
            // Starting an activity from a non-activity context such as a service requires
            // FLAG_ACTIVITY_NEW_TASK.
            interstitialAd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        parent.startActivity(interstitialAd);
    }
}
