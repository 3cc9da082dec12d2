package com.norrano.quicklock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

	/** Starts a service from an intent, as Android does: only a service that the manifest declares. */
	static <T extends Service> T startService(Class<T> service, Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(service.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
	}

	private boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	private Activity oneTap() {
		return MainActivityTest.launch(QuickLockActivity.class).get();
	}

	@Test
	public void lockServiceWithoutRightsOpensSettingsInNewTask() {
		startService(QuickLockService.class, new Intent(app, QuickLockService.class));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(locked());
	}

	@Test
	public void oneTapLocksWithRightsAndFinishes() {
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, QuickLockReceiver.class));
		Activity activity = oneTap();
		assertTrue(locked());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oneTapWithoutRightsAsksForThemAndFinishes() {
		Activity activity = oneTap();
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());
		assertEquals(new ComponentName(app, QuickLockReceiver.class), asked.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertFalse(locked());
		assertTrue(activity.isFinishing());
	}
}
