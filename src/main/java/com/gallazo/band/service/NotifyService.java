/*
 * Receives each posted status-bar notification and rebroadcasts it inside this app as an
 * ACTION_NOTIFICATION_POSTED intent. The intent carries only the posting app's package name, and
 * removals are ignored.
 */
package com.gallazo.band.service;

import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotifyService extends NotificationListenerService {
	private static final String TAG = "NotifyService";

	public static final String ACTION_NOTIFICATION_POSTED =
            "com.gallazo.band.action.NOTIFICATION_POSTED";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        sendBroadcast(sbn);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	private void sendBroadcast(StatusBarNotification sbn) {
        // The id and ticker text are only logged. The package name is the sole extra, under
        // "package_name".
        Log.i(TAG, "onNotificationPosted, ID: " + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t" + sbn.getPackageName());
	    String pkgName = sbn.getPackageName();
        Intent intent = new Intent();
        // Setting the package to this app's own name limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.setAction(ACTION_NOTIFICATION_POSTED);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", pkgName);
        intent.putExtras(bundle);
        sendBroadcast(intent);
	}
}
