/*
 * Builds and runs one HTTP GET or POST request on a background AsyncTask, using settings and
 * shared state from the RcgHttpContext singleton. A caller creates an instance through post or
 * get, chains parameter, progress and return-type setters, then calls start. The constructor
 * captures the context's activity and adds the default parameters first. doInBackground sends the
 * parameters, in the query string for GET or as a form or multipart body for POST, and collects
 * the response body as text. onPostExecute then hides the progress indicator and routes the
 * outcome to the CallBack's onError, onFail or onSuccess.
 */
package valtania.android.sdk.http;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import valtania.android.sdk.fragment.RcgFragmentActivity;
import valtania.android.sdk.http.RcgHttpContext.REQ_TYPE;
import valtania.android.sdk.http.RcgHttpContext.RETURN_TYPE;
import valtania.android.sdk.util.AJson;
import valtania.android.sdk.util.AString;

/**
 * Lets executeOnExecutor be referenced; start only calls it when the runtime version check passes.
 */
@SuppressLint("NewApi")
public class RcgHttp extends AsyncTask<Void, Void, String> {

	/*****************************************************
	 * 설정 변수
	 *****************************************************/
	public static String TAG = "RcgHttpPost";
	/**
	 * Passed to onError when neither the wifi nor the mobile network reports connected or
	 * connecting; in that case no request is attempted.
	 */
	private final static String MSG_FAIL = "앱 서비스 중지 되었습니다.\n관리자에 문의 해주세요.";

	/*****************************************************
	 * External method
	 *****************************************************/
	public static RcgHttp rcgCheck(String TAG, String url, CallBack callBack) {
		RcgHttpContext.getInstance().getReturnType();
		// The target URL is derived by getRcgApiName from the package name of the activity held by
		// RcgHttpContext.
		RcgHttp get = RcgHttp.get(TAG, getRcgApiName(RcgHttpContext.getInstance().getActivity()), callBack);
		// A non-JSON return type sends the raw body straight to onSuccess through the default
		// branch of onPostExecute, with no result-key check.
		get.setReturnType(RETURN_TYPE.NONE);
		get.start();
		return get;
	}

	/**
	 * True skips showing any indicator in onPreExecute, but onPostExecute still dismisses or hides
	 * whichever indicator applies.
	 */
	public RcgHttp setDisableProgressDialog(boolean isDisableProgressDialog) {
		this.isDisableProgressDialog = isDisableProgressDialog;
		return this;
	}

	/**
	 * Used only when no progressDialog is set: made VISIBLE before the request and GONE after it.
	 */
	public RcgHttp setProgressView(View progressView) {
		this.progressView = progressView;
		return this;
	}

	public RcgHttp setProgressDialog(Dialog progressDialog) {
		this.progressDialog = progressDialog;
		return this;
	}

	/**
	 * When true, doInBackground asks RcgHttpContext to take the web view's cookies for this url
	 * before sending.
	 */
	public RcgHttp setReceiveFromWebView(boolean isReceiveFromWebView) {
		this.isReceiveFromWebView = isReceiveFromWebView;
		return this;
	}

	/**
	 * When true, cookies are pushed to the web view after doInBackground, including after a failed
	 * request or no network.
	 */
	public RcgHttp setSendCookiesToWebView(boolean isSendCookiesToWebView) {
		this.isSendCookiesToWebView = isSendCookiesToWebView;
		return this;
	}

	/**
	 * POST 방식 설정
	 */
	public static RcgHttp post(String TAG, String url, CallBack callBack) {
		// POST puts the parameters in the body via getHttpEntity, while GET appends them to the
		// URL via getUrlWidthParam.
		return new RcgHttp(TAG, REQ_TYPE.POST, url, callBack);
	}

	/**
	 * GET 방식 설정
	 */
	public static RcgHttp get(String TAG, String url, CallBack callBack) {
		return new RcgHttp(TAG, REQ_TYPE.GET, url, callBack);
	}

	/**
	 * Parameters keep insertion order after the constructor's defaults; a repeated name is kept
	 * and each copy is sent.
	 */
	public RcgHttp addParamString(String name, String value) {
		stringParams.add(new BasicNameValuePair(name, value));
		return this;
	}

	public RcgHttp addParamString(List<NameValuePair> stringParams) {
		this.stringParams.addAll(stringParams);
		return this;
	}

	/**
	 * Returns null instead of this when name is empty, so a chained call on the result
	 * dereferences null. Keys and files are appended together so the two lists stay index-aligned.
	 */
	public RcgHttp addParamFile(String name, File file) {
		if (TextUtils.isEmpty(name)) {
			log("name == null");
			return null;
		} else {
			fileParamKeys.add(name);
			fileParamFiles.add(file);
			return this;
		}
	}

	public RcgHttp setReturnType(RETURN_TYPE returnType) {
		this.returnType = returnType;
		return this;
	}

	public RETURN_TYPE getReturnType() {
		// A null per-request type falls back to the context's default, so setReturnType overrides
		// only this request.
		return returnType == null ? RcgHttpContext.getInstance().getReturnType() : returnType;
	}

	/**
	 * list 이름
	 */
	public String getListName() {
		// An empty name falls back to the context's key_list, which names the array passed to
		// onSuccess.
		return TextUtils.isEmpty(listName) ? RcgHttpContext.getInstance().getKey_list() : listName;
	}

	/**
	 * 개별 지정
	 */
	public RcgHttp setListName(String listName) {
		this.listName = listName;
		return this;
	}

	/**********************************************
	 * 실제 실행 명령
	 **********************************************/
	/**
	 * 시작
	 */
	public RcgHttp start() {
		// The thread pool executor lets several requests run in parallel on newer versions. An
		// AsyncTask runs only once, so start must be called once per instance.
		if (Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
		return this;
	}

	/**********************************************
	 * Inner Class
	 **********************************************/
	public static abstract class CallBack {
		/**
		 * For JSON results, arrData is the array found under getListName and arrCnt is its length,
		 * or -1 when absent. For other return types objData and arrData are null and arrCnt is -1.
		 */
		public abstract void onSuccess(Context context, String rawResult, JSONObject objData, JSONArray arrData,
				int arrCnt, String msgContent);

		/**
		 * The defaults act only when the context is a RcgFragmentActivity, showing msgContent
		 * through the app's confirm dialog; any other context gets no feedback unless overridden.
		 */
		public void onFail(Context context, String rawResult, String msgContent) {
			if (context instanceof RcgFragmentActivity) {
				RcgFragmentActivity ac = (RcgFragmentActivity) context;
				ac.getRcgApp().showConfirm(msgContent);
			}
		}

		public void onError(Context context, String msgContent) {
			if (context instanceof RcgFragmentActivity) {
				RcgFragmentActivity ac = (RcgFragmentActivity) context;
				ac.getRcgApp().showConfirm(msgContent);
			}
		}

		/**
		 * Called only when no dialog or view was supplied and the indicator is not disabled; the
		 * matching dismiss hook runs in onPostExecute.
		 */
		public void onShowProgressDialog(Context context) {
			if (context instanceof RcgFragmentActivity) {
				RcgFragmentActivity ac = (RcgFragmentActivity) context;
				ac.getRcgApp().showProgressDialog();
			}
		}

		public void onDismissProgressDialog(Context context) {
			if (context instanceof RcgFragmentActivity) {
				RcgFragmentActivity ac = (RcgFragmentActivity) context;
				ac.getRcgApp().dismissProgressDialog();
			}
		}
	}

	/**********************************************
	 * 설정 Method
	 **********************************************/
	private void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Prints each pair with its index, e.g. "0 > id : 7", and reports an empty or null list
	 * instead.
	 */
	public void log(List<NameValuePair> list) {
		log("****************** List<NameValuePair> ************************");
		if (list != null) {
			if (!list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					NameValuePair pair = list.get(i);
					log(i + " > " + pair.getName() + " : " + pair.getValue());
				}
			} else {
				log("list.isEmpty()");
			}
		} else {
			log("list = null");
		}
		log("***************************************************************");
	}

	private void log(Context context, String msg) {
		log(msg);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT);
	}

	/**********************************************
	 * 실행을 위한 요소
	 **********************************************/
	private Dialog progressDialog = null;
	private View progressView = null;
	private boolean isDisableProgressDialog = false;
	private Context context;
	private static final int TIME_CONN = 10000;
	private static final int TIME_READ = 10000;
	private String url = "";
	/**
	 * Parallel lists: the key at index i names the part built from the file at index i.
	 */
	private List<String> fileParamKeys = new ArrayList<String>();
	private List<File> fileParamFiles = new ArrayList<File>();
	private List<NameValuePair> stringParams = new ArrayList<NameValuePair>();
	private REQ_TYPE reqType = REQ_TYPE.GET;
	/**
	 * Null means getReturnType uses the context's default.
	 */
	private RETURN_TYPE returnType = null;
	private CallBack callBack;
	private boolean isReceiveFromWebView = false;
	private boolean isSendCookiesToWebView = false;
	private String listName = "";
	/**
	 * Non-empty after doInBackground sends the result to onError. In the JSON branch it is
	 * overwritten with the server's result message.
	 */
	private String errorMsg = "";

	private RcgHttp(String TAG, REQ_TYPE reqType, String url, CallBack callBack) {
		// TAG is static, so this sets the tag used by every instance's log calls.
		this.TAG = TAG;
		this.context = RcgHttpContext.getInstance().getActivity();
		// Each early return leaves url empty, adds no default parameters, and may leave callBack
		// unset.
		if (context == null) {
			log("RcgHttpContext 초기화 하세요~");
			return;
		} else {
			if (TextUtils.isEmpty(RcgHttpContext.getInstance().getKey_result())) {
				log(context, "RcgHttpContext key_result 셋팅 하세요");
				return;
			} else {
				this.callBack = callBack;
				this.reqType = reqType;
				if (TextUtils.isEmpty(url)) {
					log(context, "RcgHttp url 셋팅 하세요");
					return;
				} else {
					this.url = url.trim();
					// Defaults are added before any caller parameter, so they come first in both
					// the query string and the body.
					stringParams.addAll(RcgHttpContext.getInstance().getDefaultParam());
				}
			}
		}
	}

	/**********************************************
	 * AsyncTask 실행 메소드
	 **********************************************/
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only one indicator is used, in priority order: the dialog, then the view, then the
		// callback hook.
		if (!isDisableProgressDialog) {
			if (progressDialog != null) {
				progressDialog.show();
			} else if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
			} else if (callBack != null) {
				callBack.onShowProgressDialog(context);
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String str = "";
		StringBuffer sb = new StringBuffer();
		if (isNetworkAvailable(context)) {
			try {
				/**********************************************
				 * Http 실행
				 **********************************************/
				log("--------------------------------------------");
				log("Http url : " + url);
				if (isReceiveFromWebView) {
					RcgHttpContext.getInstance().receiveCookiesFromWebView(TAG, url);
				}
				// A new client is made per request. The HttpContext from RcgHttpContext is passed
				// on every call, so whatever it holds carries across requests.
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse;
				if (reqType == REQ_TYPE.POST) {
					HttpPost reqPost = new HttpPost(url);
					reqPost.setEntity(getHttpEntity());
					httpResponse = httpClient.execute(reqPost, RcgHttpContext.getInstance().getHttpContext());

				} else {
					HttpGet reqGet = new HttpGet(getUrlWidthParam());
					httpResponse = httpClient.execute(reqGet, RcgHttpContext.getInstance().getHttpContext());
				}
				if (httpResponse != null) {
					// readLine drops line breaks, so a multi-line body arrives as one joined line,
					// read with the platform default charset.
					BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
					while ((str = rd.readLine()) != null) {
						sb.append(str);
					}
				}

			} catch (Exception e) {
				// Any failure here, including the IllegalStateException from getHttpEntity,
				// becomes errorMsg; the body keeps whatever lines were read.
				errorMsg = e.getMessage();
			}
		} else {
			errorMsg = MSG_FAIL;
		}
		if (this.isSendCookiesToWebView) {
			RcgHttpContext.getInstance().sendCookiesToWebView(TAG);
		}
		// Returns an empty string when there was no network or nothing was read.
		return sb.toString();
	}

	@Override
	protected void onPostExecute(String rawResult) {
		super.onPostExecute(rawResult);
		log("onPostExecute : " + rawResult);
		try {
			log("onPostExecute decode " + URLDecoder.decode(rawResult));
		} catch (IllegalArgumentException e) {
			// A "%" that starts no escape only stops this log line.
		}
		// Runs on the main thread for every outcome, before the callbacks.
		RcgHttpContext.getInstance().readCookiesAtHttp(TAG);
		/**********************************************
		 * ProgressDialog Dismiss
		 **********************************************/
		if (progressDialog != null) {
			progressDialog.dismiss();
		} else if (progressView != null) {
			progressView.setVisibility(View.GONE);
		} else if (callBack != null) {
			callBack.onDismissProgressDialog(context);
		}
		/**********************************************
		 * 결과 수신 되었을때 처리
		 **********************************************/
		if (!TextUtils.isEmpty(errorMsg)) {
			log("errorMsg : " + errorMsg);
			if (callBack != null) {
				log("http callBack.onError()");
				callBack.onError(context, errorMsg);
			}

		} else {
			/**********************************************
			 * 호출 후 결과 JSON 처리
			 **********************************************/
			switch (getReturnType()) {
			case JSON:
				// Stays -1 when the named array is missing, so onSuccess can tell "no list" from
				// an empty list (0).
				int arrCnt = -1;
				try {
					JSONObject jsonObj = new JSONObject(rawResult);
					String state = AJson.parseString(jsonObj, RcgHttpContext.getInstance().getKey_result().toString());
					errorMsg = AJson.parseString(jsonObj, RcgHttpContext.getInstance().getKey_result_msg().toString());
					JSONArray jsonArray = AJson.parseJSONArrayOfLastWith(jsonObj, getListName());
					if (jsonArray != null) {
						arrCnt = jsonArray.length();
					}
					log(RcgHttpContext.getInstance().getKey_result().toString() + " = " + state);
					log(RcgHttpContext.getInstance().getKey_result_msg() + " = " + errorMsg);
					log(getListName() + " = " + arrCnt);
					// Compared ignoring case: if the ok value is "ok", a state of "OK" also counts
					// as success; any other state goes to onFail.
					if (state.equalsIgnoreCase(RcgHttpContext.getInstance().getValue_ok().toString())) {
						/**********************************************
						 * CallBack OK
						 **********************************************/
						if (callBack != null) {
							log("http callBack.onSuccess()");
							callBack.onSuccess(context, rawResult, jsonObj, jsonArray, arrCnt, errorMsg);
						}
					} else {
						/**********************************************
						 * CallBack Fail
						 **********************************************/
						if (callBack != null) {
							log("http callBack.onFail()");
							callBack.onFail(context, rawResult, errorMsg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = e.getMessage();
					log("errorMsg : " + errorMsg);
					if (callBack != null) {
						log("http callBack.onError()");
						callBack.onError(context, rawResult);
					}
				}
				break;
			// Any non-JSON return type passes the raw text to onSuccess; errorMsg is empty here
			// because the error branch was not taken.
			default:
				if (callBack != null) {
					log("http callBack.onSuccess()");
					callBack.onSuccess(context, rawResult, null, null, -1, errorMsg);
				}
				break;
			}
		}
	}

	/**********************************************
	 * 인터넷 가능상태 체크 method
	 **********************************************/
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only wifi and mobile are checked, so a device reachable only through another transport
		// type is treated as offline.
		NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// devices without a radio of a given type return null for it
		return (wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting())
				|| (mobileNetInfo != null && mobileNetInfo.isConnectedOrConnecting());
	}

	public HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		String encoding = RcgHttpContext.getInstance().getEncoding();
		StringBuffer sbLog = new StringBuffer();
		sbLog.append(url);
		if (!url.contains("?")) {
			sbLog.append("?");
		}
		if ((!url.endsWith("&")) && (!url.contains("&"))) {
			sbLog.append("&");
		}
		try {
			// Multipart is used as soon as any file key was added. Missing files are skipped while
			// the string parameters are still sent.
			if (fileParamKeys != null && !fileParamKeys.isEmpty()) {
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// 파일 전송
				int cnt = 0;
				for (int i = 0; i < fileParamKeys.size(); i++) {
					String key = fileParamKeys.get(i);
					File file = fileParamFiles.get(i);
					String filePath = file.getAbsolutePath();
					if (file.exists()) {
						if (i != 0) {
							sbLog.append("&");
						}
						sbLog.append(key);
						sbLog.append("=");
						sbLog.append(filePath);

						Uri uri = Uri.fromFile(file);
						String fileName = uri.getLastPathSegment();
						// The file part is named after the file's last path segment and is built
						// with an empty MIME type string and the context encoding.
						multipartEntity.addPart(key, new FileBody(file, fileName, "", encoding));
						cnt++;
					}
				}

				// String 전송
				log("stringParams.size() : " + stringParams.size());
				if (cnt != 0) {
					sbLog.append("&");
				}
				for (int i = 0; i < stringParams.size(); i++) {
					NameValuePair nameValuePair = stringParams.get(i);
					String key = AString.getString(nameValuePair.getName());
					String value = nameValuePair.getValue();
					String encoded = "";
					try {
						// The URL-encoded value only feeds the log line; the multipart body gets
						// the raw value with the charset.
						encoded = URLEncoder.encode(value, encoding);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (i != 0) {
						sbLog.append("&");
					}
					sbLog.append(key);
					sbLog.append("=");
					// With no encoding configured, StringBody uses its default charset.
					if (TextUtils.isEmpty(encoding)) {
						sbLog.append(value);
						multipartEntity.addPart(key, new StringBody(value));
					} else {
						sbLog.append(encoded);
						Charset charset = Charset.forName(encoding);
						multipartEntity.addPart(key, new StringBody(value, charset));
					}
				}
				httpEntity = multipartEntity;
			} else {
				// Without files the body is a standard form entity, so its encoding must be a name
				// the platform accepts or the request fails.
				List<NameValuePair> formParams = new ArrayList<NameValuePair>();
				for (int i = 0; i < stringParams.size(); i++) {
					NameValuePair nameValuePair = stringParams.get(i);
					String key = AString.getString(nameValuePair.getName());
					String value = nameValuePair.getValue();
					if (i != 0) {
						sbLog.append("&");
					}
					sbLog.append(key);
					sbLog.append("=");
					sbLog.append(value.toString());
					formParams.add(new BasicNameValuePair(key, value));
				}
				httpEntity = new UrlEncodedFormEntity(formParams, encoding);
			}
		} catch (Exception e) {
			// The request fails with this error rather than going out without its parameters.
			throw new IllegalStateException(e);
		}
		log(stringParams);
		String logUrl = "";
		// The decoded form makes the logged line readable; a decode failure leaves logUrl empty.
		if (!TextUtils.isEmpty(encoding)) {
			try {
				logUrl = URLDecoder.decode(sbLog.toString(),encoding);
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			log("********************** post_url **********************");
			log(logUrl);
		} else {
			log("********** post_url_encoded(" + encoding + ") **********");
			log(sbLog.toString());
		}
		log("******************************************************");
		return httpEntity;
	}

	public String getUrlWidthParam() {
		log("getUrlWidthParam");
		String encoding = RcgHttpContext.getInstance().getEncoding();
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		if (!url.contains("?")) {
			sb.append("?");
		}
		if ((!url.endsWith("&")) && (!url.contains("&"))) {
			sb.append("&");
		}
		if (stringParams != null && !stringParams.isEmpty()) {
			for (int i = 0; i < stringParams.size(); i++) {
				NameValuePair nameValuePair = stringParams.get(i);
				String key = AString.getString(nameValuePair.getName());
				String value = nameValuePair.getValue();
				String encoded = "";
				try {
					encoded = URLEncoder.encode(value, encoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (i != 0) {
					sb.append("&");
				}
				sb.append(key);
				sb.append("=");
				// With no encoding configured, values are appended without any escaping.
				if (TextUtils.isEmpty(encoding)) {
					sb.append(value);
				} else {
					sb.append(encoded);
				}
			}
		}
		log(stringParams);
		String geturl = sb.toString();
		String logUrl = "";
		if (TextUtils.isEmpty(encoding)) {
			try {
				logUrl = URLDecoder.decode(geturl, encoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			log("********************** get_url **********************");
			log(logUrl);
		} else {
			log("********** get_url_encoded(" + encoding + ") **********");
			log(geturl);
		}
		log("******************************************************");
		return geturl;
	}

	/**
	 * Keeps the last dot-separated segment of the package name: "a.b.demo" gives a fixed API base
	 * followed by "/app/demo.php". On an exception the package name itself is returned.
	 */
	private static String getRcgApiName(Context context) {
		String result = context.getPackageName();
		try {
			String[] arr = result.split("\\.");
			String last = arr[arr.length - 1];
			result = "http://api.sdkhost.example/app/" + last + ".php";

		} catch (Exception e) {
			Log.d(TAG, "e : " + e.getMessage());
		}
		return result;
	}
}
