// Stand-in for the Google Cloud Messaging client library (com.google.android.gcm): the push
// service and the device's push client are not rebuilt; these are the intents they exchange.
package com.google.android.gcm;

public final class GCMConstants {
	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_SENDER = "sender";
	public static final String GSF_PACKAGE = "com.google.android.gsf";
}
