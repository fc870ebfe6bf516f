// Stand-in for the old Google Play services client library: only what this app calls.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval = 3600000;
	private long fastestInterval = 600000;
	private int priority = 102;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/** Updates come no more often than the fastest interval allows. */
	long getMinTime() {
		return Math.min(interval, fastestInterval);
	}

	boolean isHighAccuracy() {
		return priority == PRIORITY_HIGH_ACCURACY;
	}
}
