/*
 * Started service that locks the screen through DevicePolicyManager when QuickLockReceiver holds
 * admin rights, and otherwise opens MainActivity so rights can be granted. It does not bind and
 * never reads the REMOTE_CALL extra.
 */
package com.norrano.quicklock;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

public class QuickLockService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent, as on a system restart of the service, does nothing.
		if (intent != null) {
			DevicePolicyManager localDevicePolicyManager = (DevicePolicyManager) getSystemService(P.SERVICE_DEVICE_POLICY);
			ComponentName localComponentName = new ComponentName(this, QuickLockReceiver.class);

			if ((localDevicePolicyManager != null)
					&& (localDevicePolicyManager.isAdminActive(localComponentName))) {
				doLock(localDevicePolicyManager);
			} else {
				try {
					// if no permission, start MainActivity
					Intent i = new Intent(this, MainActivity.class);
					// Required because the activity is started from a service, which has no task
					// of its own.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void doLock(DevicePolicyManager localDevicePolicyManager) {
		if (localDevicePolicyManager != null) {
			localDevicePolicyManager.lockNow();
		} else {
			Toast.makeText(this, getResources().getString(R.string.PermissionReqFailed), Toast.LENGTH_SHORT);
		}
	}
}
