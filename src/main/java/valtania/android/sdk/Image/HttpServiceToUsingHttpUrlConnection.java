/*
 * Performs the request with HttpURLConnection. It builds the URL, opens the connection with the
 * base class timeouts and, on a 200 response, either reads the body into a string or streams it to
 * a file and returns that file's path. Any other status or any exception gives an empty string.
 * getUrlWidthParam appends a query string built from a map, and makeContentType builds the form
 * content-type value.
 */
package valtania.android.sdk.Image;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import valtania.android.sdk.cache.AStream;
import valtania.android.sdk.cache.AString;

@SuppressWarnings("unused")
public class HttpServiceToUsingHttpUrlConnection extends HttpService {

	/** * content type * */
	public final static String CONN_CONTENTYPE = "application/x-www-form-urlencoded;";

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param url
	 */
	public HttpServiceToUsingHttpUrlConnection(Context context, String url) {
		super(context, url);
	}
	

	public static String makeContentType(String encoding) {
		// With "UTF-8" this gives "application/x-www-form-urlencoded;charset=UTF-8"; the
		// constant's trailing semicolon separates the charset parameter.
		return AString.isEmpty(encoding) ? CONN_CONTENTYPE
				: CONN_CONTENTYPE + "charset=" + encoding;
	}

	public static void logHeaderFields(String tag, HttpURLConnection conn) {
		Log.d(tag, "--- logHeaderFields ---");
		Iterator<String> keyIt = conn.getHeaderFields().keySet().iterator();
		while (keyIt.hasNext()) {
			String key = keyIt.next();
			Log.d(tag,key + " : " + conn.getHeaderField(key));
		}
		Log.d(tag, "=======================");
	}

	/**
	 * 실제 HttpURLConnection을 이용한 Service request
	 */
	@Override
	public String request(File toFile) throws Exception {

		String requestResult = "";
		HttpURLConnection conn = null;
		OutputStream os = null;
		boolean streamFlag = false;
		try {
			URL url = null;
			if ( this.method == Method.GET ) {
				// For GET the URL goes through getUrlWidthParam, which, given a null map, returns
				// this.url unchanged apart from logging.
				url = new URL( HttpServiceToUsingHttpUrlConnection.getUrlWidthParam(debugTag, encoding,this.url, null) );
			} else {
				url = new URL(this.url);
			}

			// create an HttpURLConnection object
			conn = (HttpURLConnection) url.openConnection();
			// The enum constant names are already GET and POST, the exact HTTP verbs.
			conn.setRequestMethod(this.method.toString().toUpperCase());
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setConnectTimeout(TIME_CONN);
			conn.setReadTimeout(TIME_READ);
			conn.setAllowUserInteraction(true);

			if (Method.GET == this.method) { // Get 방식인 경우는 mContentType 설정을 포함
				conn.setRequestProperty("Content-type", HttpServiceToUsingHttpUrlConnection.makeContentType( encoding ));
			} 
			
			// getResponseCode sends the request and blocks until the status arrives or a timeout
			// expires.
			int respCode = conn.getResponseCode();
			if ( respCode == HttpURLConnection.HTTP_OK ) {
				// A null file selects string mode; otherwise the result is the written file's
				// absolute path, or stays empty when AStream.toWrite returns null.
				if( toFile == null ) {
					requestResult = AStream.read(debugTag, conn.getInputStream() );
				} else {
					File file = AStream.toWrite(conn.getInputStream(), toFile);
					if (file != null) {
						requestResult = file.getAbsolutePath();
					}
				}				
			}
						
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (streamFlag) {
				os.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return requestResult;

	}

	/**
	 * Keys are appended as they are; values are URL-encoded only when encoding is non-empty, and a
	 * null value becomes an empty string. For example, {a="x y"} with UTF-8 yields url + "?a=x+y".
	 * Parameters follow the map's iteration order.
	 */
	public static String getUrlWidthParam( String tag , String encoding , String url, Map<String, String> paramMap) {

		StringBuffer params = new StringBuffer();
		int cnt = 0;
		String key;
		String value;
		if( paramMap == null || paramMap.isEmpty() ) {
			// pass
		} else {
			Iterator<String> iterator = paramMap.keySet().iterator();
			try {
				if( AString.isEmpty(encoding) ) {
					while (iterator.hasNext()) {
						key = iterator.next();
						value = paramMap.get(key) == null ? ""
								: paramMap.get(key).toString();
						if (cnt != 0) {
							params.append("&");
						} else {
							params.append("?");
						}
						params.append(key);
						params.append("=");
						params.append(value);
						cnt++;
					}					
				} else {
					// tmpParams mirrors params with the raw values, so the log shows readable text
					// next to the encoded URL.
					StringBuffer tmpParams = new StringBuffer();
					String encodedValue ; 
					while (iterator.hasNext()) {
						key = iterator.next();
						value = paramMap.get(key) == null ? "" : paramMap.get(key).toString();
						encodedValue = URLEncoder.encode( value , encoding );
						if (cnt != 0) {
							params.append("&");
							tmpParams.append("&");
						} else {
							params.append("?");
							tmpParams.append("?");
						}
						params.append(key);
						params.append("=");
						params.append(encodedValue);
						
						tmpParams.append(key);
						tmpParams.append("=");
						tmpParams.append(value);
						cnt++;
					}	
					Log.d( tag , "url - encoded : " + url + tmpParams.toString() );
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		Log.d( tag , "url : " + url + params.toString() );
		Log.d( tag , "url : " + url );		
		return url + params.toString();

	}

	private void test() {
	}
	
}
