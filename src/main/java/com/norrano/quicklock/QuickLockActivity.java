/*
 * Locks the screen at once when QuickLockReceiver holds device-admin rights; otherwise it opens
 * the system add-admin screen with a fixed explanation. Either way the activity finishes inside
 * onCreate, so it has no lasting screen of its own.
 */
package com.norrano.quicklock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class QuickLockActivity extends Activity {
	private int REQUEST_ENABLE = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		DevicePolicyManager localDevicePolicyManager = (DevicePolicyManager) getSystemService(P.SERVICE_DEVICE_POLICY);
		ComponentName localComponentName = new ComponentName(this,
				QuickLockReceiver.class);

		if ((localDevicePolicyManager != null)
				&& (localDevicePolicyManager.isAdminActive(localComponentName))) {
			localDevicePolicyManager.lockNow();
		} else {
			Intent localIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			localIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, localComponentName);
			localIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
					"QuickLock request admin permission failed...");
			startActivityForResult(localIntent, REQUEST_ENABLE);
		}

		// Also runs right after the add-admin screen is launched; this activity does not wait for
		// the user's answer.
		this.finish();
	}

}
