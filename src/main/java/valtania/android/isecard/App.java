/*
 * Application class that holds one progress dialog, shared across the app through a static field,
 * and supplies push settings to the base application. showDialog builds the dialog only when none
 * is held, and dismissDialog clears it, so calls are meant to alternate. reqGcmId posts the device
 * OS and push id to the login-check endpoint.
 */
package valtania.android.isecard;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;

import org.json.JSONArray;
import org.json.JSONObject;

import valtania.android.sdk.fragment.RcgApp;
import valtania.android.sdk.http.RcgHttp;

public class App extends RcgApp {
	public static ProgressDialog pDialog;

	public static ProgressDialog showDialog(Context c){
		// Once a dialog exists, later calls return it unchanged and do not use their Context.
		if(pDialog == null){
			try{
				pDialog = ProgressDialog.show( c, null, null, true);
				// If this line throws, pDialog has already been set and stays held.
				pDialog.getWindow().setContentView(LayoutInflater.from(c).inflate(R.layout.progressbar, null));
			} catch(Exception e){
				
			}
		}
		return pDialog;
	}

	/**
	 * Clears the shared reference so the next showDialog builds a fresh dialog, even when the
	 * dismiss fails. This returns null.
	 */
	public static ProgressDialog dismissDialog(){
		if(pDialog != null){
			try{
				pDialog.dismiss();
			} catch(Exception e){
				
			}
			pDialog = null;
		}
		return pDialog;
	}

	// GCM
	@Override
	public String getGcmProjectId() {
		return "YOUR_GCM_PROJECT_ID";
	}

	// Notification 사용 유무
	@SuppressWarnings("static-access")
	@Override
	public boolean isGcmEnable() {
		return true;
	}

	// 로그인 여부 변화시에만 호출
	@Override
	public void onChangedLogin(boolean isLogined) {
	}
	
	public void reqGcmId(){
		RcgHttp.post("fofo", Consts.API_LOGIN_CHK, new RcgHttp.CallBack() {
			public void onSuccess(Context context, String rawResult, JSONObject json, JSONArray arrJson, int arrCnt, String status) {
			}

			@Override
			public void onFail(Context context, String rawResult, String msg_Fail) {
				onError(context, msg_Fail);
			}

			public void onError(Context context, String msg_Error) {
			}
		})
		.setDisableProgressDialog(true)
		.setReceiveFromWebView(true)
		.addParamString(Consts.KEY_MB_OS, getOs())
		.addParamString(Consts.KEY_MB_PUSH_ID, getPushId())
		.start();
	}

}
