package valtania.android.sdk.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import valtania.android.sdk.location.ALocation;
import valtania.android.sdk.util.ADateTime;
import valtania.android.sdk.util.AUtil;

/**
 * Google Play Service 존재 여부 판단 하여<br>
 * 실행 가능 단말 별로 ClientAPI, ManagerAPI 위치 정보 수집 실행<br>
 * HostActivity bindService 사용시 RcgLcationBinder.createInstance(this); 호출 주의
 *
 * @Example
 * onRcgLocationUpdateListener 위치 정보 업데이트 되면 호출<br>
 * RcgLocationClientService.createInstance(this).setOnRcgLocationUpdateListener(this);
 *
 */
public class RcgLocationClientService implements
        LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    private static final String TAG = RcgLocationClientService.class.getSimpleName();
    /**
     * Both accessors synchronize on the class, so at most one instance is ever built.
     */
    private static volatile RcgLocationClientService rcgLocationService;
    public boolean isLog = false;
    public boolean isToast = false;
    private Context context;
    private OnRcgLocationUpdateListener onRcgLocationUpdateListener;

    private LocationClient locationClient;
    // Runs the client's retry after a failed connection.
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private LocationRequest locationRequest;
    private boolean mIsOn;

    /**
     * The default time that locations are valid before getting new location updates.
     */
    private final int LOCATION_TIME_INTERVAL = 60000;
    /**
     * Caches the most recent network location received by this provider. It is used to persist the
     * value between requests.
     */
    private Location locationNet = null;
    private Location locationGps = null;
    private Location locationLastUpdated = null;

    /**
     * Never creates the instance. It logs and returns null until createInstance has run.
     */
    public static RcgLocationClientService getInstance() {
        synchronized (RcgLocationClientService.class) {
            if (rcgLocationService == null) {
                Log.e(TAG, "RcgLcationBinder createInstance 호출 후 사용 하세요");
            }
            return rcgLocationService;
        }
    }

    /**
     * Only the first caller's context is stored. Contexts passed on later calls are ignored.
     */
    public static RcgLocationClientService createInstance(Context context) {
        synchronized (RcgLocationClientService.class) {
            if (rcgLocationService == null) {
                rcgLocationService = new RcgLocationClientService(context);
            }
            return rcgLocationService;
        }
    }

    private RcgLocationClientService(Context context) {
        this.context = context;
        locationClient = new LocationClient(context, this, this);

        // Create a new global location parameters object
        locationRequest = LocationRequest.create();
        // Intervals of 0 ask for updates as often as the client can deliver them, at high
        // accuracy.
        locationRequest.setFastestInterval(0);
        locationRequest.setInterval(0).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    
    /**
     * 위치 정보 업데이트 적용 listener 객체 등록 -> 콜백을 받는 시작점
     *
     * @param onRcgLocationUpdateListener
     */
    public void setOnRcgLocationUpdateListener(OnRcgLocationUpdateListener onRcgLocationUpdateListener) {
        this.onRcgLocationUpdateListener = onRcgLocationUpdateListener;
    }

    /**
     * 커넥션 되면
     *
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        showToast("Connected");
        registerForLocationUpdates();

        // Once Play services connect, the platform manager's updates are stopped so that only one
        // source feeds this instance.
        RcgLocationManagerService.createInstance(context).onStop();
    }

    /**
     * 커넥션 실패하면
     *
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showToast("Connection Failed");
        unregisterFromLocationUpdates();

        // onStop clears mIsOn and the manager takes over. The posted onStart retries the client
        // after 60000 ms (one minute) on the main thread, unless a later onStop removes it.
        if (mIsOn) {
            onStop();
            RcgLocationManagerService.createInstance(context).onStart();


            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onStart();
                }
            }, LOCATION_TIME_INTERVAL);
        }
    }

    /**
     * 커넥션 끊어 지면
     */
    @Override
    public void onDisconnected() {
        showToast("Disconnected");
        unregisterFromLocationUpdates();
        // Reconnects only if the client is still meant to be running.
        if (mIsOn) {
            onStart();
        }
    }

    public void onStart() {
        // The lock is the singleton itself, which is shared with onStop.
        synchronized (rcgLocationService) {
            final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                // mIsOn becomes true only when a connect is started. An already connected client
                // leaves it unchanged.
                if (!locationClient.isConnected()) {
                    mIsOn = true;
                    locationClient.connect();
                }
            } else {
                // Without Play services the platform manager is used instead, and mIsOn stays
                // false.
                RcgLocationManagerService.createInstance(context).onStart();
            }
        }
    }

    public void onStop() {
        synchronized (rcgLocationService) {
            // A pending retry would start the client again after this stop.
            retryHandler.removeCallbacksAndMessages(null);
            // mIsOn is cleared only if the client was connected or connecting.
            if (locationClient.isConnected() || locationClient.isConnecting()) {
                mIsOn = false;
                locationClient.disconnect();
            }
        }
    }

    /**
     * 위치 정보 마지막 좌표 추출
     *
     * @return 마지막 추출 좌표
     */
    public Location getLocationLastUpdated() {
        // Returns null until onStart has set mIsOn. The caller has to ask again later.
        if (!mIsOn) {
            onStart();
            return null;
        } else {
            if (locationClient.isConnected() || locationClient.isConnecting()) {
                Location locationLast = locationClient.getLastLocation();
                // Merges the client's last known fix into the cached one, using the rules in
                // getBestLocation.
                locationLastUpdated = getBestLocation(LOCATION_TIME_INTERVAL, locationLastUpdated, locationLast);
            }
            return locationLastUpdated;
        }
    }

    /**
     * Determines whether one Location reading should replace the current Location fix
     *
     * @param currentBestLocation  The current Location fix, to which you want to compare the new
     *                             one
     * @param newLocation          The new Location that you want to evaluate
     * @param locationTimeInterval The default time that locations are valid before getting new
     *                             location updates.
     * @return The chosen Location object based on recency and accuracy.
     */
    private Location getBestLocation(long locationTimeInterval, Location currentBestLocation, Location newLocation) {
        // Example: current fix at t=0 ms. A network fix at t=45000 ms is within 60000 ms, so it
        // replaces the current one only if its accuracy radius is the same or smaller. A network fix
        // at t=90000 ms falls through to the time check and wins. If both arguments are null, the
        // result is null.
        if (newLocation != null) {
            if (currentBestLocation == null) {
                // A new location is always better than no location
                currentBestLocation = newLocation;
            } else if (newLocation.getProvider().equals(LocationManager.NETWORK_PROVIDER) && Math.abs(newLocation.getTime() - currentBestLocation.getTime()) <= locationTimeInterval) {
                // The new reading is from the network and was obtained within the time interval:
                // it replaces the current one when its accuracy radius is the same or smaller.
                if (newLocation.getAccuracy() <= currentBestLocation.getAccuracy()) {
                    currentBestLocation = newLocation;
                }
            } else if (newLocation.getTime() >= currentBestLocation.getTime()) {
                // Otherwise the later reading wins.
                currentBestLocation = newLocation;
            }
        }

        // new location 이 null 이면 current 반환
        return currentBestLocation;
    }

    /**
     * Begin receiving location updates
     */
    private void registerForLocationUpdates() {
        try {
            // Called from onConnected, because updates can be requested only on a connected
            // client.
            locationClient.requestLocationUpdates(locationRequest, this);
        } catch (SecurityException e) {
            Log.e(TAG, "Caught security exception registering for location updates from system. This should only happen in DumpRenderTree.");
        }
    }

    /**
     * Stop receiving location updates and clear the listener
     */
    private void unregisterFromLocationUpdates() {
        // Any disconnect or failure drops the listener, so callers must register it again
        // afterwards.
        onRcgLocationUpdateListener = null;
        locationClient.removeLocationUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // getLocation runs even when logging and toasts are off, because it updates the cached
        // fixes. Do not guard it with isLog or isToast.
        showToast(getLocation(location));
        if (onRcgLocationUpdateListener != null) {
            // The listener receives the merged last fix, not the raw location argument.
            onRcgLocationUpdateListener.onRcgLocationUpdateListener(getLocationLastUpdated());
        }
    }

    private String getLocation(Location location) {
        String locationProvider = location.getProvider();
        if (locationProvider.equals(LocationManager.NETWORK_PROVIDER)) {
            locationNet = location;
        } else if (locationProvider.equals(LocationManager.GPS_PROVIDER)) {
            locationGps = location;
        }
        // Overwritten with every update, whatever its accuracy.
        locationLastUpdated = location;

        StringBuffer sb = new StringBuffer();
        sb.append("lat : " + location.getLatitude());
        sb.append("\n");
        sb.append("lng : " + location.getLongitude());
        sb.append("\n");
        sb.append("addr : " + ALocation.getAddr(context, location));
        sb.append("\n");
        sb.append("time : " + ADateTime.getStrDate(location.getTime()));
        sb.append("\n");
        sb.append("speed : " + location.getSpeed());
        sb.append("\n");
        sb.append("getAccuracy : " + location.getAccuracy());
        sb.append("\n");
        sb.append("provider : " + location.getProvider());
        return sb.toString();
    }

    public void showToast(String msg) {
        if (isLog) Log.d(TAG, msg);
        if (isToast) AUtil.showToastMsg(context, msg);
    }
}
