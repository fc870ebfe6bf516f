/*
 * Wraps WebView as an app shell that loads a home site, rewrites navigation so pages carry the
 * mb_os=android marker, and routes special page paths and the rcgcall scheme to a host-supplied
 * CallBack. setting() must run before use. It parses the home URL into default scheme, host and
 * path, installs the inner WebViewClient and WebChromeClient, and registers the JavaScript bridge
 * under the name App. The back-key logic, the page client and the bridge share the home and
 * back-ignore URL lists and the popupCloseAnchor, isBackHistory and isClearHistory state, so a
 * change in one affects the others. File chooser results come back only through onActivityResult,
 * which the host activity has to forward.
 */
package valtania.android.sdk.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valtania.android.sdk.cache.FileCache;
import valtania.android.sdk.fragment.RcgFragmentActivity;
import valtania.android.sdk.http.RcgHttpContext;
import valtania.android.sdk.util.ALog;
import valtania.android.sdk.util.AString;
import valtania.android.sdk.util.AUtil;

/**
 * Suppresses lint API-level warnings for the class; calls that need newer platforms are guarded by
 * explicit SDK_INT checks inside the methods.
 */
@SuppressLint("NewApi")
public class RcgWebView extends WebView {
	/**
	 * Shared log tag, also used by the static CallBack default methods.
	 */
	private static String TAG = RcgWebView.class.getSimpleName();
	
	/**
	 * A page start whose query has rcg_app_act=login_check is treated by onPageStarted as a
	 * login-state report instead of an ordinary page.
	 */
	public final static String KEY_RCG_APP_ACT = "rcg_app_act";
	public final static String RCG_APP_ACT_LOGIN_CHECK = "login_check";

	
	/**
	 * Used to start intents, show progress dialogs and reach the app object; setting(activity,
	 * ...) replaces the value cast by the constructor.
	 */
	private RcgFragmentActivity mActivity;
	/**
	 * Stays null until setting() runs; most paths test it before use, and the default hooks in
	 * CallBack decide what is consumed.
	 */
	private CallBack mCallBack;
	/**
	 * File the camera intents write to; onActivityResult falls back to it when the result intent
	 * is null.
	 */
	private Uri mCapturedImageURI = null;
	/**
	 * Pending chooser callback set by openFileChooser; onActivityResult answers it exactly once
	 * and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Besides being exposed to page script, this bridge is called directly by
	 * shouldOverrideUrlLoading and onPageFinished, so it must exist before pages load.
	 */
	private RcgJavascriptInterface rcgJavascriptInterface;
	
	/**
	 * Request code passed to startActivityForResult for the chooser and matched again in
	 * onActivityResult.
	 */
	public final static int REQ_FILECHOOSER = 221;
	
	/**
	 * Every constructor casts the context, so creating this view from any context that is not an
	 * RcgFragmentActivity throws ClassCastException.
	 */
	public RcgWebView(Context context) {
		super(context);
		mActivity = (RcgFragmentActivity) context;
	}

	public RcgWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (RcgFragmentActivity) context;
	}

	public RcgWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mActivity = (RcgFragmentActivity) context;
	}
	
	/**
	 * When URL_ROOT or URL_INDEX is empty, checkAppUrl skips its root and index handling and
	 * isDefaultIndex returns false.
	 */
	private String URL_HOME="";
	private String URL_ROOT="";
	private String URL_INDEX="";
	/**
	 * Defaults filled by setting() from the home URL; getAppUrlEquals substitutes them for any
	 * part missing from a link.
	 */
	String URL_SCHEME="";
	String URL_HOST="";
	String URL_HOME_PATH = "";
	String URL_HOME_PATH_DEFAULT = "";
	/**
	 * Query pair mb_os=android that marks a URL as the app version; isAppUrl and getAppUrlEquals
	 * test for it.
	 */
	public final static String VALUE_APP = "android";
	public final static String KEY_APP = "mb_os";

	public static String URL_CALL_SCHEME = "rcgcall";
	public  static String URL_CALL_HOST_PICKER_IMAGE = "picker_image";
	public  static String URL_CALL_HOST_PICKER_ = "picker_image";
	public static String URL_CALL_PARAM_PICKER_ID = "picker_id";
	public  static String URL_CALL_PARAM_PICKER_FOLDER = "picker_folder";
	public  static String URL_CALL_PARAM_PICKER_01 = "picker_01";
	public  static String URL_CALL_PARAM_PICKER_02 = "picker_02";
	
	/**
	 * File name assumed when the home URL has no path, and swapped in for the home file name to
	 * build URL_HOME_PATH_DEFAULT.
	 */
	public  static String URL_LAST_PATH_SEGMEN_INDEX_DEFAULT = "index.php";
	/**
	 * Last path segments matched exactly against Uri.getLastPathSegment() in the page client to
	 * trigger app actions.
	 */
	public  static String URL_LAST_PATH_SEGMENT_LOGOUT = "logout.php";
	public  static String URL_LAST_PATH_SEGMENT_APP_BLANK = "app_blank.php";
	public  static String URL_LAST_PATH_SEGMENT_APP_POPUP = "app_popup.php";
	public  static String URL_LAST_PATH_SEGMENT_APP_LINK = "app_link.php";
	public  static String URL_LAST_PATH_SEGMENT_APP_SNS_LOGIN = "app_sns_login.php";
	public  static String URL_LAST_PATH_SEGMENT_APP_YOUTUBE_PLAY = "youtube_play.php";
	public  static String URL_LAST_PATH_SEGMENT_PICKER_IMAGE = "picker_image.php";
	public  static String URL_LAST_PATH_SEGMENT_LOGIN_AUTO = "login_auto.php";
	public  static String URL_LAST_PATH_SEGMENT_SEARCH_LOCATION = "search_location.php";
	public  static String URL_LAST_PATH_SEGMENT_SETTING = "setting.php";

	/**
	 * Query keys read from picker_image.php, login_auto.php, login-check, app_link.php and
	 * app_popup.php URLs.
	 */
	public  static String KEY_PICKER_ID = "image_id";
	public  static String KEY_PICKER_FOLDER_NAME = "folder_name";
	public  static String KEY_PICKER_CALL_TYPE = "call_type";
	public  static String KEY_LOGIN_AUTO_STATUS = "auto_login";
	public  static String KEY_LOGIN_CHECK_STATUS = "status";
	public  static String KEY_APP_LINK_TYPE_TYPE = "type";
	public  static String KEY_APP_LINK_TYPE_NAME = "name";
	public  static String KEY_APP_LINK_TYPE_CAPTION = "caption";
	public  static String KEY_APP_LINK_TYPE_DESCRIPTION = "description";
	public  static String KEY_APP_LINK_TYPE_IMAGE_URL = "img_url";
	public  static String KEY_APP_LINK_TYPE_LINK = "link";
	public  static String KEY_APP_POPUP_CLOSE = "close";
	public final static String KEY_APP_LOGIN_TYPE = "type";
	public final static String VALUE_APP_LINK_TYPE_LINK_SMS = "sms";
	public final static String VALUE_APP_LINK_TYPE_LINK_EMAIL = "email";
	
	/**
	 * Setting either URL also registers it in the matching back-ignore list, so the back key skips
	 * that page.
	 */
	private String urlLogin="";
	private String urlLogout="";
	
	/**
	 * All three lists are compared by path only through isEqualsPath, so host and query
	 * differences are ignored when matching.
	 */
	List<String> urlListHome = new ArrayList<String>();
	List<String> backIgnoreUrlListLogined = new ArrayList<String>();
	List<String> backIgnoreUrlListLogouted = new ArrayList<String>();
	
	/**
	 * 홈 URL과 콜백으로 웹뷰를 설정한다.
	 * @param strUrlHome
	 * @param callBack
	 */
	public final void setting(String strUrlHome, CallBack callBack){
		// Reuses the activity cast in the constructor; use the three-argument form to supply a
		// different one.
		setting(mActivity, strUrlHome, callBack);
	}

	/**
	 * Set true once the back key has started a navigation; onPageStarted then skips login and
	 * logout interception for that one page and resets it.
	 */
	private boolean isBackHistory = false;
	/**
	 * Filled when an app_popup.php link is followed and emptied by any other overridden link;
	 * while non-empty the back key goes to CallBack.onClosePopup first.
	 */
	private String popupCloseAnchor = "";
	/**
	 * Raised in onPageStarted for login, logout and home pages and consumed in onPageFinished,
	 * where clearHistory() runs after the new page is current.
	 */
	private boolean isClearHistory = false;
	public boolean isBackHistory()
	{
		return isBackHistory;
	}
	
	public String getUrlLogin() {
		return urlLogin;
	}
	public void setUrlLogin(String urlLogin) {
		this.urlLogin = urlLogin;
		
		// The contains check keeps repeated calls from adding duplicate entries.
		if( !backIgnoreUrlListLogined.contains(urlLogin))
		{
			addBackIgnoreUrlLogined(urlLogin);
		}
	}

	public String getUrlLogout() {
		return urlLogout;
	}
	public void setUrlLogout(String urlLogout) {
		this.urlLogout = urlLogout;
		
		if( !backIgnoreUrlListLogouted.contains(urlLogout))
		{
			addBackIgnoreUrlLogouted(urlLogout);
		}
	}
	
	/**
	 * These add methods append without removing duplicates; a duplicate only repeats a path match.
	 */
	public final void addUrlListHome(String url)
	{
		urlListHome.add(url);
	}
	public final void addUrlListHome(List<String> urlListHome)
	{
		this.urlListHome.addAll(urlListHome);
	}
	
	public final void addBackIgnoreUrlLogined(String url)
	{
		backIgnoreUrlListLogined.add(url);
	}
	public final void addBackIgnoreUrlLogined(List<String> urlIgnoreListLogined)
	{
		this.backIgnoreUrlListLogined.addAll(urlIgnoreListLogined);
	}
	
	public final void addBackIgnoreUrlLogouted(String url)
	{
		backIgnoreUrlListLogouted.add(url);
	}
	public final void addBackIgnoreUrlLogouted(List<String> urlIgnoreListLogouted)
	{
		this.backIgnoreUrlListLogouted.addAll(urlIgnoreListLogouted);
	}
	
	/**
	 * Below API 19 the script runs through a javascript: URL and gives no result; from 19
	 * evaluateJavascript is used and the returned value is only logged.
	 */
	@SuppressLint("NewApi")
	public void loadJavascript(String script) {
	    if (android.os.Build.VERSION.SDK_INT < 19) {
	    	loadUrl("javascript:"+script);
	    } else {
	    	evaluateJavascript(script, new ValueCallback<String>() {

				@Override
				public void onReceiveValue(String result) {
					Log.v("", "result:"+result);
				} });
	    }
	}
	
	public final void setting(RcgFragmentActivity activity, String strUrlHome, CallBack callBack){
		ALog.p(TAG, "setting()");
		
		try {
			URL_HOME = strUrlHome;			
			Uri uri = Uri.parse(strUrlHome);
			URL_SCHEME = AString.getString(uri.getScheme());
			URL_HOST = AString.getString(uri.getHost());
			URL_HOME_PATH = AString.getString(uri.getPath());
			String last=AString.getString(uri.getLastPathSegment());
			
			if( TextUtils.isEmpty(URL_HOME_PATH))
			{
				URL_HOME_PATH = File.separator + URL_LAST_PATH_SEGMEN_INDEX_DEFAULT;
			}
			else if( TextUtils.isEmpty(last) )
			{
				if( !URL_HOME_PATH.endsWith(File.separator))
				{
					URL_HOME_PATH += File.separator;
				}
				
				URL_HOME_PATH += last;
			}
			
			if( !TextUtils.isEmpty(last) )
			{
				URL_HOME_PATH_DEFAULT = URL_HOME_PATH.replace(last, URL_LAST_PATH_SEGMEN_INDEX_DEFAULT);
			}
			else
			{
				URL_HOME_PATH_DEFAULT = URL_HOME_PATH;
			}
		} catch (Exception e) {
		}
		
		// The activity and callback are stored before the clients and bridge are built, because
		// those read mActivity and mCallBack.
		mActivity = activity;
		mCallBack = callBack;
		
		setWebViewClient(new RcgWebViewClient());
		setWebChromeClient(new RcgWebChromeClient());
		
		rcgJavascriptInterface = new RcgJavascriptInterface(mActivity, this);
		// Pages reach the bridge as window.App; on API 17 and newer only methods marked
		// @JavascriptInterface are visible to script.
		addJavascriptInterface(rcgJavascriptInterface, "App");
		
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// Web database files go under the app's private files directory.
		webSettings.setDatabasePath(mActivity.getFilesDir() + "/databases/");

		// Keeps file: pages from reading other files or other origins; these setters exist only
		// from API 16.
		if ( Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		webSettings.setDefaultTextEncodingName("utf-8");
		
		String userAgent = webSettings.getUserAgentString();
		
		// Every Android in the agent gets a MobileApp prefix and every Chrome substring is
		// removed, so servers can tell the app apart from a browser.
		userAgent = userAgent.replace("Android", "MobileApp Android");
		userAgent = userAgent.replace("Chrome", "");

		webSettings.setUserAgentString(userAgent);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	
		setNetworkAvailable(true);
		// Each call to setting() drops the WebView cache, including disk files, so the first pages
		// always come from the network.
		clearCache(true);
		
	}
	

	/**
	 * Zoom support and the built-in zoom controls are switched together.
	 */
	public void setEnableZoom(boolean isEnable)
	{
		getSettings().setSupportZoom(isEnable);
		getSettings().setBuiltInZoomControls(isEnable);
	}

	public void sendImageToWebHtmlObject(String receivedObjId, String imageMimetype, String base64EncodedImage) {
	    // Needs a global $ function in the page; receivedObjId and the data are inserted between
	    // double quotes as they are, so neither may contain a double quote.
	    String javascript = "javascript:$(\"#" + receivedObjId + "\").attr(\"src\", \"data:" + imageMimetype + ";base64," + base64EncodedImage +"\");";
	    loadUrl(javascript);
	}
	
	/**
	 * Calls the page function onUploadedImage with both values in single quotes, so they must not
	 * contain a single quote.
	 */
	public final void onUploadedImage(String receivedObjId, String imagePath) {
		ALog.p(TAG, "javascript:onUploadedImage('"+receivedObjId+"', '"+imagePath+"')");
	    loadUrl("javascript:onUploadedImage('"+receivedObjId+"', '"+imagePath+"')");
	}
	
	/**
	 * The text is appended as written, so foo(1) runs as javascript:foo(1);.
	 */
	public final void callJavascript(String function) {
		ALog.p(TAG, "javascript:"+function+";");
	    loadUrl("javascript:"+function+";");
	}
	
	public final String getAbsorutePath(Uri uri)
	{
		String result = uri.getScheme()+"://"+uri.getHost()+uri.getPath();
		return result;
	}
	
	public final String getAbsorutePath(String url)
	{
		return getAbsorutePath(Uri.parse(url));
	}
	
	/**
	 * Returns null for anything that is neither a Uri nor a String.
	 */
	public final String getAbsorutePath(Object obj)
	{
		String result = null;
		
		if( obj instanceof Uri )
		{
			result = getAbsorutePath((Uri) obj);
		}
		else if( obj instanceof String )
		{
			result = getAbsorutePath(Uri.parse((String) obj));
		}
		
		return result;
	}
	
	/**
	 * Always loads newUrl, which getAppUrlEquals rebuilds even when nothing needed changing.
	 */
	public final void loadAppUrl(String url)
	{
		ALog.p(TAG, "****************** loadAppUrl ******************");
		UrlEquals urlEquals = getAppUrlEquals(url);
		urlEquals.log(TAG);
		ALog.p(TAG, "************************************************");
		loadUrl(urlEquals.newUrl);
	}
	
	/**
	 * 앱에서 사용하는 URL을 만든다.
	 */
	public String checkAppUrl(String strUrl)
	{
		// An empty URL falls back to URL_ROOT. A URL ending in a directory gets URL_INDEX joined
		// with exactly one slash, and a host-less URL gets URL_ROOT prefixed.
		if(TextUtils.isEmpty(strUrl))
		{
			if( !TextUtils.isEmpty(URL_ROOT))
			{
				strUrl = URL_ROOT;
			}
		}
		
		Uri uri=null;
		try {
			uri = Uri.parse(strUrl);
			String last=AString.getString(uri.getLastPathSegment());
			ALog.p("ooo", uri);
			//파일명이 없으면 인덱스를 붙인다.
			if(TextUtils.isEmpty(last) && !TextUtils.isEmpty(URL_INDEX))
			{
				//URL 끝과 인덱스 앞이 모두 /이면
				if(strUrl.endsWith(File.separator) && URL_INDEX.startsWith(File.separator))
				{
					strUrl = strUrl.substring(0, strUrl.length()-1) + URL_INDEX.substring(1);
				}
				//둘 다 /가 아니면
				else if(!strUrl.endsWith(File.separator) && !URL_INDEX.startsWith(File.separator))
				{
					strUrl = strUrl + File.separator + URL_INDEX;
				}
				//한쪽만 /인 경우
				else
				{
					strUrl = strUrl + URL_INDEX;
				}
			}
			//도메인이 없으면 기본 경로를 붙인다.
			//URL이 /인 경우도 여기서 처리된다.
			else if(TextUtils.isEmpty(uri.getHost()))
			{
				if(strUrl.startsWith(File.separator))
				{
					strUrl = URL_ROOT + strUrl;
				}
				else
				{
					strUrl = URL_ROOT + File.separator + strUrl;
				}
			}
		} catch (Exception e) {
		}
		
		
		uri=null;
		String lastPath="";
		
		try {
			uri = Uri.parse(strUrl);
			lastPath=AString.getString(uri.getLastPathSegment());
		} catch (Exception e) {
		}
		ALog.p(TAG, uri);
		
		// When a custom index is configured, the bare root and any index.php page are sent to
		// URL_HOME instead.
		if(isDefaultIndex())
		{
			if(TextUtils.isEmpty(lastPath))
			{
				
				// Compares scheme, host and path only, so a root URL with a query still matches.
				if(equalsUrlRealPath(uri, URL_ROOT))
				{
					strUrl = URL_HOME;
				}
				
			}
			else if(lastPath.equals(URL_LAST_PATH_SEGMEN_INDEX_DEFAULT))
			{
				strUrl = URL_HOME;
			}
		}
		
		
		//App전용 URL이 아니면 App전용 URL을 만든다.
		if(!isAppUrl(strUrl))
		{
			// Adds the marker only when mb_os=android is not already present, so the parameter is
			// never appended twice here.
			strUrl = appendAppUrl(strUrl);
		}

		return strUrl;
	}
	
	/**
	 * 파라메터를 생성한다.
	 * @param strUrl
	 * @return
	 */
	public String appendAppUrl(String strUrl)
	{
		//파라메터가 아무것도 없으면.
		if(!strUrl.contains("?"))
		{
			strUrl += "?";
		}
		strUrl += "&" + KEY_APP + "=" + VALUE_APP;	
		
		return strUrl;
	}
	
	public UrlEquals getAppUrlEquals(String srcUrl)
	{
		UrlEquals urlEquals = new UrlEquals(srcUrl);
		
		String scheme="", host="", path="", query="", lastPath="", srcAppOs="";

		if(TextUtils.isEmpty(srcUrl))
		{
			//srcUrl이 없으면 홈으로
			urlEquals.isUpdate = true;
			urlEquals.newUrl = URL_HOME;
		}
		else
		{
			
			try {
				Uri uri = Uri.parse(srcUrl);
				scheme = AString.getString(uri.getScheme());
				host = AString.getString(uri.getHost());
				path = AString.getString(uri.getPath());
				lastPath= AString.getString(uri.getLastPathSegment());
				query= AString.getString(uri.getQuery());
				// A parse failure leaves the remaining parts empty, so the defaults below replace
				// them.
				srcAppOs = AString.getString(uri.getQueryParameter(KEY_APP));
			} catch (Exception e) {
			}
			
			//스키마가 입력이 안되면 default스키마를 사용한다.
			if(TextUtils.isEmpty(scheme)){
				urlEquals.isUpdate = true;
				scheme = URL_SCHEME;
			}
			//호스트가 입력이 안되면 default호스트를 사용한다.
			if(TextUtils.isEmpty(host)){
				urlEquals.isUpdate = true;
				host = URL_HOST;
			}
			//경로가 입력이 안되면 홈 경로를 사용한다.
			if(TextUtils.isEmpty(path)){
				urlEquals.isUpdate = true;
				path = URL_HOME_PATH;
			}
			
			//APP용 URL이 가공되야 하는경우 가공한다.
			if(TextUtils.isEmpty(srcAppOs))
			{
				urlEquals.isUpdate = true;
				// A marker with any non-empty value counts as present here, while isAppUrl
				// requires exactly android.
				query = query + "&" + KEY_APP + "=" + VALUE_APP;
			}
			
			//결과 URL 생성
			urlEquals.newUrl = scheme + "://" + host + path + "?" + query;
		}
		
		return urlEquals;
	}
	
	
	/**
	 * 입력한 URL이 APP버전의 URL인지 판단한다.
	 * mb_os=android 파라메터가 있으면 APP버전으로 인식한다.
	 */
	public boolean isAppUrl(String srcUrl)
	{
		// Parse failures leave the result false.
		boolean isAppUrl = false;
		
		Uri uri;
		try {
			uri = Uri.parse(srcUrl);
			String appOs = uri.getQueryParameter(KEY_APP); 
			
			if(!TextUtils.isEmpty(appOs) && appOs.equals(VALUE_APP))
			{
				isAppUrl = true;
			}
		} catch (Exception e) {
		}
		
		return isAppUrl;
	}
	
	/**
	 * Returns a negative offset into the back list for onBackPressListener1. Each step compares
	 * the item at current plus offset with the current page and the ignore list and steps one
	 * further back on a match. Recursion ends when getItemAtIndex returns null past the start.
	 * With history [home, list, login, detail] at index 3 and login ignored: 0 matches the current
	 * page and moves to -1, login is ignored and moves to -2, list passes, so the result is -2.
	 */
	private int checkGoBackIdx(int idxBack, List<String> urlIgnoreList)
	{
		WebBackForwardList mWebBackForwardList = copyBackForwardList();
		
		//BackForward 출력해 보고
		Log.d(TAG, "--------------------------------------");
		for(int i=0; i<mWebBackForwardList.getSize(); i++)
			Log.d(TAG, "list "+i+" : "+mWebBackForwardList.getItemAtIndex(i).getUrl());
		Log.d(TAG, "--------------------------------------");
		
		int idxCur=mWebBackForwardList.getCurrentIndex();
		WebHistoryItem webHistoryItemNext=mWebBackForwardList.getItemAtIndex(idxCur+idxBack);
		if(webHistoryItemNext!=null)
		{
			String urlNex= webHistoryItemNext.getUrl();
			String urlAbsNex=getAbsorutePath(webHistoryItemNext.getUrl());
			WebHistoryItem webHistoryItemCurrent=mWebBackForwardList.getItemAtIndex(idxCur);

			if(webHistoryItemCurrent!=null)
			{
				String urlAbsCurrent = getAbsorutePath(webHistoryItemCurrent.getUrl());				
				//이동할 History와 현재 URL이 같으면, 이전 페이지가 하나더 밀린다.
				if(urlAbsNex.equals(urlAbsCurrent)){
					--idxBack;
					idxBack = checkGoBackIdx(idxBack, urlIgnoreList);
				}
			}
			
			if(isEqualsPath(urlNex, urlIgnoreList)){
				--idxBack;
				idxBack = checkGoBackIdx(idxBack, urlIgnoreList);
			}
			
		}

		return idxBack;
	}
	

	/**
	 * 백 키를 처리한다.
	 * @return true : 이벤트 처리가 되었다.
	 */
	public final boolean onBackPressListener()
	{
		//Default는 주어진 이벤트를 처리하는 중이라고 판단하고
		//이벤트를 종료시킨다.
		boolean flag = true;
		// Returns true when the view handled the key, false to let the activity act. An open popup
		// goes to onClosePopup. A current page on a home path returns false. Otherwise the history
		// is scanned backward, skipping home paths, the login-state ignore list and the current
		// path. With [home, login, detail] and login ignored, index 1 and index 0 are both
		// skipped, so home is loaded again through loadAppUrl rather than by going back.
		boolean isLogined = false;
		
		
		if( !TextUtils.isEmpty(popupCloseAnchor))
		{
			if(mCallBack.onClosePopup(this, popupCloseAnchor))
			{
				return flag;
			}
		}
		
		if(mCallBack != null)
		{
			isLogined = mCallBack.isLogin();
		}
		
		try
		{
			// Reset first so that any exception below ends in a false return.
			isBackHistory = false;
			WebBackForwardList mWebBackForwardList = copyBackForwardList();
			String urlCur = mWebBackForwardList.getCurrentItem().getUrl();
			Uri uriCur = Uri.parse(urlCur);
			
			ALog.p(TAG, uriCur);
			ALog.p(TAG, this);
			
			if(this.canGoBack())
			{
				ALog.p("nnn", "------------isLogined "+isLogined+"----------------");
				ALog.p("nnn", this);
				ALog.p("nnn", "----------------------------------");
				
				/**
				 * 해당 페이지가 홈의 경로면 백바를 무시한다.
				 */
				if(isEqualsPath(urlCur, urlListHome))
				{
					return false;
				}
				
				
				 
				List<String> urlIgnoreList = new ArrayList<String>();
				//Home페이지 경로 등록
				urlIgnoreList.addAll(urlListHome);
				
				//로그인 상태에 따라..뒤로가기 무시할 경로를 가져온다.
				if(isLogined)
				{
					urlIgnoreList.addAll(backIgnoreUrlListLogined);
				}
				else
				{
					urlIgnoreList.addAll(backIgnoreUrlListLogouted);
				}
				
				// The current path is ignored too, so reloads or repeated entries of the same page
				// are skipped in one press.
				urlIgnoreList.add(urlCur);
				
				Log.i("9i9i", "------------isLogined "+isLogined+" / urlIgnoreList----------------");
				ALog.p("9i9i", urlIgnoreList);
				Log.i("9i9i", "----------------------------------");
				for (int i = 0; i < mWebBackForwardList.getSize(); i++)
				{
					Log.e("9i9i", mWebBackForwardList.getItemAtIndex(i).getUrl());
				}
				Log.i("9i9i", "----------------------------------");

				
				String nextUrl="";
				int nextIdx = mWebBackForwardList.getCurrentIndex() - 1;
				
				// The loop stops at the first entry whose path is not ignored; reaching -1 means
				// nothing usable is left.
				for (nextIdx = mWebBackForwardList.getCurrentIndex() - 1; nextIdx >= 0; nextIdx--) {
					nextUrl = mWebBackForwardList.getItemAtIndex(nextIdx).getUrl();
					if( !isEqualsPath(nextUrl, urlIgnoreList) ){
						break;
					}
				}
				
				Log.e("9i9i", "nextIdx : " + nextIdx+" > "+nextUrl);
				
				if(nextIdx<0)
				{
					loadAppUrl(URL_HOME);
				}
				else
				{
					int backStep = mWebBackForwardList.getCurrentIndex() - nextIdx;
					Log.e("9i9i", "backStep : " + backStep);
					
					if( backStep <= 0 )
					{
						loadAppUrl(URL_HOME);
					}
					else
					{
						// backStep is the distance from the current index, for example 3 - 1 = 2,
						// so goBackOrForward(-2).
						goBackOrForward(-backStep);
					}
				}				
				
				// Marks the navigation as back-driven so onPageStarted does not treat the loaded
				// page as a fresh login or logout.
				isBackHistory = true;
			}
			else
			{
				// Without history, any non-home page goes to the home page; on a home page the
				// method returns false.
				if(!isEqualsPath(urlCur, urlListHome))
				{
					isBackHistory = true;
					loadAppUrl(URL_HOME);
				}
			}
		}
		catch(Exception e)
		{
		}

		return isBackHistory;
	}
	
	/**
	 * Variant that first calls the page's androidBack() through a javascript: URL and then applies
	 * the same rules, using checkGoBackIdx; the current path is not added to the ignore list here.
	 */
	public final boolean onBackPressListener1()
	{
	    loadUrl("javascript:androidBack();");
	    
		//Default는 주어진 이벤트를 처리하는 중이라고 판단하고
		//이벤트를 종료시킨다.
		boolean flag = true;
		boolean isLogined = false;
		
		if( !TextUtils.isEmpty(popupCloseAnchor))
		{
			if(mCallBack.onClosePopup(this, popupCloseAnchor))
			{
				return flag;
			}
		}
		
		if(mCallBack != null)
		{
			isLogined = mCallBack.isLogin();
		}
		
		try
		{
			isBackHistory = false;
			WebBackForwardList mWebBackForwardList = copyBackForwardList();
			String urlCur = mWebBackForwardList.getCurrentItem().getUrl();
			Uri uriCur = Uri.parse(urlCur);
			
			ALog.p(TAG, uriCur);
			ALog.p(TAG, this);
			
			if(this.canGoBack())
			{
				ALog.p("nnn", "------------isLogined "+isLogined+"----------------");
				ALog.p("nnn", this);
				ALog.p("nnn", "----------------------------------");
				
				/**
				 * 해당 페이지가 홈의 경로면 백바를 무시한다.
				 */
				if(isEqualsPath(urlCur, urlListHome))
				{
					return false;
				}
				
				
				List<String> urlIgnoreList = new ArrayList<String>();
				//Home페이지 경로 등록
				urlIgnoreList.addAll(urlListHome);
				
				//로그인 상태에 따라..뒤로가기 무시할 경로를 가져온다.
				if(isLogined)
				{
					urlIgnoreList.addAll(backIgnoreUrlListLogined);
				}
				else
				{
					urlIgnoreList.addAll(backIgnoreUrlListLogouted);
				}
				
				ALog.p("nnn", "------------isLogined "+isLogined+" / urlIgnoreList----------------");
				ALog.p("nnn", urlIgnoreList);
				ALog.p("nnn", "----------------------------------");

				//기본적으로 이전 페이지로 이동
				int idxBack=0;
				
				idxBack=checkGoBackIdx(idxBack, urlIgnoreList);
				Log.i(TAG, "onBaseTopBack idxBack : "+idxBack);
				int idxCur=mWebBackForwardList.getCurrentIndex();
				WebHistoryItem webHistoryItemNext=mWebBackForwardList.getItemAtIndex(idxCur+idxBack);
				if(webHistoryItemNext!=null)
				{
					String urlNex=webHistoryItemNext.getUrl();
					ALog.p("nnn", "--------------onBackPressListener--------------");
					ALog.p("nnn", urlNex);
					ALog.p("nnn", "----------------------------------");
					
					
					//이동할 페이지가 무시할 경로이면 홈으로 이동한다.					
					if(isEqualsPath(urlNex, urlIgnoreList)){
						loadAppUrl(URL_HOME);
						
					}else{
						goBackOrForward(idxBack);
					}
				}
				else
				{
					ALog.p("nnn", "--------------onBackPressListener--------------");
					ALog.p("nnn", URL_HOME);
					ALog.p("nnn", "----------------------------------");
					
					loadAppUrl(URL_HOME);
				}
				isBackHistory = true;
			}
			else
			{
				if(!isEqualsPath(urlCur, urlListHome))
				{
					isBackHistory = true;
					loadAppUrl(URL_HOME);
				}
			}
		}
		catch(Exception e)
		{
		}

		return isBackHistory;
	}
	
	/**
	 * URL_INDEX가 지정되어 있고 기본 인덱스와 다른지 확인
	 * @return
	 */
	private boolean isDefaultIndex(){		
		// True only when URL_INDEX is set and differs from index.php; checkAppUrl then redirects
		// root and index.php requests to URL_HOME.
		boolean result=false;
		
		if( !TextUtils.isEmpty(URL_INDEX) )
		{
			if(!URL_INDEX.equals(URL_LAST_PATH_SEGMEN_INDEX_DEFAULT))
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 두 URL의 scheme, host, path가 같으면 true
	 * @param url1
	 * @param url2
	 * @return
	 */
	private boolean equalsUrlRealPath(Object url1, Object url2)
	{
		// Both URLs are reduced by getAbsorutePath, so query strings and fragments never affect
		// the result.
		boolean result = false;
		
		String urlAbs1 = getAbsorutePath(url1);
		String urlAbs2 = getAbsorutePath(url2);
		
		if(urlAbs1.equals(urlAbs2))
		{
			result = true;
		}
		
		return result;
	}
	
	private boolean isEqualsPath(String strUrl, List<String> urlList)
	{
		boolean isEquals = false;
		
		Uri srcUri = Uri.parse(strUrl);
		if(srcUri != null)
		{
			for(String str : urlList)
			{
				Uri uri = Uri.parse(str);
				String path = AString.getString(srcUri.getPath());
				
				if(!TextUtils.isEmpty(path) && path.equals(uri.getPath()))
				{
					isEquals = true;
					break;
				}
			}
		}
		
		return isEquals;
	}
	
	
	/**
	 * Hooks the host implements; the non-abstract ones provide defaults that decide whether
	 * special links are consumed.
	 */
	public abstract static class CallBack {
		public abstract boolean isLogin();
		public abstract boolean onChangedLoginAuto(boolean isLoginAuto);
		public abstract boolean onChangedLogin(boolean isLogin, boolean isLoginAuto, String url);
		public abstract boolean onLogin();
		public abstract boolean onSetLoginIdPassword(String id, String password, String isLoginAuto, String isIdAuto);
		public abstract boolean onSearchLocation();
		public void onLoginSns(Bundle data)
		{
			//SNS Login
		}
		
		public boolean onAppLogin(Activity mActivity, WebView webView, String url)
		{
			return false;
		}
		
		
		/**
		 * 
		 * @param webView
		 * @return true : 이벤트 처리가 되었다.
		 */
		public boolean onClosePopup(WebView webView, String anchor)
		{
			// The default loads the anchor as a URL and returns true, so the back press stops
			// there.
			ALog.p(TAG, "onClosePopup()");
			
			webView.loadUrl(anchor);
			
			return true;
		}
		
		
		/**
		 * Returns true by default, so links with the play path segment are consumed and not loaded
		 * unless a subclass changes this.
		 */
		public boolean onYoutubePlay(Activity mActivity, WebView webView, String url)
		{
			boolean isProc = true;
			
			return isProc;
		}
		
		
		/**
		 * Returns true by default, so app_blank.php links are consumed without loading.
		 */
		public boolean onBlank(WebView webView, String url)
		{
			return true;
		}
		
		/**
		 * Returns false by default, so app_link.php pages load normally.
		 */
		public boolean onAppLink(Activity mActivity, String type, String name, String caption, String description, String img_url, String link)
		{
			boolean isProc = false;
			
			return isProc;
		}
		
		/**
		 * The default simply navigates to return_url.
		 */
		public void onCompleteAtFirstUpdateGcmRegId(WebView webView, String return_url)
		{
			webView.loadUrl(return_url);
		}
		
		public abstract String onGcmRegId();
		
		public abstract boolean onSoftInputAdjustResize(boolean isAdjustResize);
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
		
		public void onPageFinished(WebView view, String url) {
		}
		
		public abstract boolean onOpenImagePicker(String receivedObjId, String folder_name, String picker_01, String picker_02);
		
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
		
		/**
		 * Only progress 0 and 100 act, showing and dismissing the app's progress dialog; values in
		 * between are ignored.
		 */
		public void onProgressChanged(Activity mActivity, WebView view, int newProgress) {
			switch (newProgress) {
			case 0:
				if(mActivity != null || mActivity instanceof RcgFragmentActivity) ((RcgFragmentActivity) mActivity).getRcgApp().showProgressDialog();
				break;
			case 100:
				if(mActivity != null || mActivity instanceof RcgFragmentActivity) ((RcgFragmentActivity) mActivity).getRcgApp().dismissProgressDialog();
				break;
			}
		}
		
		public abstract void onPickedImg(String receivedObjId, String folder_name, String calltype, String anotherId, File file, String imageMimetype, String base64EncodedImage);
		
	}
	
	

	
	/**
	 * The host activity must forward results here. Only the chooser request with a pending
	 * callback is handled. A null intent means the camera path, and an empty capture file (cancel)
	 * becomes null. Always returns false, so the caller can go on with its own handling.
	 */
	public boolean onActivityResult(int requestCode, Intent intent) {
		if (requestCode == REQ_FILECHOOSER && mUploadMessage!=null) {	
			Uri result = null;
			try
			{
				if (intent == null) //Intent가 null이면 카메라로 촬영한 이미지를 사용한다. (취소하면 파일이 비어 있다)
				{
					result = new File(mCapturedImageURI.getPath()).length() > 0 ? mCapturedImageURI : null;
				}
				else
				{
					result = intent.getData();
				}
				
			}
			catch(Exception e)
			{
				// On an exception the error is shown and the result stays null.
				Toast.makeText(mActivity, "activity :"+e, Toast.LENGTH_LONG).show();
			}
			
			// The callback is always answered, with null when nothing was picked, and then cleared
			// so a later chooser can store a new one.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		
		return false;
	}
	
	private class RcgJavascriptInterface {
		//구글 음성인식
        public static final int GOOGLE_STT = 1001;
		public static final int REQUEST_SETTING = 2001;
		private int mSelectedIndex;        
		private String mSttTargetId;
	    private WebView mWebView;
	    private TelephonyManager mTelephonyManager;
	    private RcgFragmentActivity mActivity;
	    
	    public RcgJavascriptInterface(RcgFragmentActivity activity, WebView webView) {
	        mWebView = webView;
	        mActivity = activity;
	        mTelephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    }

	    /**
	     * 직접 시스템 백버튼 작동
	     */
	    @JavascriptInterface
	    public void onBackPressed() {
	    	// The system back press is posted to the UI thread, so it reaches the activity's
	    	// normal back handling and from there this view's back logic.
	    	ALog.p(TAG, "onBackPressed()");
	    	
	    	mActivity.runOnUiThread(new Runnable() {
	    		public void run() {
	    			mActivity.onBackPressed();
	    		}
	    	});
	    }

	    /**
	     * Activity 종료
	     */
	    @JavascriptInterface
	    public void finish() {
	    	// Ends the activity directly from the bridge thread without posting.
	    	ALog.p(TAG, "finish()");
	    	
	    	mActivity.finish();
	    }

	    @JavascriptInterface
	    public void toastShort(final String msg) {
	    	ALog.p(TAG, "toastShort() msg = "+msg);
			
	    	mActivity.runOnUiThread(new Runnable() {
	    		public void run() {
	    			AUtil.showToastMsg(mActivity, msg);
	    		}
	    	});
	    }
	    
	    /**
	     * 한국 폰번호 반환
	     * @param divider 컴마같은 구분자로 사용할 문자열
	     */
	    @JavascriptInterface
	    public String getKrPhoneNumber(String divider) {
	    	// The divider is handed to AUtil.getKrPhoneNum, which formats the number.
	    	ALog.p(TAG, "getKrPhoneNumber() divider = "+divider);
	        
	    	return AUtil.getKrPhoneNum(mActivity, divider);
	    }

	    /**
	     * OK 버튼 만 있는 다이얼로그
	     */
	    @JavascriptInterface
	    public void alert(final String msg) {
	    	// Shows the app's confirm dialog with one OK button on the UI thread.
	    	ALog.p(TAG, "alert() msg = "+msg);
	    	mActivity.runOnUiThread(new Runnable() {
	    		public void run() {
	    			mActivity.getRcgApp().showConfirm(msg);
	    		}
	    	});
	    }
	    
	    /**
	     * 지메일 or Email 받아오기
	     */
		@JavascriptInterface
	    public String getEmail() {
			// Scans the device accounts and keeps the first name containing each of four fixed
			// domain substrings. It returns them in a fixed priority, falls back to the first
			// account if it matches the address pattern, and otherwise returns an empty string,
			// never null.
			String gmail = null;
			String daum = null;
			String naver = null;
			String hanmail = null;
			String regExp = "([_0-9a-zA-Z-]+[_a-z0-9-.]{1,})@([a-z0-9-]{2,}.[a-z0-9]{1,}.[a-z0-9]{1,})*";
	    	AccountManager accountManager = AccountManager.get(mActivity);
	    	
	    	Account[] accounts = accountManager.getAccounts();
	    	
			for (Account c:accounts)
			{
				if( c.name.contains("gmail") && gmail==null )
				{
					gmail = c.name;
				}
				
				if( c.name.contains("daum") && daum==null )
				{
					daum = c.name;
				}
				
				if( c.name.contains("hanmail") && hanmail==null )
				{
					hanmail = c.name;
				}
				
				if( c.name.contains("naver") && naver==null )
				{
					naver = c.name;
				}
			}
			
			if(gmail==null)
			{
				if(daum!=null)
				{
					gmail = daum;
				}
				else
				{
					if(hanmail!=null)
					{
						gmail = hanmail;
					}
					else
					{
						if(naver!=null)
						{
							gmail = naver;
						}
						else
						{
							if(accounts.length > 0 && accounts[0].name.matches(regExp) )
							{
								gmail = accounts[0].name;
							}
							else
							{
								gmail = "";
							}							
						}
					}
				}
			}
			
			return gmail;
	    }
	    
	    /**
	     * 이미지 피커 열기
	     * @param receivedObjId 전달 인자
	     */
	    @JavascriptInterface
	    public boolean openImagePicker(String receivedObjId, String folder_name, String picker_01, String picker_02) {
	    	// Also reached from shouldOverrideUrlLoading for rcgcall picker links and
	    	// picker_image.php; returns false when no callback is set.
	    	ALog.p(TAG, "onPickerImage() receivedObjId = "+receivedObjId);
	    	
	    	return mCallBack != null ? mCallBack.onOpenImagePicker(receivedObjId, folder_name, picker_01, picker_02) : false;
	    }
		
		/**
		 * The status is lowercased and checked against VALUES_OK, so Yes or ON count as true.
		 */
		@JavascriptInterface
		public boolean changeLoginAuto(String status) {
			boolean isLoginAuto = AString.isEquals(status.toLowerCase(), VALUES_OK);
			
			return mCallBack != null ? mCallBack.onChangedLoginAuto(isLoginAuto) : false;
		}
		
		@JavascriptInterface
		public boolean login() {
			return mCallBack != null ? mCallBack.onLogin() : false;
		}
		
		@JavascriptInterface
		public boolean onSoftInputAdjustResize(String status) {
			boolean isSoftInputAdjustResize = AString.isEquals(status.toLowerCase(), VALUES_OK);
			
			return mCallBack != null ? mCallBack.onSoftInputAdjustResize(isSoftInputAdjustResize) : false;
		}
		
		@JavascriptInterface
		public boolean onSetLoginIdPassword(String id, String password, String is_login_auto, String is_id_auto) {
	    	ALog.p(TAG, "onSetLoginIdPassword()");
			
			return mCallBack != null ? mCallBack.onSetLoginIdPassword(id, password, is_login_auto, is_id_auto) : false;
		}
		
		@JavascriptInterface
		public boolean searchLocation() {
	    	ALog.p(TAG, "searchlocation()");
			
			return mCallBack != null ? mCallBack.onSearchLocation() : false;
		}
		
		/**
		 * The version is pushed back by calling the page's app_receiver_version(code, name) on the
		 * main looper, because loadUrl must run on the UI thread. It always returns true.
		 */
		@JavascriptInterface
		public boolean setVersion() {
	    	ALog.p(TAG, "setVersion()");
			
			final String version_code = String.valueOf(AUtil.getVersion(mActivity));
			final String version_name = AUtil.getVersionName(mActivity);
			
			Handler handler = new Handler(Looper.getMainLooper()); 
			handler.post(new Runnable(){ 
			    public void run(){
			    	callJavascript("app_receiver_version('"+version_code+"', '"+version_name+"')");
				}
			});
			
			return true;
		}
		
		/**
		 * Always returns true; the activity creates the icon link.
		 */
		@JavascriptInterface
		public boolean onCreateIconLink(String title, String link, String imgUrl) {
	    	ALog.p(TAG, "onCreateIconLink()");
			
			mActivity.onCreateIconLink(title, link, imgUrl);
			
			return true;
		}
		
		/**
		 * Returns true whatever the callback decides, unlike the same path in
		 * shouldOverrideUrlLoading.
		 */
		@JavascriptInterface
		public boolean onAppLink(String type, String name, String caption, String description, String img_url, String link) {
	    	ALog.p(TAG, "onAppLink()");
	    	
	    	if(mCallBack != null)
			{
	    		mCallBack.onAppLink(mActivity, type, name, caption, description, img_url, link);
			}
			
			return true;
		}
	    
		@JavascriptInterface
		public boolean onBlank(String url) {
	    	ALog.p(TAG, "onBlank()");
			
			if(mCallBack != null)
			{
				mCallBack.onBlank(mWebView, url);
			}
			
			return true;
		}
	    
	}
    
    /**
     * Forwards progress to the callback and turns every file-input request into one chooser that
     * answers through onActivityResult.
     */
    private class RcgWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			if(mCallBack != null) mCallBack.onProgressChanged(mActivity, view, newProgress);						
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		// Android 5.0 and newer call this instead of openFileChooser.
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Wraps the single Uri in an array; null stays null, which tells the WebView the pick
			// was cancelled.
			openFileChooser(new ValueCallback<Uri>() {
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value != null ? new Uri[] { value } : null);
				}
			});
			return true;
		}

		/**
		 * Stores the callback, makes a new file for a camera shot, and opens a chooser that
		 * combines a gallery picker with one explicit camera intent per capture activity. Each
		 * camera intent writes to that file.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            mUploadMessage = uploadMsg;						

            File imagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), mActivity.getPackageName());

            // Creates a package-named folder under the public pictures directory when it is
            // missing; the mkdir result is not checked.
            if (!imagePath.exists())
                imagePath.mkdir();

            // Create file for captured image
            File newFile = FileCache.getInstance(mActivity).getFile("img_"+new Date().getTime()+".jpg");

            mCapturedImageURI = Uri.fromFile(newFile);

            // Camera
            final List<Intent> cameraIntents = new ArrayList<Intent>();
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final PackageManager packageManager = mActivity.getPackageManager();
            final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for(ResolveInfo res : listCam) {
               final String packageName = res.activityInfo.packageName;
               final Intent i = new Intent(captureIntent);
               // Each capture activity gets its own copy of the intent, pinned to it by component
               // and package, so it appears as a separate choice.
               i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
               i.setPackage(packageName);
               i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
               cameraIntents.add(i);
            }

            // Filesystem
            final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.setType("image/*");

            // Chooser of filesystem options
            final Intent chooserIntent = Intent.createChooser(galleryIntent, "File Chooser");

            // Add the camera options
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

            mActivity.startActivityForResult(chooserIntent, REQ_FILECHOOSER);                        
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks console messages as handled after logging them.
			Log.e("raon", cm.message() + " -- From Line " + cm.lineNumber() + "of" + cm.sourceId());
			return true;
		}		
	}
	
	/**
	 * Lowercase strings accepted as true for login status, auto-login and soft-input flags; input
	 * is lowercased before the comparison.
	 */
	private static final String[] VALUES_OK = { "y", "yes", "on", "checked", "1", "success" };
	
	/**
	 * Runs the page lifecycle: login and logout detection at start, link routing in
	 * shouldOverrideUrlLoading, and history clearing plus the version push at finish.
	 */
	class RcgWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(mActivity != null || mActivity instanceof RcgFragmentActivity) mActivity.getRcgApp().showProgressDialog();
			ALog.p(TAG, "onPageStarted() - url : "+url);
			RcgHttpContext.getInstance().readCookiesAtWebView("uuu", url);
			
			String lastPathSegment = "";
			String rcg_app_act = "";
			String login_check_status = "";
			String login_check_auto_login = "";
			
			Uri uri = null;
			try {
				uri = Uri.parse(url);
				lastPathSegment = AString.getString(uri.getLastPathSegment());
				rcg_app_act = AString.getString(uri.getQueryParameter(KEY_RCG_APP_ACT));
				login_check_status = AString.getString(uri.getQueryParameter(KEY_LOGIN_CHECK_STATUS));
				login_check_auto_login = AString.getString(uri.getQueryParameter(KEY_LOGIN_AUTO_STATUS));
			} catch (Exception e) {
			}
			ALog.p(TAG, uri);
			
			if( !RcgWebView.this.isBackHistory)
			{
				/**
				 * 로그인 체크 가로채기
				 * 
				 */
				if(rcg_app_act.equals(RCG_APP_ACT_LOGIN_CHECK))
				{
					boolean isLogin = AString.isEquals(login_check_status.toLowerCase(), VALUES_OK);
					boolean isLoginAuto = AString.isEquals(login_check_auto_login.toLowerCase(), VALUES_OK);
					
					isClearHistory = true;
					if(RcgWebView.this.mCallBack != null)
					{
				    	if(mActivity == null)
				    		Log.d("toto", "getRcgApp mActivity 11 : "+mActivity);
						
						RcgWebView.this.mCallBack.onChangedLogin(isLogin, isLoginAuto, url);
					}
				}
				//로그아웃 가로채기
				else if(lastPathSegment.equals(URL_LAST_PATH_SEGMENT_LOGOUT))
				{
					isClearHistory = true;
					if(RcgWebView.this.mCallBack != null)
					{
						RcgWebView.this.mCallBack.onChangedLogin(false, false, url);
					}
				}
			}
			else
			{
				// A back-driven page skips interception once, and the flag is reset so the next
				// page is checked again.
				RcgWebView.this.isBackHistory = false;
			}
			
			if(isEqualsPath(url, urlListHome))
			{
				isClearHistory = true;
			}

			if(RcgWebView.this.mCallBack != null)
			{
				RcgWebView.this.mCallBack.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			ALog.p(TAG, "shouldOverrideUrlLoading() - url : "+url);
			
			String lastPathSegment = "";
			String scheme = "";
			String host = "";
			
			Uri uri = null;
			try {
				uri = Uri.parse(url);
				scheme = AString.getString(uri.getScheme());
				host = AString.getString(uri.getHost());
				lastPathSegment = AString.getString(uri.getLastPathSegment());
			} catch (Exception e) {
			}
			ALog.p(TAG, uri);

			if(RcgWebView.this.mCallBack != null)
	    	{
	    		//Callback을 먼저 줘서 이벤트 처리가 되었는지 여부를 파악해서
	    		//Base처리를 할지 말지를 판단한다.
	    		boolean isLoginCheck = RcgWebView.this.mCallBack.shouldOverrideUrlLoading(view, url);
	    		if (isLoginCheck) return true;
	    		
	    		
	    		ALog.p("uuu", "lastPathSegment : " + lastPathSegment);
	    		if(lastPathSegment.equals(URL_LAST_PATH_SEGMENT_APP_BLANK))
	    		{
	    			String link = AString.getString(uri.getQueryParameter("url"));
	    			String type = AString.getString(uri.getQueryParameter("type"));
	    			ALog.p("uuu", "link : " + link);
	    			
	    			// The target is passed as link?&type=value; a true result consumes the click.
	    			boolean isBlank = RcgWebView.this.mCallBack.onBlank(view, link+"?&type="+type);
	    			if(isBlank) return isBlank;
	    		}
	    		
	    		//유튜브 실행
	    		if(lastPathSegment.equals(URL_LAST_PATH_SEGMENT_APP_YOUTUBE_PLAY) &&  RcgWebView.this.mCallBack.onYoutubePlay(mActivity, view, url))
	    		{
	    			return true;
	    		}
	    		//open Popup 닫기
	    		if( lastPathSegment.equals(URL_LAST_PATH_SEGMENT_APP_POPUP) )
				{
					// Remembers the popup's close URL so the next back press can load it through
					// onClosePopup.
					popupCloseAnchor = AString.getString(uri.getQueryParameter(KEY_APP_POPUP_CLOSE));
				}
				else
				{
					//Popup이 아니면 PopupAnchor를 없엔다.
					popupCloseAnchor="";
				}
				
				//앱 링크 URL(Widget등에서 해당 앱 글을 보기 위한 URL)
	    		if(lastPathSegment.equals(URL_LAST_PATH_SEGMENT_APP_LINK))
				{
					String type = AString.getString(uri.getQueryParameter(KEY_APP_LINK_TYPE_TYPE));
					String name = AString.getString(uri.getQueryParameter(KEY_APP_LINK_TYPE_NAME));
					String caption = AString.getString(uri.getQueryParameter(KEY_APP_LINK_TYPE_CAPTION));
					String description = AString.getString(uri.getQueryParameter(KEY_APP_LINK_TYPE_DESCRIPTION));
					String img_url = AString.getString(uri.getQueryParameter(KEY_APP_LINK_TYPE_IMAGE_URL));
					String link = AString.getString(uri.getQueryParameter(KEY_APP_LINK_TYPE_LINK));
					
					boolean isAppLink = RcgWebView.this.mCallBack.onAppLink(mActivity, type, name, caption, description, img_url, link);
					if(isAppLink) return isAppLink;
				}
	    		
	    		//SNS Login URL
	    		if(lastPathSegment.equals(URL_LAST_PATH_SEGMENT_APP_SNS_LOGIN) &&  RcgWebView.this.mCallBack.onAppLogin(mActivity, view, url))
	    		{
	    			return true;
	    		}
	    	}
			
			
			//메일, 전화 링크는 외부 앱으로 연다.
			if (url.startsWith("mailto:") || url.startsWith("tel:"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
				return true;
			}
			//다른 사이트의 웹 페이지는 브라우저로 연다. App 브리지는 앱 사이트의 페이지에만 열린다.
			if ((scheme.equals("http") || scheme.equals("https")) && !TextUtils.isEmpty(URL_HOST) && !host.equalsIgnoreCase(URL_HOST))
			{
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}
			if( scheme.equals(URL_CALL_SCHEME))
			{
				if(rcgJavascriptInterface != null)
				{
					if(host.equals(URL_CALL_HOST_PICKER_IMAGE))
					{
						String receivedObjId = AString.getString(uri.getQueryParameter(URL_CALL_PARAM_PICKER_ID));
						String folder_name = AString.getString(uri.getQueryParameter(URL_CALL_PARAM_PICKER_FOLDER));
						String picker_01 = AString.getString(uri.getQueryParameter(URL_CALL_PARAM_PICKER_01));
						String picker_02 = AString.getString(uri.getQueryParameter(URL_CALL_PARAM_PICKER_02));
						//이미지 선택
						boolean isProc = rcgJavascriptInterface.openImagePicker(receivedObjId, folder_name, picker_01, picker_02);
						if(isProc) return true;
					}
				}
				// rcgcall links are always consumed, handled or not, so the WebView never tries to
				// load the custom scheme.
				return true;
			}
			else if(rcgJavascriptInterface != null)
			{
				if(lastPathSegment.equals(URL_LAST_PATH_SEGMENT_PICKER_IMAGE))
				{
					String receivedObjId = AString.getString(uri.getQueryParameter(KEY_PICKER_ID));
					String folder_name = AString.getString(uri.getQueryParameter(KEY_PICKER_FOLDER_NAME));
					String calltype = AString.getString(uri.getQueryParameter(KEY_PICKER_CALL_TYPE));
					//이미지 선택
					boolean isProc = rcgJavascriptInterface.openImagePicker(receivedObjId, folder_name, calltype, "");
					if(isProc) return true;
				}
				if(lastPathSegment.equals(URL_LAST_PATH_SEGMENT_LOGIN_AUTO))
				{
					String status = AString.getString(uri.getQueryParameter(KEY_LOGIN_AUTO_STATUS));
					boolean isProc = rcgJavascriptInterface.changeLoginAuto(status);
					if(isProc) return true;
				}
				
				if(lastPathSegment.equals(URL_LAST_PATH_SEGMENT_SEARCH_LOCATION))
				{
					boolean isProc = rcgJavascriptInterface.searchLocation();
					if(isProc) return true;
				}
			}
			
			//App로 실행되어야하는 URL이면 쿼리파라메터에 mb_os=android 를 붙여서 로딩한다.
			UrlEquals appUrlEquals = getAppUrlEquals(url);
			if(appUrlEquals.isUpdate)
			{
				loadUrl(appUrlEquals.newUrl);
				return true;
			}
			
			return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			//인증서를 검증할 수 없는 페이지는 로딩하지 않는다.
			handler.cancel();
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			ALog.p(TAG, "onPageFinished() - url : "+url);
			ALog.p(TAG, "onPageFinished() - cookies : "+CookieManager.getInstance().getCookie(url));
			super.onPageFinished(view, url);
			if(mActivity != null || mActivity instanceof RcgFragmentActivity) mActivity.getRcgApp().dismissProgressDialog();
			
			String lastPath = "";
			
			Uri uri = null;
			try {
				uri = Uri.parse(url);
				lastPath = AString.getString(uri.getLastPathSegment());
			} catch (Exception e) {
			}
			ALog.p(TAG, uri);
			
			if(isClearHistory)
			{
				isClearHistory = false;
				// Runs after the page finishes so the new page stays as the only history entry and
				// back cannot return to the earlier login state.
				clearHistory();
			}
			
			if(RcgWebView.this.mCallBack != null)
	    	{
	    		RcgWebView.this.mCallBack.onPageFinished(view, url);
	    	}
			
			if(lastPath.equals(URL_LAST_PATH_SEGMENT_SETTING))
	    	{	    		
	    		rcgJavascriptInterface.setVersion();
	    	}
		}
		
	}
	
	/**
	 * Result of getAppUrlEquals: isUpdate is true when any URL part was substituted or the marker
	 * was added, and newUrl holds the rebuilt address.
	 */
	public class UrlEquals{
		boolean isUpdate = false;
		String srcUrl = "";
		String newUrl = "";
		
		public UrlEquals(String srcUrl) {
			this.srcUrl = srcUrl;
		}
		
		/**
		 * Writes the flag and both URLs under the given tag, for tracing loadAppUrl.
		 */
		public void log(String TAG)
		{
			ALog.p(TAG, "************** UrlEquals ******************");
			ALog.p(TAG, "isUpdate : "+isUpdate);
			ALog.p(TAG, "srcUrl : "+srcUrl);
			ALog.p(TAG, "newUrl : "+newUrl);
			ALog.p(TAG, "*******************************************");
		}
	}
}
