/*
 * Shared constants: the log tag, the device-policy service name, and the REMOTE_CALL extra key
 * with its Y and N values.
 */
package com.norrano.quicklock;

/**
 * Params
 */
public class P {
	public static final String TAG = "QuickLock";

	public static final String SERVICE_DEVICE_POLICY = "device_policy";
	public static final String REMOTE_CALL = "REMOTE_CALL";
	public static final String YES_REMOTE_CALL = "Y";
	public static final String NO_REMOTE_CALL = "N";

}
