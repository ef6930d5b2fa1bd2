package com.solbenex.gaze.exception;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Default application Crash handling class.
 *
 * This will ensure that the notification is removed should any uncaught exceptions occur to the
 * very last instant.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // Attribute(s)
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private NotificationManager notificationManager = null;

    /**
     * Constructor for the {@link CrashHandler} class.
     *
     * @param context The context of the application.
     */
    public CrashHandler(Context context) {
        // Reads the default handler at construction time, so build this before installing it as
        // the default. Otherwise it would capture itself and call itself again.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(notificationManager != null) {
            // Removes every notification this app has posted, not only the ongoing one, before the
            // crash is passed on.
            notificationManager.cancelAll();
        }

        // The crash still goes to the previous handler, so the platform's normal crash behaviour
        // is kept.
        defaultHandler.uncaughtException(thread, ex);
    }
}
