/*
 * Runs a repeating background task for each home-screen widget instance of QuickLockWidget. On
 * every start request, onStart first interrupts every thread recorded in the static threadCache.
 * Then, for each current widget id, it either starts a cached thread that was never started or
 * spawns a new worker and records it under that id. Each worker calls the subclass's doService,
 * then sleeps getInterval() seconds, until an interrupt ends it. Subclasses supply both abstract
 * methods.
 */
package com.norrano.quicklock;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

/**
 * The absClass for All Service.(it can created a awaken interval service)
 */
public abstract class AbsScheduleService extends Service {

	/**
	 * Shared by all instances and keyed by widget id; put replaces the previous thread for an id.
	 */
	private static final Map<Integer, Thread> threadCache = new HashMap<Integer, Thread>();

	RemoteViews widgetViews;

	@Override
	public void onStart(final Intent intent, final int startId) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		ComponentName thisWidget = new ComponentName(this, QuickLockWidget.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		Log.d(P.TAG, "appWidgetIds.length=" + appWidgetIds.length);
		for (Thread thread : threadCache.values()) {
			try {
				thread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (final int iAppWidgetId : appWidgetIds) {
			Log.d(P.TAG, "Updating....iAppWidgetId=" + iAppWidgetId);
			Thread cachedThread = threadCache.get(iAppWidgetId);
			if (cachedThread != null && cachedThread.getState() == Thread.State.NEW) {
				cachedThread.start();
			} else {
				Thread oThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives the worker its own Looper so doService may use code that needs
						// one.
						Looper.prepare();
						try {
							while (true) {// Thread experiment...
								doService(intent, startId);
								Thread.sleep(getInterval() * 1000);
							}
						} catch (InterruptedException iex) {
							iex.printStackTrace();
						}
					}
				});
				oThread.start();
				threadCache.put(iAppWidgetId, oThread);
			}
			Log.d(P.TAG, "threadCache size:" + threadCache.size());
		}
	}

	public RemoteViews getWidgetViews(String pkgName, int id) {
		if (widgetViews == null) {
			widgetViews = new RemoteViews(pkgName, id);
		}
		return widgetViews;
	}

	/**
	 * Called repeatedly by the worker thread, every getInterval() seconds.
	 */
	public abstract void doService(Intent intent, int startId);

	public abstract int getInterval();

}
