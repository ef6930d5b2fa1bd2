package com.solbenex.gaze.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.solbenex.gaze.R;
import com.solbenex.gaze.service.Actions;
import com.solbenex.gaze.ui.LandingActivity;

/**
 * Provides the means to manage application specific notification.
 *
 * Not all implementation details of android Notification class have been used as some are
 * not available on older devices.
 *
 * This class will be very useful to keep the rendering Activity in the background.
 *
 *
 */
public class NotificationHandler {

    // Constant(s)
    public static final String TAG = NotificationHandler.class.getSimpleName();

    /**
     * One fixed id, so each post replaces the previous notification and cancel removes the same
     * one.
     */
    public static final int NOTIFICATION_ID = 1;

    // Attribute(s)
    Context parent = null;

    /**
     * Default constructor for the {@link NotificationHandler} class.
     *
     * @param context Notification handler calling object should pass its own context to ensure
     *                that the notification is posted to the correct location.
     */
    public NotificationHandler(Context context) {
        this.parent = context;
    }

    /**
     * Method that handles publishing the notification to the status bar.
     *
     * This method should also be called when resuming an activity so that the intent could be
     * updated.
     *
     */
    public void postNotification() {
        // Cancel any previous notifications
        cancelNotification();

        // Create the notification and POST it.
        Notification notification = genNotification();

        // Below Lollipop genNotification returns null. The old notification is still cancelled,
        // but nothing new is posted.
        if(notification != null) {
            ((NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Factory method that generates the {@link Notification} object.
     *
     * @return Base notification object that could be modified and used for display.
     */
    public Notification genNotification() {
        Notification notification = null;

        // Notification.Builder actions are used only on API 21 and above. Older devices get no
        // notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Notification.Builder builder;
            Log.d(TAG, "Posting new notification");

            // Create a pending intent to Toggle the Camera process.
            Intent intent   = genIntent(Actions.START);
            // Create pending intent
            PendingIntent pendingStart = PendingIntent.getActivity(parent, (int) System
                    .currentTimeMillis(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);

            // Wait thread a bit so the next request code differs
            try {
                // The three intents differ only in extras, which are not part of PendingIntent
                // identity. Waiting 1 ms gives each a different request code from
                // currentTimeMillis, so START, STOP and APPLY stay separate instead of sharing one
                // set of extras.
                Thread.sleep(1);
            } catch(InterruptedException e) {
                Log.d(TAG, "Sleep interrupted");
            }

            // Create the intent for STOP
            intent = genIntent(Actions.STOP);
            PendingIntent pendingStop = PendingIntent.getActivity(parent, (int) System
                    .currentTimeMillis(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);

            // Wait thread a bit so the next request code differs
            try {
                // Same reason as above: keeps the STOP and APPLY request codes apart.
                Thread.sleep(1);
            } catch(InterruptedException e) {
                Log.d(TAG, "Sleep interrupted");
            }

            // Create the intent for APPLY to the image
            intent = genIntent(Actions.APPLY);
            PendingIntent pendingApply = PendingIntent.getActivity(parent, (int) System
                    .currentTimeMillis(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);

            // Ongoing and not auto-cancelled, so it stays until cancelNotification is called.
            // Tapping the body sends APPLY, and the two buttons send START and STOP.
            builder = new Notification.Builder(parent)
                    .setContentTitle(parent.getResources().getString(R.string.app_name))
                    .setContentText(parent.getResources().getString(R.string.notification_detail))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentIntent(pendingApply)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .addAction(R.drawable.notification_start, parent.getResources().getString(R
                            .string.start_button_start), pendingStart)
                    .addAction(R.drawable.notification_stop, parent.getResources().getString(R
                            .string.start_button_stop), pendingStop);

            notification = builder.build();
        } else {
            Log.e(TAG, "Notification not supported");
        }

        return notification;
    }

    /**
     * Method to cancel the currently posted notification.
     *
     */
    public void cancelNotification() {
        // Below JELLY_BEAN this does nothing, so any notification already shown stays.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            Log.d(TAG, "notification canceled");
            ((NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Because the action affects the pending intent all we can do here is generate the intent
     * and return it.
     *
     * @param action Camera pending action.
     * @return Intent for launching parent activity.
     */
    private Intent genIntent(Actions action) {
        Intent returnIntent;

        returnIntent = new Intent(parent, LandingActivity.class);
        // SINGLE_TOP delivers the intent to an existing top LandingActivity instead of stacking a
        // new one. NEW_TASK is needed because a notification is not started from an activity.
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_SINGLE_TOP);

        // A null action gives a plain launch intent with no extras.
        if(action != null) {
            returnIntent.setAction(Intent.ACTION_SEND);
            // The receiver must compare this text with Actions.toString(), not with the constant
            // itself.
            returnIntent.putExtra(Intent.EXTRA_TEXT, action.toString());
            returnIntent.setType("text/plain");
        }

        return returnIntent;
    }
}
