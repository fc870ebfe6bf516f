// Stand-in for the Google Cloud Messaging client library (com.google.android.gcm): only what this
// app calls. register() plays the device's push client: it issues a registration id for the
// sender and this app and broadcasts it to the app as a registration intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** Throws when the device has no push client. */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GCMConstants.GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GCMConstants.GSF_PACKAGE);
		}
	}

	/** Throws when the manifest lacks the app's C2D_MESSAGE permission or the push receiver. */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		for (String action : new String[] { GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK, GCMConstants.INTENT_FROM_GCM_MESSAGE }) {
			Intent intent = new Intent(action).setPackage(packageName).addCategory(packageName);
			if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receivers for action " + action);
			}
		}
	}

	public static void register(Context context, String... senderIds) {
		String senders = String.join(",", senderIds);
		String regId = senders + ":" + context.getPackageName() + ":" + UUID.randomUUID();
		context.sendBroadcast(new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK)
				.setPackage(context.getPackageName())
				.addCategory(context.getPackageName())
				.putExtra(GCMConstants.EXTRA_SENDER, senders)
				.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, regId));
	}

	/** The id that the app last received, or "". */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
