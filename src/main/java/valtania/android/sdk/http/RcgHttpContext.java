/*
 * Holds one process-wide HTTP context whose cookie store is shared between Apache HttpClient
 * requests and the Android WebView cookie jar. It also keeps request defaults: encoding, default
 * parameters, the expected return type, and the response keys and values that mark a result.
 * getInstance creates the single instance under the class lock. init stores the Android Context
 * and then resets cookies through startSessionToWebkit, so it must run before any method that uses
 * the context. Cookies go from the store to CookieManager through sendCookiesToWebView or
 * setCookiesToWebView, and come back through receiveFromWebView or receiveCookiesFromWebView; each
 * of these reads the store fresh from the ClientContext.COOKIE_STORE attribute.
 */
package valtania.android.sdk.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import valtania.android.sdk.util.ALog;

public class RcgHttpContext {
	/**
	 * Single shared instance, created and read only inside the class-wide lock in getInstance.
	 */
	private static volatile RcgHttpContext rcgHttpContext;
	/**
	 * Replaced as a whole by clearCookies, so a caller that kept the result of getHttpContext
	 * across a clear still holds the old store.
	 */
	private HttpContext httpContext;
	private Context context 	= null;
	private String encoding 	= "UTF-8";
	/**
	 * Grows with each addDefaultParam call and keeps a repeated name as a separate pair;
	 * getDefaultParam hands out this same list.
	 */
	private List<NameValuePair> defaultParam = new ArrayList<NameValuePair>();
	private RETURN_TYPE returnType = RETURN_TYPE.NONE;

	/**
	 * Response keys and marker values returned by the getters; setKeyAtResult replaces the first
	 * two together.
	 */
	private String key_result     = "result";
	private String key_result_msg = "result_text";
	private String key_list       = "_list";
	private String value_ok       = "ok";
	private String value_fail     = "error";

	/**
	 * Set by init; when true, removeSessionToWebkit also wipes the WebView cookies and deletes its
	 * databases.
	 */
	private boolean isRemoveCookie = false;

	/**
	 * Private, so instances come only from getInstance. The context starts with an empty
	 * BasicCookieStore under ClientContext.COOKIE_STORE, the attribute every cookie method below
	 * reads.
	 */
	private RcgHttpContext(){
		synchronized(RcgHttpContext.class) {
			httpContext = new BasicHttpContext();
			httpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
		}
	}

	/**
	 * The null test and the creation both run under the class lock, so two threads racing here
	 * receive the same instance.
	 */
	public static RcgHttpContext getInstance(){
		synchronized(RcgHttpContext.class) {
			if(rcgHttpContext == null){
				rcgHttpContext = new RcgHttpContext();
			}
			return rcgHttpContext;
		}
	}

	public HttpContext getHttpContext(){
		synchronized(RcgHttpContext.class) {
			return httpContext;
		}
	}

	/**
	 * Drops every stored cookie by swapping in a new context with a fresh empty store instead of
	 * emptying the old one.
	 */
	public RcgHttpContext clearCookies(){
		httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
		return this;
	}

	public RcgHttpContext init(Context context){
		return init(context, false);
	}
	/**
	 * The context must be assigned first, because startSessionToWebkit passes it to
	 * CookieSyncManager.createInstance and, when isRemoveCookie is true, deletes databases through
	 * it.
	 */
	public RcgHttpContext init(Context context, boolean isRemoveCookie){
		this.context = context;
		this.isRemoveCookie  = isRemoveCookie;
		startSessionToWebkit();
		return this;
	}
	public Context getActivity(){
		return context;
	}

	public enum RETURN_TYPE{ NONE, JSON, XML };
	public enum REQ_TYPE{ GET, POST };

	public RcgHttpContext setReturnType(RETURN_TYPE returnType) {
		this.returnType = returnType;
		return this;
	}
	public RcgHttpContext addDefaultParam(String name, String value){
		this.defaultParam.add( new BasicNameValuePair( name, value));
		return this;
	}
	public List<NameValuePair> getDefaultParam() {
		return defaultParam;
	}

	public RETURN_TYPE getReturnType() {
		return returnType;
	}

	public RcgHttpContext setKeyAtResult(String key_result, String key_result_msg){
		this.key_result = key_result;
		this.key_result_msg = key_result_msg;
		return this;
	}
	public String getKey_result() {
		return key_result;
	}

	public String getKey_result_msg() {
		return key_result_msg;
	}

	public String getKey_list() {
		return key_list;
	}

	public void setKey_list(String key_list) {
		this.key_list = key_list;
	}

	public String getValue_ok() {
		return value_ok;
	}

	public void setValue_ok(String value_ok) {
		this.value_ok = value_ok;
	}

	public String getValue_fail() {
		return value_fail;
	}

	public void setValue_fail(String value_fail) {
		this.value_fail = value_fail;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}


	/**
	 * Logs the store through readCookiesAtHttp, then copies each cookie into CookieManager under
	 * its domain as a bare name=value string, so path, expiry and secure flags do not carry over;
	 * it syncs after every cookie.
	 */
	public final void sendCookiesToWebView(String TAG) {
		Log.d(TAG, "*************** sendCookiesToWebView() ****************");
		readCookiesAtHttp(TAG);
		CookieStore cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);  //Cookie Read
		if (cookieStore != null){
			List<Cookie> cookies = cookieStore.getCookies();
			if (cookies != null && !cookies.isEmpty()){
				Iterator<Cookie> it = cookies.iterator();
				while (it.hasNext()){
					Cookie cookie = it.next();
					String cookieString = cookie.getName()+"="+cookie.getValue();
					ALog.p(TAG, "cookieString : "+cookieString);
					CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
					CookieSyncManager.getInstance().sync();
				}
			}
		}
		Log.d(TAG, "*********************************************************");
	}

	/**
	 * Imports the WebView cookies for url into the shared store, using the URL host as domain and
	 * "/" as path. A header "a=1; b=2" yields two cookies, and "a=1" one. A value keeps any '='
	 * in it, and may be empty. An exception ends the loop silently and keeps the cookies already
	 * added.
	 */
	public final CookieStore receiveFromWebView(String TAG, String url) {
		Log.d(TAG, "********** receiveFromWebView() *************");
		CookieStore cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);  //Cookie Read
		try {
			Uri uriTemp = Uri.parse(url);
			String domain = uriTemp.getHost();
			String cookies = CookieManager.getInstance().getCookie(url);
			Log.d(TAG, "domain = "+domain);
			Log.d(TAG, "cookies = "+cookies);
			if(!TextUtils.isEmpty(domain) &&
					!TextUtils.isEmpty(cookies)){
				String temp[] = cookies.split(";");
				for(int i=0;i<temp.length;i++){
					Log.d(TAG, "["+i+"] : "+temp[i]);
					String tempCookie[] = temp[i].trim().split("=", 2);
					BasicClientCookie newCookie = new BasicClientCookie(tempCookie[0], tempCookie[1]);
					newCookie.setDomain(domain);
					newCookie.setPath("/");
					cookieStore.addCookie(newCookie);
				}
			}
		} catch (Exception e) {
		}
		Log.d(TAG, "*********************************************************");
		return cookieStore;
	}

	/**
	 * Does the same import as receiveFromWebView but leaves the new cookies' path unset instead of
	 * setting it to "/".
	 */
	public final CookieStore receiveCookiesFromWebView(String TAG, String url) {
		Log.d(TAG, "********** receiveCookiesFromWebView() *************");
		CookieStore cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);  //Cookie Read
		try {
			Uri uriTemp = Uri.parse(url);
			String domain = uriTemp.getHost();
			String cookies = CookieManager.getInstance().getCookie(url);
			Log.d(TAG, "domain = "+domain);
			Log.d(TAG, "cookies = "+cookies);
			if(!TextUtils.isEmpty(domain) &&
					!TextUtils.isEmpty(cookies)){
				String temp[] = cookies.split(";");
				for(int i=0;i<temp.length;i++){
					Log.d(TAG, "["+i+"] : "+temp[i]);
					String tempCookie[] = temp[i].trim().split("=", 2);
					BasicClientCookie newCookie = new BasicClientCookie(tempCookie[0], tempCookie[1]);
					newCookie.setDomain(domain);
					cookieStore.addCookie(newCookie);
				}
			}
		} catch (Exception e) {
		}
		Log.d(TAG, "*********************************************************");
		return cookieStore;
	}

	/**
	 * Pushes cookies into CookieManager the same way as sendCookiesToWebView, but skips the
	 * opening store dump and never calls CookieSyncManager.sync, which leaves syncing to the
	 * caller.
	 */
	public final void setCookiesToWebView(
			String TAG
	) {
		ALog.p(TAG, "******************* start cookies ********************");
		CookieStore cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);  //Cookie Read
		if (cookieStore != null){
			List<Cookie> cookies = cookieStore.getCookies();
			if (cookies != null && !cookies.isEmpty()){
				Iterator<Cookie> it = cookies.iterator();
				while (it.hasNext()){
					Cookie cookie = it.next();
					String cookieString = cookie.getName()+"="+cookie.getValue();
					ALog.p(TAG, "domain : "+cookie.getDomain());
					ALog.p(TAG, "cookieString : "+cookieString);
					CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString);
				}
			}
		}else{
			ALog.p(TAG, "cookieStore = "+cookieStore);
		}
		ALog.p(TAG, "*********************************************************");
	}

	/**
	 * Only logs each stored cookie's domain and name=value pair; nothing is changed.
	 */
	public final void readCookiesAtHttp(String TAG) {
		ALog.p(TAG, "=================== readCookies start ===========================");
		CookieStore cookieStore = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);  //Cookie Read
		if (cookieStore != null){
			List<Cookie> cookies = cookieStore.getCookies();
			if (cookies != null && !cookies.isEmpty()){
				Iterator<Cookie> it = cookies.iterator();
				while (it.hasNext()){
					Cookie cookie = it.next();
					String cookieString = cookie.getName()+"="+cookie.getValue();
					ALog.p(TAG, "domain : "+cookie.getDomain());
					ALog.p(TAG, "cookieString : "+cookieString);
				}
			}
		}else{
			ALog.p(TAG, "cookieStore = "+cookieStore);
		}
		ALog.p(TAG, "=================== readCookies end ===========================");
	}

	/**
	 * Logs the WebView cookie header for url, split on ';', and touches no store; a header without
	 * ';' is not split or listed.
	 */
	public final void readCookiesAtWebView(String TAG, String url) {
		Log.d(TAG, "********** receiveFromWebView() *************");
		try {
			Uri uriTemp = Uri.parse(url);
			String domain = uriTemp.getHost();
			String cookies = CookieManager.getInstance().getCookie(url);
			Log.d(TAG, "domain = "+domain);
			Log.d(TAG, "cookies = "+cookies);
			if(!TextUtils.isEmpty(domain) &&
					!TextUtils.isEmpty(cookies) && cookies.contains(";")){
				String temp[] = cookies.split(";");
				for(int i=0;i<temp.length;i++){
					Log.d(TAG, "["+i+"] : "+temp[i]);
				}
			}
		} catch (Exception e) {
		}
		Log.d(TAG, "*********************************************************");
	}

	/**
	 *  Session Start To Webkit
	 */
	public final void startSessionToWebkit() {
		// createInstance must run before CookieSyncManager.getInstance is used, as it is later in
		// sendCookiesToWebView and releaseSessionToWebkit.
		CookieSyncManager cm = CookieSyncManager.createInstance(context);

		CookieManager.getInstance().setAcceptCookie(true);
		// Always resets the shared HTTP cookie store; WebView cookies are removed only when init
		// received isRemoveCookie true.
		removeSessionToWebkit();
		cm.sync();
	}

	/**
	 *	Remove Session To Webkit
	 */
	public final void removeSessionToWebkit() {
		// Any exception, including one from a still-null context, is swallowed, so a failed wipe
		// goes unreported.
		try {
			// Clears the singleton's store, which is this object because the constructor is
			// private.
			getInstance().clearCookies();
			if (isRemoveCookie) {
				if(CookieManager.getInstance() != null) {
					CookieManager.getInstance().removeSessionCookie();
					CookieManager.getInstance().removeAllCookie();
				}
				context.deleteDatabase("webview.db");
				context.deleteDatabase("webviewCache.db");
			}
		} catch (Exception e) {
		}
	}

	/**
	 *	Release Session To webkit
	 */
	public final void releaseSessionToWebkit() {
		// Stops CookieSyncManager's background syncing, which startSessionToWebkit set up.
		if( CookieSyncManager.getInstance() != null ) {
			CookieSyncManager.getInstance().stopSync();
		}
	}
}
