/*
 * Defines the base of an HTTP request that a subclass performs in request, returning a string or
 * writing to a file. The setters return this so they can be chained before the call. The method
 * defaults to GET and the encoding to empty. download wraps request with a connectivity check and
 * turns its result, or any exception, into a boolean.
 */
package valtania.android.sdk.Image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import org.apache.http.protocol.HttpContext;

import valtania.android.sdk.cache.AString;

public abstract class HttpService {

	public static HttpContext HTTP_CONTEXT;
	public static final String SESS_ID_KEY = "PHPSESSID";
	protected final static int TIME_CONN = 30 * 1000; // 연결제한시간
	protected final static int TIME_READ = 30 * 1000; // 읽기제한시간
	protected  Context context = null;
	protected String url;
	protected Method method = Method.GET;
	protected String debugTag = "";
	protected String encoding = "";

	public enum Method {
		GET, POST
	};

	public enum OutputType {
		NONE, XML, JSON
	};

	/**
	 * 생성자
	 * @param context
	 * @param url
	 */
	public HttpService( Context context	, String url) {
		this.context = context;
		this.url = url;
	}
	
	/**
	 * Log tag name
	 * @param tag
	 * @return
	 */
	public HttpService setDebugTag(String tag) {
		this.debugTag = tag;
		return this;
	}

	public HttpService setMethod(Method method) {
		// A null argument is ignored, keeping the current method, which is GET unless changed.
		if ( method != null ) {
			this.method = method;
		}
		return this;
	}
	
	public HttpService setEncoding( String enc ) {
		this.encoding = enc;
		return this;
	}
	
	/**
	 * Service request
	 * 
	 * @return
	 */
	public abstract String request( File toFile ) throws Exception;
	
	public boolean download( File toFile ) {		
		try {
			// Order matters: a null file or no network skips request entirely, and an empty
			// returned string counts as failure.
			if ((toFile != null) && (isNetworkAvailable(context)) && (! AString.isEmpty(request(toFile)))) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
    /**
     * True when either Wi-Fi or mobile is connected or still connecting; no other network type is
     * checked.
     */
    public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
	    return ((wifi != null && wifi.isConnectedOrConnecting()) || (mobile != null && mobile.isConnectedOrConnecting()));
    }
	
}
