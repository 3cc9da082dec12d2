/*
 * Drives the app's components through Robolectric the way the system would, and reads back what
 * they leave on the device. Activities are reached only through a launcher entry, and services
 * only when the package manager resolves the intent to them, so a missing manifest declaration
 * fails the test instead of being bypassed. All helpers are static and share the one Robolectric
 * application, so state set here, such as an active admin, lasts for the rest of the test. Device
 * state is read as keyguard lock, admin status and the notification with id 1.
 */
package com.norrano.quicklock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Reaches the app's components as Android does, and reads what they leave on the device. */
final class Host {
	private Host() {
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static List<ResolveInfo> launcherEntries() {
		// The query returns one ResolveInfo for each activity of this package whose manifest
		// filter has both MAIN and LAUNCHER.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		return app().getPackageManager().queryIntentActivities(launcher, 0);
	}

	/** Starts an activity from its launcher entry, as the launcher does. */
	static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
		for (ResolveInfo entry : launcherEntries()) {
			// Entries are matched by class name, so an activity without a launcher filter is never
			// built here; the loop falls through to the AssertionError instead.
			if (entry.activityInfo.name.equals(activity.getName())) {
				Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName(app(), entry.activityInfo.name);
				// setup() runs the full create-start-resume-visible sequence, so the activity's
				// onCreate and onResume work is already done when the controller is returned.
				return Robolectric.buildActivity(activity, start).setup();
			}
		}
		throw new AssertionError("no launcher entry for " + activity.getName());
	}

	/** Starts a service from an intent, as Android does: only a service that the manifest declares. */
	static <T extends Service> T startService(Class<T> service, Intent intent) {
		// If no service matches, resolveService gives null and the test fails on the field access;
		// if a different service matches, assertEquals fails.
		assertEquals(service.getName(), app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
		// startCommand(0, 1) passes flags 0 and startId 1, and get() returns the instance after
		// onStartCommand has run.
		return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
	}

	static DevicePolicyManager devicePolicy() {
		return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	static void grantRights() {
		// After this, isAdminActive reports true for the QuickLockReceiver component, which the
		// app needs before it can lock.
		shadowOf(devicePolicy()).setActiveAdmin(new ComponentName(app(), QuickLockReceiver.class));
	}

	static boolean locked() {
		return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/** The status-bar notification, id 1, or null. */
	static Notification posted() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	static void assertAskedForRights(Activity activity, String explanation) {
		// getNextStartedActivity consumes the recorded intent, so a later call sees the next one;
		// if nothing was started it is null and the next line fails.
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
		assertEquals(new ComponentName(activity, QuickLockReceiver.class),
				asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(explanation, asked.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
	}
}
