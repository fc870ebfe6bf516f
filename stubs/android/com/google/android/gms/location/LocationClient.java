// Stand-in for the old Google Play services client library: only what this app calls.
// It hands on to the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationClient implements GooglePlayServicesClient {
	private final Context context;
	private final LocationManager locationManager;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;
	private boolean connecting;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
		this.failedListener = failedListener;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Connects on the main thread: onConnected, or onConnectionFailed without Play services. */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				if (result == ConnectionResult.SUCCESS) {
					connected = true;
					connectionCallbacks.onConnected(new Bundle());
				} else {
					failedListener.onConnectionFailed(new ConnectionResult(result));
				}
			}
		});
	}

	public void disconnect() {
		for (android.location.LocationListener l : listeners.values()) {
			locationManager.removeUpdates(l);
		}
		listeners.clear();
		connected = false;
		connecting = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/** The newest last-known fix of all providers, or null. */
	public Location getLastLocation() {
		checkConnected();
		Location last = null;
		for (String provider : locationManager.getAllProviders()) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		return last;
	}

	/** Fixes of every enabled provider (GPS only at high accuracy) reach the listener. */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		checkConnected();
		removeLocationUpdates(listener);
		android.location.LocationListener platform = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, platform);
		for (String provider : locationManager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)
					&& (!LocationManager.GPS_PROVIDER.equals(provider) || request.isHighAccuracy())) {
				locationManager.requestLocationUpdates(provider, request.getMinTime(), 0, platform, Looper.getMainLooper());
			}
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener platform = listeners.remove(listener);
		if (platform != null) {
			locationManager.removeUpdates(platform);
		}
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
	}
}
