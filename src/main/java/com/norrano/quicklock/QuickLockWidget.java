/*
 * Home-screen widget whose whole surface starts QuickLockService when tapped. onUpdate starts
 * QuickLockInnerService, which inflates the widget layout once, attaches the click PendingIntent
 * to widget_root and pushes the views to every instance of this provider. onReceive passes each
 * broadcast to the base class, which calls onUpdate for update broadcasts, and then requests that
 * the inner service stop.
 */
package com.norrano.quicklock;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

public class QuickLockWidget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Log.d(P.TAG, "Inside QuickLockWidget onReceive.....");
		context.stopService(new Intent(context, QuickLockInnerService.class));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(P.TAG, "Inside QuickLockWidget onUpdate.....");
		Intent intent = new Intent(context, QuickLockInnerService.class);
		context.startService(intent);
	}

	public static class QuickLockInnerService extends Service {

		/**
		 * Created once per service instance by getWidgetViews and reused on later starts.
		 */
		public RemoteViews widgetViews;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onStart(Intent intent, int startId) {
			Log.d(P.TAG, "Widget inner service start...");
			updateWidgetViews();
		}

		private RemoteViews getWidgetViews() {
			if (widgetViews == null) {
				widgetViews = new RemoteViews(QuickLockInnerService.this.getPackageName(),
						R.layout.widget_initial_layout);
			}
			return widgetViews;
		}

		private void updateWidgetViews() {
			widgetViews = getWidgetViews();
			AppWidgetManager manager = AppWidgetManager.getInstance(QuickLockInnerService.this);
			Intent lockService = new Intent(QuickLockInnerService.this, QuickLockService.class);
			// PendingIntent matching ignores extras, so this equals the notification's
			// PendingIntent from MainActivity and QuickLockReceiver; with flags 0, whichever was
			// created first keeps its extras.
			PendingIntent pendingIntent = PendingIntent.getService(QuickLockInnerService.this, 0, lockService, 0);
			widgetViews.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
			ComponentName thisWidget = new ComponentName(QuickLockInnerService.this, QuickLockWidget.class);
			manager.updateAppWidget(thisWidget, widgetViews);
		}

	}

}
