/*
 * Runs location collection as a started Android service: onCreate builds the shared client
 * singleton, each start command starts it, and onDestroy stops both the client and its platform
 * manager fallback. Logging and toasts stay off unless isLog or isToast is set.
 */
package valtania.android.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import valtania.android.sdk.util.AUtil;

/**
 * HostActivity bindService 사용시 RcgLcationBinder.createInstance(this); 호출 주의
 * <pre>
 * @Example
 * <service android:name="valtania.android.sdk.service.LocationServiceExample" android:enabled="true"/>
 *
 */
public class LocationServiceExample extends Service {
    private static final String TAG = LocationServiceExample.class.getSimpleName();
    public boolean isLog = false;
    public boolean isToast = false;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        showToast("onBind");
        // Returning null gives binding clients no interface to call.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        showToast("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        showToast("onCreate");
        // The singleton keeps the context it is first created with, so it gets the application
        // context rather than this service.
        context = getApplicationContext();
        RcgLocationClientService.createInstance(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showToast("onStartCommand");
        // Returns the instance made in onCreate; onStart connects the Play services client or,
        // when those are unavailable, starts the manager fallback.
        RcgLocationClientService.createInstance(context).onStart();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        showToast("onDestroy");

        RcgLocationClientService.createInstance(context).onStop();
        // The platform fallback that the client may have started stops too.
        RcgLocationManagerService.createInstance(context).onStop();
    }

    public void showToast(String msg) {
        if (isLog) Log.d(TAG, msg);
        if (isToast) AUtil.showToastMsg(context, msg);
    }
}
