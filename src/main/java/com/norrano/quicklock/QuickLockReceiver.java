/*
 * Device-admin receiver that, on every broadcast it gets, reloads the saved settings and posts the
 * ongoing lock notification when the status-bar option is on. The notification matches the one
 * MainActivity builds: the same id, layout and click intent to QuickLockService, so posting it
 * again replaces it rather than adding another. Color index 1 turns the message black.
 */
package com.norrano.quicklock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

// extends DeviceAdminReceiver for system event handler
public class QuickLockReceiver extends DeviceAdminReceiver {
	private static final int QUICK_LOCK_ID = 1;
	/**
	 * Set in onReceive and read by addOrRemoveStatusBar.
	 */
	private Resources rs;
	private static final String ns = Context.NOTIFICATION_SERVICE;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConfigUtil.initial(context);
		// Settings are read fresh on each broadcast rather than relying on the static fields,
		// which hold defaults when the process has just started.
		ConfigUtil.restorePrefs();
		// Must be set before addOrRemoveStatusBar, which reads strings and colors from rs.
		rs = context.getResources();
		if (ConfigUtil.showInStatusBar) {
			addOrRemoveStatusBar(context, ConfigUtil.showInStatusBar);
		}
	}

	private void addOrRemoveStatusBar(Context context, boolean isChecked) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = rs.getString(R.string.LockNow);
		long when = System.currentTimeMillis();

		CharSequence contentTitle = rs.getString(R.string.NotifyTitle);
		CharSequence contentText = rs.getString(R.string.NotifyMsg);
		Intent notificationIntent = new Intent(context, QuickLockService.class);
		notificationIntent.putExtra(P.REMOTE_CALL, P.YES_REMOTE_CALL);
		// Request code 0, flags 0 and an equal intent make this return the same PendingIntent that
		// MainActivity uses.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, notificationIntent, 0);

		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);

		notification.flags = Notification.FLAG_ONGOING_EVENT;// Non-removable

		RemoteViews notifyView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		notifyView.setOnClickPendingIntent(R.id.image, pendingIntent);
		notification.contentView = notifyView;
		if (isChecked) {
			if (ConfigUtil.textColor == 1) {
				notifyView.setTextColor(R.id.msg, rs.getColor(R.color.black));
			}
			mNotificationManager.notify(QUICK_LOCK_ID, notification);
		} else {
			mNotificationManager.cancel(QUICK_LOCK_ID);
		}
	}
}
