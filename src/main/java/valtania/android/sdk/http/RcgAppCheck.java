/*
 * Runs a one-shot background check against an endpoint built from the package name. It calls
 * onSuccess only when the response body equals "ok", ignoring case. Callers use the static
 * start(activity, callback). Every other outcome goes to onFail: no network, an exception, or any
 * other body. The default onFail shows a dialog that cannot be cancelled and finishes the
 * activity.
 */
package valtania.android.sdk.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class RcgAppCheck extends AsyncTask<Void, Void, String> {
	private static final String TAG = "RcgAppCheck";
	private static final String URL_RCG_SUCCESS = "ok";
	private Activity activity;
	private static final String MSG_FAIL = "앱 서비스 중지 되었습니다.\n관리자에 문의 해주세요.";
	private CallBack callBack;
	
	
	public static void start(Activity rcgactivity, CallBack progressCallBack) {
		new RcgAppCheck(rcgactivity, progressCallBack).start();
	}
	
	public RcgAppCheck start() {
		
        // From API 11, plain execute runs tasks one at a time, so the thread-pool executor lets
        // this check run alongside other AsyncTasks.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
        	executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {} );
        } else {
        	execute();
        }
		return this;
	}
	
	
	private RcgAppCheck(final Activity rcgactivity, CallBack progressCallBack) { 
		this.activity = rcgactivity;
		this.callBack = progressCallBack;
	}
	
	protected void onPreExecute() { 
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// The buffer stays empty when there is no network or the request throws, and onPostExecute
		// treats empty as failure.
		StringBuffer sb = new StringBuffer();
		
		if(isNetworkAvailable(activity)){
			String URL_RCG = getRcgApiName(activity);
			try { 
				HttpClient client = new DefaultHttpClient(); 
				HttpGet request = new HttpGet(URL_RCG);
				HttpResponse response = client.execute(request);
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity() .getContent()));
				String line = ""; 
				// readLine drops line breaks, so a multi-line body is joined into one string.
				while ((line = rd.readLine()) != null) { 
					sb.append(line);
				} 
			} catch (Exception e) { 
			}
		}
		
		Log.d(TAG, "sb : " + sb );
		return sb.toString();
	}
	
	@Override
	protected void onPostExecute(final String result) { 
		super.onPostExecute(result);
		
		// For example, "OK" or "ok" followed by a newline passes, while " ok" fails.
		if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(URL_RCG_SUCCESS)) {
			if(callBack!=null) callBack.onSuccess();
		} else {
			if(callBack!=null) callBack.onFail(activity);
		}
	}

	
	private String getRcgApiName(final Context context) {
		String pkgName = context.getPackageName();
		String pkgNameApi = pkgName ;
		
		try {
			// The script name is the last dot-separated part of the package name. For example,
			// a.b.demo gives demo.php.
			String [] aNames =  pkgName.split("\\.");
			pkgNameApi = "http://apps.example/app/" + aNames[aNames.length-1] + ".php";
			
		} catch (Exception e) {
			Log.d(TAG, "e : " + e.getMessage() );
		}
		
		return pkgNameApi;
	}
	
	private boolean isNetworkAvailable(final Context context) {
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // The check passes if either Wi-Fi or mobile is connected or connecting.
	    NetworkInfo wimax = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    
	    // either network may be missing on the device
	    return (wimax != null && wimax.isConnectedOrConnecting())
	    		|| (mobile != null && mobile.isConnectedOrConnecting());
	}

	
	public static abstract class CallBack {
		abstract public void onSuccess();
		
		/**
		 * Subclasses must implement onSuccess and can override onFail. The dialog's only button
		 * closes the activity.
		 */
		public void onFail(final Activity mActivity){
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(MSG_FAIL)
					.setCancelable(false)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									mActivity.finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
	};
}
