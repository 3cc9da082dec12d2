/*
 * Launches the settings screen from its launcher entry and checks what it leaves on the device:
 * admin requests, the status-bar notification with id 1, saved preferences, a start of the lock
 * service and the ad banner text. When a test checks what the screen restores, preferences and
 * rights are seeded before launch so that onCreate reads them. The started activity and service
 * intents are only recorded, so tests consume them in order and start the lock service themselves
 * where locking must be shown.
 */
package com.norrano.quicklock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void resetAds() {
		// AdSenseUtil.isTest is static and outlives the test instance, so it is reset after every
		// test to keep a true value from reaching later tests.
		AdSenseUtil.isTest = false;
	}

	private static ActivityController<MainActivity> launch() {
		return Host.launch(MainActivity.class);
	}

	private static Button openButton(MainActivity activity) {
		return activity.findViewById(R.id.openDevManager);
	}

	private static void assertPermitted(MainActivity activity) {
		// A disabled button that reads Permitted is how the screen shows that rights are held.
		assertFalse(openButton(activity).isEnabled());
		assertEquals(activity.getString(R.string.Permitted), openButton(activity).getText().toString());
	}

	@Test
	public void launcherHasLockAndSettingsEntries() {
		List<ResolveInfo> entries = Host.launcherEntries();
		// Exactly two entries are expected; any entry other than the lock activity must be
		// MainActivity, so a third or a wrong one fails.
		assertEquals(2, entries.size());
		for (ResolveInfo entry : entries) {
			String label = entry.loadLabel(app.getPackageManager()).toString();
			if (entry.activityInfo.name.equals(QuickLockActivity.class.getName())) {
				assertEquals(app.getString(R.string.app_name_lock), label);
			} else {
				assertEquals(MainActivity.class.getName(), entry.activityInfo.name);
				assertEquals(app.getString(R.string.app_name_config), label);
			}
		}
	}

	@Test
	public void settingsScreenWithoutRightsAsksForThemAndShowsControls() {
		MainActivity activity = launch().get();
		Host.assertAskedForRights(activity, app.getString(R.string.PermissionReqFailed));
		assertTrue(openButton(activity).isEnabled());
		for (int id : new int[] { R.id.CheckBox01, R.id.spinner_txt_color, R.id.lockNow, R.id.openDevManager, R.id.removeDevManager }) {
			// A positive height shows the control was laid out with room, which a GONE view never
			// gets.
			assertTrue(activity.findViewById(id).getHeight() > 0);
		}
		assertNull(Host.posted());
	}

	@Test
	public void settingsScreenRestoresPrefsAndPostsNotificationAgain() {
		// commit() writes at once, before launch, so onCreate sees the checkbox set and colour
		// position 1.
		app.getSharedPreferences(ConfigUtil.PREF_STORE_NAME, 0).edit().putBoolean(ConfigUtil.KEY_showInStatusBar, true)
				.putInt(ConfigUtil.KEY_textColor, 1).commit();
		Host.grantRights();
		MainActivity activity = launch().get();
		assertTrue(((CheckBox) activity.findViewById(R.id.CheckBox01)).isChecked());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_txt_color)).getSelectedItemPosition());
		assertNotNull(Host.posted());
		assertPermitted(activity);
		// With rights already held, the screen must not start the admin request.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void adBannerLoadsWithTestingMarkOnlyWhenIsTest() {
		// The AdView stub shows "Test ad" or "Ad" from the request's testing mark, so the text
		// shows which value the activity passed. Each launch builds a new activity, so the second
		// one reads the changed flag.
		assertEquals("Ad", ((AdView) launch().get().findViewById(R.id.adViewinconfig)).getText().toString());
		AdSenseUtil.isTest = true;
		assertEquals("Test ad", ((AdView) launch().get().findViewById(R.id.adViewinconfig)).getText().toString());
	}

	@Test
	public void openButtonAsksForRightsOrReportsThemHeld() {
		MainActivity activity = launch().get();
		// Discards the request made on create, so the next read sees only the one made by the
		// click.
		shadowOf(activity).getNextStartedActivity();
		openButton(activity).performClick();
		// The click uses a different explanation string from the on-create request, which tells
		// the two paths apart.
		Host.assertAskedForRights(activity, app.getString(R.string.RequestPermissionFailed));
		assertTrue(openButton(activity).isEnabled());

		Host.grantRights();
		openButton(activity).performClick();
		assertEquals(app.getString(R.string.PermittedMsg), ShadowToast.getTextOfLatestToast());
		assertPermitted(activity);
	}

	@Test
	public void comingBackAfterGrantingDisablesOpenButton() {
		ActivityController<MainActivity> controller = launch();
		Host.grantRights();
		// Pause and resume run onResume again, which must re-check the admin state and update the
		// button.
		controller.pause().resume();
		assertPermitted(controller.get());
	}

	@Test
	public void removeButtonDropsRightsAndEnablesOpenButton() {
		Host.grantRights();
		MainActivity activity = launch().get();
		activity.findViewById(R.id.removeDevManager).performClick();
		// The click must remove the active admin, not just change the button.
		assertFalse(Host.devicePolicy().isAdminActive(new ComponentName(app, QuickLockReceiver.class)));
		assertTrue(openButton(activity).isEnabled());
		assertEquals(app.getString(R.string.open), openButton(activity).getText().toString());
	}

	@Test
	public void lockNowButtonStartsLockServiceAndLocks() {
		Host.grantRights();
		MainActivity activity = launch().get();
		activity.findViewById(R.id.lockNow).performClick();
		// The screen finishes and only records the service start, so the test starts that service
		// itself to show it locks.
		assertTrue(activity.isFinishing());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(P.YES_REMOTE_CALL, started.getStringExtra(P.REMOTE_CALL));
		Host.startService(QuickLockService.class, started);
		assertTrue(Host.locked());
	}

	@Test
	public void statusBarCheckboxPostsAndCancelsNotification() {
		MainActivity activity = launch().get();
		SharedPreferences prefs = app.getSharedPreferences(ConfigUtil.PREF_STORE_NAME, 0);
		CheckBox box = activity.findViewById(R.id.CheckBox01);
		box.performClick();
		Notification notification = Host.posted();
		// FLAG_ONGOING_EVENT keeps the notification from being cleared by the user.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
		assertTrue(prefs.getBoolean(ConfigUtil.KEY_showInStatusBar, false));
		// apply() inflates the RemoteViews into real views, so clicking the image fires its
		// pending intent, which Robolectric records as a service start.
		notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.image).performClick();
		Intent tapped = shadowOf(app).getNextStartedService();
		// Both the notification's own tap and the image tap must reach the lock service with the
		// remote-call extra.
		for (Intent opens : new Intent[] { shadowOf(notification.contentIntent).getSavedIntent(), tapped }) {
			assertEquals(QuickLockService.class.getName(), opens.getComponent().getClassName());
			assertEquals(P.YES_REMOTE_CALL, opens.getStringExtra(P.REMOTE_CALL));
		}

		box.performClick();
		assertNull(Host.posted());
		assertFalse(prefs.getBoolean(ConfigUtil.KEY_showInStatusBar, true));
	}

	@Test
	public void textColourPositionOneMakesNotificationTextBlack() {
		MainActivity activity = launch().get();
		activity.findViewById(R.id.CheckBox01).performClick();
		FrameLayout parent = new FrameLayout(app);
		TextView msg = Host.posted().contentView.apply(app, parent).findViewById(R.id.msg);
		// With no saved colour, position 0, the notification text is red.
		assertEquals(app.getColor(R.color.red), msg.getCurrentTextColor());

		Spinner spinner = activity.findViewById(R.id.spinner_txt_color);
		spinner.setSelection(1);
		// The spinner's selection listener is posted to the main looper, so idling runs it and the
		// pref is saved and the notification re-posted before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, app.getSharedPreferences(ConfigUtil.PREF_STORE_NAME, 0).getInt(ConfigUtil.KEY_textColor, 0));
		msg = Host.posted().contentView.apply(app, parent).findViewById(R.id.msg);
		assertEquals(app.getColor(R.color.black), msg.getCurrentTextColor());

		// Drop-down rows have black text on R.color.txt, whatever colour is chosen.
		TextView row = (TextView) spinner.getAdapter().getDropDownView(0, null, spinner);
		assertEquals(Color.BLACK, row.getCurrentTextColor());
		assertEquals(app.getColor(R.color.txt), ((ColorDrawable) row.getBackground()).getColor());
	}
}
