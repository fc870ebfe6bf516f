package valtania.android.sdk.service;

import android.location.Location;

/**
 * @Description
 * 위치 정보 업데이트 listener
 */
public interface OnRcgLocationUpdateListener {
    /**
     * 위치 정보가 업데이트 되면 호출
     * @param location
     */
    void onRcgLocationUpdateListener(Location location);
}
