/*
 * Runs a one-shot location lookup as an AsyncTask. After an optional delay it seeds a best fix
 * from every provider's last known location. Then, if a network connection exists, it registers
 * one listener with each enabled GPS or network provider and polls until a fresh fix arrives or
 * 5000 ms pass. Fixes from both sources are merged by getBestLocation into the single
 * currentLocation field. Listener registration, removal and the dialog go through a Handler built
 * in the constructor, and onPostExecute reports the outcome through the supplied CallBack.
 */
package valtania.android.sdk.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import valtania.android.sdk.util.ADateTime;
import valtania.android.sdk.util.ALog;

@SuppressLint("NewApi") 
public class CtGpsService extends AsyncTask<Void, String, Boolean> {
	public static final String TAG = "l_atat" ; 
	public static final String CONN_ENCODING = "utf-8";
	/**
	 * Upper bound, in ms, of the polling wait in doInBackground; with ROOP_SLEEP_TIME at 100 the
	 * loop sleeps at most 50 times.
	 */
	public static final int REQ_READ_TIME = 5000;
	public static final int ROOP_SLEEP_TIME = 100 ;
	public static final String URL_HOST = "http://maps.googleapis.com/maps/api/geocode/json";
	public static final String URL_STRING_ADDRESS = URL_HOST+"?latlng=%1$f,%2$f&sensor=true&language=";
	public static final String URL_STRING_LATLNG = URL_HOST+"?address=%s&ka&sensor=false&language=";
	
	private ProgressDialog pDialog ;
	private long delay = 0 ;
	private boolean isShowDialog = false; 

	private LocationListener locationListener;
	/**
	 * Zero minimum time and zero minimum distance ask each provider to report every fix it
	 * produces.
	 */
	private long REQ_MIN_TIME = 0 ;
	private float REQ_MIN_DISTANCE = 0 ;
	/**
	 * Set by the listener on the first non-null fix; it ends the polling loop early and is passed
	 * to onResult to tell a fresh fix from a last-known one.
	 */
	private boolean isUpdate = false ;
	
	private CallBack callBack ;
	private Handler handler ;
	private LocationManager locationManager ;
	private Activity context ;
	private Location currentLocation = null ;
	private Address address = null ;
	private boolean isApiOfGocode = false ;
	/**
	 * Milliseconds waited so far in the polling loop; reset to zero before the wait starts.
	 */
	private long readTime = 0 ;
	
	/**
	 * Exactly one of these is called per run, from onPostExecute: onDisabled when no provider was
	 * usable, onNothing when providers were usable but no fix exists, onResult otherwise.
	 */
	public static interface CallBack{
		public void onDisabled(Activity context);
		public void onResult(Activity context, Location location , Address address , boolean isUpdated);
		public void onNothing(Activity context);
	}
	

	/**
	 * Checks only whether the network or GPS provider is switched on; unlike getAbledProviders it
	 * does not require a connected network.
	 */
	public static boolean isGps(Context context) {
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ||
				locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
			return true ;
		}else{
			return false ;
		}
	} 
	
	public static void go(Activity context , boolean isShowDialog ,CallBack callBack){
		go(context, 0 ,isShowDialog,false, callBack);
	}
	public static void go(Activity context , CallBack callBack){
		go(context, 0 , true ,false , callBack);
	}
	public static void go(Activity context , long delay , CallBack callBack){
		go(context, delay , true , false , callBack);
	}
	
	/**
	 * All public overloads end here with isApi false; each call builds and starts a new task,
	 * because an AsyncTask can be executed only once.
	 */
	private static void go(Activity context , long delay , boolean isShowDialog , boolean isApi , CallBack callBack){
		new CtGpsService(context, delay,isShowDialog, isApi, callBack ).execute();
	}
	
	public CtGpsService(Activity context , long delay , boolean isShowDialog , boolean isApi , CallBack callBack){
		this.context = context ;
		this.delay = delay ;
		// The Handler binds to the Looper of the thread that builds the task, so posted
		// registration, removal and dialog work run there rather than on the background thread.
		this.handler = new Handler();
		this.isShowDialog = isShowDialog ;
		this.isApiOfGocode = isApi ;
		this.callBack = callBack ;
		if(null == locationManager)
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		if(locationListener == null){
			// A non-null fix sets isUpdate before it is merged, so the polling loop in
			// doInBackground stops at its next check.
			locationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				@Override
				public void onProviderEnabled(String provider) {}
				@Override
				public void onProviderDisabled(String provider) {}
				@Override
				public void onLocationChanged(Location location) {
					if( null != location ){
						isUpdate = true ;
					}
					setCurrentLocation(location);
				}
	        };
		}
	}
	
	private void log(String str){

		ALog.p(context,TAG, str);
	}
	
	private void logLocation(Location location){
		if(null == location){
			log("location == null");
		}else{
			log("provider : "+location.getProvider());
			log("time : "+ ADateTime.getStrDate( location.getTime() ));
			log("lat : "+location.getLatitude());
			log("lng : "+location.getLongitude());
			log("accuracy : "+location.getAccuracy());
		}
	}
	
	/**
	 * Returns an empty list when neither Wi-Fi nor mobile data is connected or connecting, even if
	 * GPS is on; GPS is listed before network.
	 */
	private List<String> getAbledProviders() {
		List<String> providerList = new ArrayList<String>();
		// 먼저 네트워크 사용가능여부를 확인하고 
		if( isNetworkAvailable(context) ){
			// 네트워크가 사용가능하면  gps 사용여부 확인때린다.
			if (locationManager .isProviderEnabled( LocationManager.GPS_PROVIDER))
				providerList.add(LocationManager.GPS_PROVIDER);
			// 네트워크 프로바이더 사용여부도 확인한다.
			if (locationManager .isProviderEnabled( LocationManager.NETWORK_PROVIDER))
				providerList.add(LocationManager.NETWORK_PROVIDER); 
		}
		return providerList;
	}
	/**
	 *[ 내용 ] 
	 * 현재 위치와 새 위치 중 사용할 위치를 고른다.
	 * @param lateTime 네트워크 위치끼리 비교할 때 허용하는 시간차
	 * @param currentLocation
	 * @param newLocation
	 * @return
	 */
	private Location getBestLocation(long lateTime , Location currentLocation  , Location newLocation) {
		log("=========== setBestLocation ==========");
		log("=========== currentLocation location ==========");
		logLocation(currentLocation);
		log("=========== newLocation location ==========");
		logLocation(newLocation);
		log("=========================");
		// A null new fix never replaces the current one, and with no current fix the new one is
		// taken. A network fix within lateTime ms of the current fix replaces it only if its
		// accuracy radius is not larger, and one more than lateTime newer always replaces it. A
		// fix from any other provider replaces when it is not older.
		if( null != newLocation){ 
			if( null == currentLocation ){ 
				currentLocation = newLocation ;
			}else{
				// Example: current fix at time 0, new network fix at 90,000 ms. With the 60,000 ms
				// window of setLastLocation the gap is outside it and the newer fix wins; with the
				// 300,000 ms window of setCurrentLocation it is inside, so the new fix wins only
				// if its accuracy value is not larger.
				if(newLocation.getProvider().equals( LocationManager.NETWORK_PROVIDER )){
					if(Math.abs(newLocation.getTime()  - currentLocation.getTime() ) <= lateTime ){
						if(newLocation.getAccuracy() <= currentLocation.getAccuracy())
							currentLocation = newLocation ; 
					}else if( newLocation.getTime() > currentLocation.getTime() ){
						currentLocation = newLocation ;
					}
				}else{
					if( newLocation.getTime() >= currentLocation.getTime() ){
						currentLocation = newLocation ;
					}
				}
			}
		}
		log("========= best Location ========");
		logLocation(currentLocation);
		return currentLocation ;
	}
	
	/**
	 * getProviders(false) lists disabled providers too, so a last-known fix from any of them can
	 * seed currentLocation; fixes are compared with a 60 second window.
	 */
	private void setLastLocation() {
		log("=========== setLastLocation ==========");
		List<String> providerList = locationManager.getProviders(false) ;
		for( String provider : providerList){
			log("===="+provider+"===="); 
			Location location = locationManager.getLastKnownLocation( provider );
			log("==============");
			currentLocation = getBestLocation( 60*1000 , currentLocation, location);
		}
		log("====================================");
	}

	/**
	 * Merges a live fix from the listener using a five-minute window, so a recent network fix with
	 * a larger accuracy radius does not replace a better one.
	 */
	private void setCurrentLocation(Location location) {
		log("=========== setCurrentLocation ==========");
		log("=========== "+location.getProvider()+" ==========");
		log("==============");
		currentLocation = getBestLocation( 1000*60*5, currentLocation, location);
		log("====================================");
	}
	
	@Override
	protected void onPreExecute() {
		showDialog();
		
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// The delay is waited here, off the UI thread, before any last-known fix is read.
		if(delay > 0 ){
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) { e.printStackTrace();	}
		}
		// 기존에 셋팅되어있던 프로파이들로 셋팅된 가장 최신의 위치를 먼저 받아온다.
		setLastLocation();
		// Returning false makes onPostExecute call onDisabled, even when setLastLocation already
		// found a fix.
		boolean isAble = true;
		List<String> providerList = getAbledProviders();
		// 가능한 프로바이더 목록읽어보고 
		if( providerList == null || providerList.isEmpty()) {
			isAble = false ;
		}
		if(isAble){
			/*
			 * 기능내용
			 * 일단 사용가능한 모든 provider 에 대해서 반복문으로 위치 업뎃요청을 때린다.
			 */
			for( String provider : providerList ){ 
				log("========= req_provider : " + provider +"==========");
				// onProgressUpdate is called directly rather than through publishProgress; it only
				// posts the request, so registration happens on the handler's thread.
				onProgressUpdate(provider);
				log("====================================");
			}
			readTime = 0 ;
			// Stops after the first fresh fix or once readTime reaches 5000 ms; on timeout
			// currentLocation keeps the best last-known fix, which may be null.
			while( !isUpdate && readTime < REQ_READ_TIME){
				try {
					Thread.sleep(ROOP_SLEEP_TIME);
				} catch (InterruptedException e) { e.printStackTrace();	}
				readTime+=ROOP_SLEEP_TIME ;
			}
			// The cast passes a null array, which onProgressUpdate treats as the signal to remove
			// the listener from every provider.
			onProgressUpdate( (String[])null );
			if(null != currentLocation ){
				// 위치가 있는경우도 있고, 
				// 전혀 위치 정보를 읽어오지 못한경우도 있다.
				Double lat =  currentLocation.getLatitude();
				Double lng =  currentLocation.getLongitude();
				log("[ "+lat +" / "+lng+" ]");
			}
		}
		return isAble ;
	}
	
	@Override
	protected void onProgressUpdate(final String... values) {
		super.onProgressUpdate(values);
		handler.post( new Runnable(){
			@Override
			public void run() {
				if( null == values || values.length == 0 || TextUtils.isEmpty( values[0] ) ){	// 업뎃 끊기 
					locationManager.removeUpdates( locationListener );
				}else{
					// 업뎃 걸기 
					locationManager.requestLocationUpdates( values[0] , REQ_MIN_TIME , REQ_MIN_DISTANCE ,  locationListener );
				}
			}
		});
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		dismissDialog();
		log("^^^^^^^^^ onPostExecute ^^^^^^^^^^^^^^");
		log("isUpdate : "+isUpdate);
		logLocation(currentLocation);
		log("address : "+ALocation.getAddress(address));
		if(result) {
			if(null == currentLocation ){
				// 위치 정보를 전혀 얻지 못한 경우
				callBack.onNothing(context );
			}else{
				callBack.onResult(context, currentLocation,address , isUpdate );
			}
		}else{
			// 사용가능한 provider 가 없는 경우
			callBack.onDisabled( context );
		}
		
		log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}
	
	private void showDialog() {
		// The dialog is created inside a posted Runnable, so pDialog stays null until that runs; a
		// failure to show it is swallowed.
		if(isShowDialog && pDialog == null )
			handler.post(new Runnable() {
	        	 public void run() {
 					try{
 						pDialog = ProgressDialog. show(context, null,null,true);
 						pDialog.getWindow().setContentView( new ProgressBar(context));
 					}catch(Exception e) {
 						// 다이얼로그를 띄울 수 없는 경우는 무시한다.
 					}
                }
	        });
	}
	private void dismissDialog() {
		// Only a dialog that was actually created is dismissed, and the field is cleared so a
		// later call does nothing.
		if(pDialog  != null){
			try {
				pDialog.dismiss();
				pDialog = null;
			} catch (Exception e) {  e.printStackTrace(); }
		}
	}
	/**
	 * True when Wi-Fi or mobile data is connected or connecting; other network types are not
	 * checked.
	 */
	public static boolean isNetworkAvailable(Context con) {
		ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(
                Context.CONNECTIVITY_SERVICE);       
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 해당 네트워크가 없는 기기에서는 null 이 올 수 있다.
		if ((wifi != null && wifi.isConnectedOrConnecting()) || (mobile != null && mobile.isConnectedOrConnecting()))	
			return true;
		else
			return false;
	}
}
