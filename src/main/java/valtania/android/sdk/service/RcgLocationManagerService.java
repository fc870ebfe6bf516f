package valtania.android.sdk.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import valtania.android.sdk.location.ALocation;
import valtania.android.sdk.util.ADateTime;
import valtania.android.sdk.util.AUtil;

/**
 * 단말 정보로 위치 정보 수집<br>
 * HostActivity bindService 사용시 RcgLcationBinder.createInstance(this); 호출 주의<br>
 */
public class RcgLocationManagerService implements LocationListener {
    private static final String TAG = RcgLocationManagerService.class.getSimpleName();
    /**
     * Both accessors synchronize on the class, so at most one instance is ever built.
     */
    private static volatile RcgLocationManagerService rcgLocationService;
    public boolean isLog = false;
    public boolean isToast = false;
    private Context context;
    private LocationManager mLocationManager;
    private OnRcgLocationUpdateListener onRcgLocationUpdateListener;
    private boolean mIsGpsEnabled;
    private boolean mIsNetworkProviderAvailable;
    private boolean mIsGpsProviderAvailable;
    private boolean mIsRunning;

    /**
     * Caches the most recent network location received by this provider. It is used to persist the
     * value between requests.
     */
    private Location locationNet = null;
    private Location locationGps = null;
    private Location locationLastUpdated = null;
    /**
     * The default time that locations are valid before getting new location updates.
     */
    private final int LOCATION_TIME_INTERVAL = 60000;

    public static RcgLocationManagerService getInstance() {
        synchronized (RcgLocationManagerService.class) {
            if (rcgLocationService == null) {
                Log.e(TAG, "RcgLcationBinder createInstance 호출 후 사용 하세요");
            }
            return rcgLocationService;
        }
    }

    /**
     * Only the first caller's context is stored. Contexts passed on later calls are ignored.
     */
    public static RcgLocationManagerService createInstance(Context context) {
        synchronized (RcgLocationManagerService.class) {
            if (rcgLocationService == null) {
                rcgLocationService = new RcgLocationManagerService(context);
            }
            return rcgLocationService;
        }
    }

    private RcgLocationManagerService(Context context) {
        this.context = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 위치 정보 업데이트 적용 listener 객체 등록 -> 콜백을 받는 시작점
     *
     * @param onRcgLocationUpdateListener
     */
    public void setOnRcgLocationUpdateListener(OnRcgLocationUpdateListener onRcgLocationUpdateListener) {
        this.onRcgLocationUpdateListener = onRcgLocationUpdateListener;
    }

    public void onStart() {
        // The lock is the singleton itself, which is shared with onStop.
        synchronized (rcgLocationService) {
            registerForLocationUpdates();
            // Set even when registration threw a SecurityException.
            mIsRunning = true;
        }
    }

    public void onStop() {
        synchronized (rcgLocationService) {
            // Also drops the update listener, so it must be set again after a restart.
            unregisterFromLocationUpdates();
            mIsRunning = false;
        }
    }

    /**
     * 위치 정보 마지막 좌표 추출
     *
     * @return 마지막 추출 좌표
     */
    public Location getLocationLastUpdated() {
        // Starts registration lazily. Unlike the client version, it still returns the last known
        // fixes on this call.
        if (!mIsRunning) {
            onStart();
        }
        Location locationLastGps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationLastNet = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // The GPS fix acts as "current" and the network fix as "new". Example: GPS at t=0 with
        // accuracy 10, network at t=30000 with accuracy 20. The gap is 30000 ≤ 60000 and 20 > 10,
        // so the GPS fix is kept. That result is then merged with the cached fix.
        Location locationLast = getBestLocation(LOCATION_TIME_INTERVAL, locationLastGps, locationLastNet);
        locationLastUpdated = getBestLocation(LOCATION_TIME_INTERVAL, locationLastUpdated, locationLast);
        return locationLastUpdated;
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
            // minTime 0 and minDistance 0 deliver every update the provider produces.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            mIsNetworkProviderAvailable = true;
            // GPS is requested only when its provider is enabled. The network provider is always
            // requested.
            mIsGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (mIsGpsEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                mIsGpsProviderAvailable = true;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Caught security exception registering for location updates from system. This should only happen in DumpRenderTree.");
        }
    }

    /**
     * Stop receiving location updates and clear the listener
     */
    private void unregisterFromLocationUpdates() {
        // Any stop drops the listener, so callers must register it again afterwards.
        onRcgLocationUpdateListener = null;
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // getLocation runs even when logging and toasts are off, because it updates the cached
        // fixes. Do not guard it.
        showToast(getLocation(location));
        if (onRcgLocationUpdateListener != null) {
            // May call onStart again if mIsRunning is false.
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
        sb.append("provider : " + location.getProvider());
        sb.append("\n");
        sb.append("getAccuracy : " + location.getAccuracy());
        sb.append("\n");
        sb.append("mIsNetworkProviderAvailable : " + mIsNetworkProviderAvailable);
        sb.append("\n");
        sb.append("mIsGpsProviderAvailable : " + mIsGpsProviderAvailable);
        sb.append("\n");
        return sb.toString();
    }

    @Override
    public void onStatusChanged(String providerName, int status, Bundle extras) {
        // Only AVAILABLE counts. Both other statuses set the flag to false.
        boolean isAvailable = status == LocationProvider.AVAILABLE;
        if (LocationManager.NETWORK_PROVIDER.equals(providerName)) {
            mIsNetworkProviderAvailable = isAvailable;
        } else if (LocationManager.GPS_PROVIDER.equals(providerName)) {
            mIsGpsProviderAvailable = isAvailable;
        }
        showToast("onStatusChanged met : " + mIsNetworkProviderAvailable + " / gps : " + mIsGpsProviderAvailable);
    }

    @Override
    public void onProviderEnabled(String providerName) {
        // In this class the availability flags are read only for log and toast text.
        if (LocationManager.NETWORK_PROVIDER.equals(providerName)) {
            mIsNetworkProviderAvailable = true;
        } else if (LocationManager.GPS_PROVIDER.equals(providerName)) {
            mIsGpsProviderAvailable = true;
        }
        showToast("onProviderEnabled met : " + mIsNetworkProviderAvailable + " / gps : " + mIsGpsProviderAvailable);
    }

    @Override
    public void onProviderDisabled(String providerName) {
        if (LocationManager.NETWORK_PROVIDER.equals(providerName)) {
            mIsNetworkProviderAvailable = false;
        } else if (LocationManager.GPS_PROVIDER.equals(providerName)) {
            mIsGpsProviderAvailable = false;
        }
        showToast("onProviderDisabled met : " + mIsNetworkProviderAvailable + " / gps : " + mIsGpsProviderAvailable);
    }

    public void showToast(String msg) {
        if (isLog) Log.d(TAG, msg);
        if (isToast) AUtil.showToastMsg(context, msg);
    }
}
