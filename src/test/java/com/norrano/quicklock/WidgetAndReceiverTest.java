/*
 * Covers the device-admin receiver, the home-screen widget and the repeating base service.
 * Broadcasts go to explicit components and the main looper is idled so receivers have run before
 * anything is checked. Widget ids are bound in the shadow AppWidgetManager so the app sees them as
 * placed widgets. The base-service test runs real background threads and polls with a time limit,
 * so it waits on shared counters instead of the looper.
 */
package com.norrano.quicklock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName widget = new ComponentName(app, QuickLockWidget.class);

	private void deviceAdminEnabled() {
		// Setting the component makes this an explicit broadcast that reaches QuickLockReceiver
		// directly.
		Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(new ComponentName(app, QuickLockReceiver.class));
		app.sendBroadcast(enabled);
		// Broadcast receivers run on the main looper, so they have run once it is idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adminReceiverPostsNotificationOnlyWithStatusBarPref() {
		// The same broadcast is sent before and after the pref is set, which shows the receiver
		// reads the pref each time it runs.
		deviceAdminEnabled();
		assertNull(Host.posted());
		app.getSharedPreferences(ConfigUtil.PREF_STORE_NAME, 0).edit().putBoolean(ConfigUtil.KEY_showInStatusBar, true).commit();
		deviceAdminEnabled();
		assertNotNull(Host.posted());
	}

	@Test
	public void widgetUpdateGivesEveryWidgetItsLayoutAndATapLocks() {
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, widget);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
		shadowOf(Looper.getMainLooper()).idle();
		// The update only records a start of the inner service; starting it through Host also
		// checks that the manifest declares it.
		Intent inner = shadowOf(app).getNextStartedService();
		QuickLockWidget.QuickLockInnerService service = Host.startService(QuickLockWidget.QuickLockInnerService.class, inner);
		assertEquals(R.layout.widget_initial_layout, service.widgetViews.getLayoutId());
		service.widgetViews.apply(app, new FrameLayout(app)).findViewById(R.id.widget_root).performClick();
		// Rights are granted after the tap but before the lock service runs, so locking depends on
		// rights at run time, not at tap time.
		Host.grantRights();
		Host.startService(QuickLockService.class, shadowOf(app).getNextStartedService());
		assertTrue(Host.locked());
	}

	/** Nothing in the app extends AbsScheduleService, so this subclass is its caller. */
	public static class CountingService extends AbsScheduleService {
		/**
		 * Holds each distinct thread that ran doService; workers add while the test thread reads,
		 * hence a copy-on-write list, and static so counts span every instance.
		 */
		static final CopyOnWriteArrayList<Thread> workers = new CopyOnWriteArrayList<Thread>();
		/**
		 * Counts every doService call across all workers and starts.
		 */
		static final AtomicInteger runs = new AtomicInteger();

		@Override
		public void doService(Intent intent, int startId) {
			workers.addIfAbsent(Thread.currentThread());
			runs.incrementAndGet();
		}

		@Override
		public int getInterval() {
			// The base class repeats doService at this interval; the test needs three runs within
			// waitFor's limit.
			return 1;
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	private static void waitFor(int runs, int workers) throws InterruptedException {
		// Polls every 100 ms, at most 50 times (about 5 seconds), and returns quietly on timeout;
		// the asserts after each call do the failing. For example, waitFor(0, 4) waits only for a
		// fourth worker.
		for (int i = 0; i < 50 && (CountingService.runs.get() < runs || CountingService.workers.size() < workers); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void scheduleServiceRepeatsWorkOnAWorkerPerWidgetUntilStartedAgain() throws InterruptedException {
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(3, widget);
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(4, widget);
		Robolectric.buildService(CountingService.class).create().startCommand(0, 1);
		// Two bound widget ids should give two workers, one each.
		waitFor(3, 2);
		assertTrue(CountingService.runs.get() >= 3);
		assertEquals(2, CountingService.workers.size());

		// A second start, startId 2, must start new workers and end the first two.
		Robolectric.buildService(CountingService.class).create().startCommand(0, 2);
		waitFor(0, 4);
		// The first two list entries are the workers from the first start; each gets up to 2
		// seconds to end and must then be dead.
		for (Thread old : CountingService.workers.subList(0, 2)) {
			old.join(2000);
			assertFalse(old.isAlive());
		}
		assertEquals(4, CountingService.workers.size());
		// The two newer workers are still running, so they are interrupted at the end rather than
		// left running past the test.
		CountingService.workers.get(2).interrupt();
		CountingService.workers.get(3).interrupt();
	}
}
