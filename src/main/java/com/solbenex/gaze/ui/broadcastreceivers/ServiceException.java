/*
 * Turns a "ServiceException" broadcast into a modal alert on the landing activity, titled and
 * worded from the intent's extras. Pressing OK closes the alert and asks that activity to stop the
 * gaze service.
 */
package com.solbenex.gaze.ui.broadcastreceivers;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.solbenex.gaze.ui.LandingActivity;

public class ServiceException extends BroadcastReceiver
{
    public static final String TAG = ServiceException.class.getSimpleName();

    public static final String SERVICE_EXCEPTION_BROADCAST = "ServiceException";
    public static final String SERVICE_EXCEPTION_MSG_KEY   = "ExceptionMsg";
    public static final String SERVICE_EXCEPTION_TITLE     = "ExceptionTitle";

    private LandingActivity parentContext = null;

    public ServiceException(LandingActivity context)
    {
        parentContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only intents with the matching action produce an alert; any other action received by
        // this receiver is ignored.
        if (intent.getAction().equals(SERVICE_EXCEPTION_BROADCAST))
        {
            showServiceExceptionAlert(intent.getStringExtra(SERVICE_EXCEPTION_TITLE), intent.getStringExtra(SERVICE_EXCEPTION_MSG_KEY));
        }
    }

    private void showServiceExceptionAlert(String title, String message)
    {
        Log.e(TAG, "Exception intent received");
        // The dialog is built on the activity held since construction, not on the context passed
        // to onReceive.
        AlertDialog ad = new AlertDialog.Builder(parentContext).create();
        // Not cancelable, so back or an outside touch cannot close it; the OK button is the only
        // way out, which ensures stopGazeService always runs before the alert disappears.
        ad.setCancelable(false);
        ad.setMessage(message);
        ad.setTitle(title);
        ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                parentContext.stopGazeService();
            }
        });

        ad.show();
    }
}
