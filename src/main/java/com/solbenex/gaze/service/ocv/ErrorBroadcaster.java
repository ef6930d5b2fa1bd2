/*
 * Sends an error title and message as a LocalBroadcastManager intent with action
 * "ServiceException", in extras "ExceptionTitle" and "ExceptionMsg", to receivers in the same
 * process.
 */
package com.solbenex.gaze.service.ocv;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ErrorBroadcaster {

	public static void sendBroadcastMessage(Context context, String tag, String msg) {
		Intent intent = new Intent("ServiceException");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("ExceptionTitle", tag);
		intent.putExtra("ExceptionMsg", msg);

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
}
