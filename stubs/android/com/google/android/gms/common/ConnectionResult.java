// Stand-in for the old Google Play services client library: only what this app calls.
package com.google.android.gms.common;

/** The outcome of connecting to Google Play services. */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
