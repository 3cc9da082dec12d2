/*
 * Settings screen that asks for device-admin rights, offers lock-now and remove-admin buttons, and
 * lets the user toggle an ongoing lock notification and pick its text color. onCreate loads
 * preferences through ConfigUtil, findViews restores the checkbox and spinner from them, and
 * setListener then wires each control. The checkbox and spinner handlers write each change back
 * and rebuild the notification through addOrRemoveStatusBar. The admin button's label follows
 * isAdminActive, which is rechecked in onCreate, onResume and openDevManager.
 */
package com.norrano.quicklock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * MainActivity for Config Params
 * 
 */
public class MainActivity extends Activity {
	private Button openDevMgrBtn;
	private Button lockNowBtn;
	private Button removeDevMgrBtn;
	private CheckBox isAddToStatusBar;
	private Spinner spinnerTxtColor;

	private Resources rs;

	/**
	 * Request code for the system add-admin screen started by onCreate and openDevManager.
	 */
	private int REQUEST_ENABLE = 1;
	/**
	 * Notification id; QuickLockReceiver uses the same value, so either side replaces or cancels
	 * the same notification.
	 */
	private static final int QUICK_LOCK_ID = 1;
	private static final String SERVICE_DEVICE_POLICY = "device_policy";
	private static final String ns = Context.NOTIFICATION_SERVICE;

	/**
	 * Rechecks admin status on every return to the screen, which is how a grant made on the system
	 * admin screen reaches the button label.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DevicePolicyManager localDevicePolicyManager = (DevicePolicyManager) getSystemService(SERVICE_DEVICE_POLICY);
		ComponentName localComponentName = new ComponentName(this, QuickLockReceiver.class);
		if ((localDevicePolicyManager != null) && (localDevicePolicyManager.isAdminActive(localComponentName))) {
			disableOpenDevMgrBtn();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Preferences must be loaded before findViews, which reads showInStatusBar and textColor
		// to set the checkbox and spinner.
		ConfigUtil.initial(this.getApplicationContext());
		ConfigUtil.restorePrefs();
		rs = getResources();
		findViews();
		DevicePolicyManager localDevicePolicyManager = (DevicePolicyManager) getSystemService(SERVICE_DEVICE_POLICY);
		ComponentName localComponentName = new ComponentName(this, QuickLockReceiver.class);
		// Without admin rights, the system add-admin screen opens at once, carrying an explanation
		// string.
		if ((localDevicePolicyManager != null) && (localDevicePolicyManager.isAdminActive(localComponentName))) {
			disableOpenDevMgrBtn();
		} else {
			Intent localIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			localIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, localComponentName);
			localIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, rs.getString(R.string.PermissionReqFailed));
			startActivityForResult(localIntent, REQUEST_ENABLE);
		}
		AdSenseUtil.addAdSense(this, R.id.adViewinconfig);
		// Runs after findViews, because it uses the views found there. Listeners are attached
		// after the checkbox is restored, so restoring it does not write the prefs again.
		setListener();
	}

	private void disableOpenDevMgrBtn() {
		openDevMgrBtn.setEnabled(false);
		openDevMgrBtn.setText(rs.getString(R.string.Permitted));
	}

	private void enableOpenDevMgrBtn() {
		openDevMgrBtn.setEnabled(true);
		openDevMgrBtn.setText(rs.getString(R.string.open));
	}

	private void findViews() {
		openDevMgrBtn = (Button) findViewById(R.id.openDevManager);
		lockNowBtn = (Button) findViewById(R.id.lockNow);
		isAddToStatusBar = (CheckBox) findViewById(R.id.CheckBox01);
		removeDevMgrBtn = (Button) findViewById(R.id.removeDevManager);

		Log.d(P.TAG, "Is show in status bar? " + ConfigUtil.showInStatusBar);
		isAddToStatusBar.setChecked(ConfigUtil.showInStatusBar);

		// Reposts the notification on launch when the saved option is on; when it is off, nothing
		// is cancelled here.
		if (ConfigUtil.showInStatusBar) {
			addOrRemoveStatusBar(ConfigUtil.showInStatusBar);
		}

		spinnerTxtColor = (Spinner) findViewById(R.id.spinner_txt_color);

		String[] res = rs.getStringArray(R.array.colorSet);
		ArrayAdapter<String> listAdapter = new CustomArrayAdapter<String>(this, res);

		listAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		if (spinnerTxtColor != null) {
			spinnerTxtColor.setAdapter(listAdapter);
			// The saved index is used directly as the spinner position; for example a stored 1
			// selects the second entry of colorSet, which addOrRemoveStatusBar renders as black
			// text.
			if (ConfigUtil.textColor >= 0) {
				spinnerTxtColor.setSelection(ConfigUtil.textColor);
			}
			spinnerTxtColor.setSelected(true);
		}

	}

	private void setListener() {
		openDevMgrBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				openDevManager();
			}
		});

		lockNowBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Lock now hands off to QuickLockService, which locks if admin rights are active
				// or otherwise reopens this screen; the activity then finishes.
				Intent localIntent = new Intent(MainActivity.this.getApplicationContext(), QuickLockService.class);
				localIntent.putExtra(P.REMOTE_CALL, P.YES_REMOTE_CALL);
				startService(localIntent);
				MainActivity.this.finish();
			}
		});

		removeDevMgrBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DevicePolicyManager localDevicePolicyManager = (DevicePolicyManager) getSystemService(SERVICE_DEVICE_POLICY);
				ComponentName lockComponent = new ComponentName(MainActivity.this.getApplicationContext(), QuickLockReceiver.class);
				// Revokes this app's admin rights and re-enables the request button so they can be
				// granted again.
				localDevicePolicyManager.removeActiveAdmin(lockComponent);
				enableOpenDevMgrBtn();
			}
		});

		isAddToStatusBar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				addOrRemoveStatusBar(isChecked);
				Log.d(P.TAG, "Set status bar option to " + isChecked);
				// The field is set before writePrefs, which saves whatever the static fields
				// currently hold.
				ConfigUtil.showInStatusBar = isChecked;
				ConfigUtil.writePrefs();
			}
		});

		spinnerTxtColor.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected position itself is saved as textColor; the notification is then
				// rebuilt so a shown notification picks up the new color, or cancelled if the
				// option is off.
				ConfigUtil.textColor = position;
				ConfigUtil.writePrefs();
				addOrRemoveStatusBar(ConfigUtil.showInStatusBar);// modify color..
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Builds the complete notification on every call, even when isChecked is false and it is only
	 * cancelled. Text color index 1 sets the message to black; any other index keeps the layout's
	 * color.
	 */
	private void addOrRemoveStatusBar(boolean isChecked) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.icon;
		CharSequence tickerText = rs.getString(R.string.LockNow);
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();
		CharSequence contentTitle = rs.getString(R.string.NotifyTitle);
		CharSequence contentText = rs.getString(R.string.NotifyMsg);
		Intent notificationIntent = new Intent(context, QuickLockService.class);
		notificationIntent.putExtra(P.REMOTE_CALL, P.YES_REMOTE_CALL);
		// With request code 0 and flags 0, an equal intent reuses the existing PendingIntent, so
		// this one and the receiver's are shared.
		// To start from a Service class.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, notificationIntent, 0);

		Notification notification = new Notification(icon, tickerText, when);
		notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);

		// Plain assignment, so FLAG_ONGOING_EVENT is the only flag set and the notification cannot
		// be swiped away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;// Non-removable

		RemoteViews notifyView = new RemoteViews(getPackageName(), R.layout.notification_layout);
		// Tapping the image sends the same PendingIntent, starting QuickLockService to lock the
		// screen.
		notifyView.setOnClickPendingIntent(R.id.image, pendingIntent);
		if (ConfigUtil.textColor == 1) {
			notifyView.setTextColor(R.id.msg, rs.getColor(R.color.black));
		}
		// The custom layout replaces the standard view that setLatestEventInfo configured.
		notification.contentView = notifyView;
		if (isChecked) {
			mNotificationManager.notify(QUICK_LOCK_ID, notification);
		} else {
			mNotificationManager.cancel(QUICK_LOCK_ID);
		}

	}

	/**
	 * Invoked from the admin button; shows a toast and disables the button when rights are already
	 * active, otherwise opens the system add-admin screen.
	 */
	private void openDevManager() {
		DevicePolicyManager localDevicePolicyManager = (DevicePolicyManager) getSystemService(SERVICE_DEVICE_POLICY);
		ComponentName localComponentName = new ComponentName(this, QuickLockReceiver.class);
		if ((localDevicePolicyManager != null) && (localDevicePolicyManager.isAdminActive(localComponentName))) {
			Toast.makeText(getApplicationContext(), rs.getString(R.string.PermittedMsg), Toast.LENGTH_SHORT).show();
			disableOpenDevMgrBtn();
		} else {
			Intent localIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			localIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, localComponentName);
			localIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, rs.getString(R.string.RequestPermissionFailed));
			startActivityForResult(localIntent, REQUEST_ENABLE);
			Log.d(P.TAG, "Send open dev mgr done...");
			// startActivityForResult returns before the user answers, so this check sees only the
			// status from before the prompt; a later grant is picked up by onResume.
			if ((localDevicePolicyManager != null) && (localDevicePolicyManager.isAdminActive(localComponentName))) {
				disableOpenDevMgrBtn();
			}
		}
	}

	/**
	 * Spinner adapter whose drop-down rows reuse the closed-spinner view from getView, then
	 * recolor it: background from R.color.txt, black centered text, and a height of 50 pixels.
	 */
	static class CustomArrayAdapter<T> extends ArrayAdapter<T> {

		public CustomArrayAdapter(Context ctx, T[] objects) {
			super(ctx, android.R.layout.simple_spinner_item, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			view.setBackgroundColor(getContext().getResources().getColor(R.color.txt));

			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setTextColor(Color.BLACK);
			text.setHeight(50);
			text.setGravity(Gravity.CENTER);

			return view;
		}

	}
}
