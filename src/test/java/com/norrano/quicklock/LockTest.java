/*
 * Checks the two ways of locking: the lock service started directly and the one-tap launcher
 * activity, each with and without device-admin rights. Robolectric gives each test a fresh
 * application, so rights are absent unless Host.grantRights is called first.
 */
package com.norrano.quicklock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static Activity oneTap() {
		// Going through the launcher entry means this also fails if the manifest drops the
		// activity's launcher filter.
		return Host.launch(QuickLockActivity.class).get();
	}

	@Test
	public void lockServiceWithoutRightsOpensSettingsInNewTask() {
		Host.startService(QuickLockService.class, new Intent(app, QuickLockService.class));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// A service has no task of its own, so an activity it starts needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(Host.locked());
	}

	@Test
	public void oneTapLocksWithRightsAndFinishes() {
		Host.grantRights();
		Activity activity = oneTap();
		assertTrue(Host.locked());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oneTapWithoutRightsAsksForThemAndFinishes() {
		Activity activity = oneTap();
		Host.assertAskedForRights(activity, "QuickLock request admin permission failed...");
		assertFalse(Host.locked());
		// The one-tap activity finishes on both paths, so it never stays on screen.
		assertTrue(activity.isFinishing());
	}
}
