/*
 * Accessors for org.json objects and arrays that tolerate null input, plus logging of their
 * contents through ALog. The parse methods return an empty string or null instead of throwing when
 * the container is null or empty, the key is empty, or the entry is absent or of another type. The
 * log methods walk an object's keys, or an array's elements read as objects, and print each value
 * through parseString.
 */
package valtania.android.sdk.util;

import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJson {

	public static void logJsonObj(JSONObject pJsonObj) {
		ALog.p(ALog.TAG, "---------- pJsonObj start log ----------");
		logJsonObj1(pJsonObj);
		ALog.p(ALog.TAG, "---------- pJsonObj end log ----------");
	}

	private static void logJsonObj1(JSONObject pJsonObj) {
		if (pJsonObj == null) {
			ALog.p(ALog.TAG, "--- pJsonObj == null ----");
			return;
		}
		Iterator<String> iter = pJsonObj.keys();
		while (iter.hasNext()) {
			String key = String.valueOf(iter.next());
			String value = parseString(pJsonObj, key);
			ALog.p(ALog.TAG, key + " : " + value);
		}
	}

	public static void logJsonArr(JSONArray pJsonArr) {
		ALog.p(ALog.TAG, "---------- logJsonArr start log ----------");
		logJsonArr1(pJsonArr);
		ALog.p(ALog.TAG, "---------- logJsonArr end log ----------");
	}

	private static void logJsonArr1(JSONArray pJsonArr) {
		if (pJsonArr == null) {
			ALog.p(ALog.TAG, "---------- logJsonArr == null ----------");
			return;
		}
		ALog.p(ALog.TAG, "---------- logJsonArr count : " + pJsonArr.length()
				+ " ----------");
		for (int i = 0; i < pJsonArr.length(); i++) {
			ALog.p(ALog.TAG, "---------- logJsonArr index : " + i
					+ " start ----------");
			// An element that is not an object logs as the null marker.
			logJsonObj1(AJson.parseJSONObject(pJsonArr, i));
			ALog.p(ALog.TAG, "---------- logJsonArr index : " + i
					+ " end ----------");
		}
	}

	// ======= parse String ========== //
	public static String parseString(JSONObject pJsonObj, String key) {
		if (pJsonObj == null || AString.isEmpty(key))
			return "";
		String rtn = "";
		try {
			// The value is URL-decoded, so "a+b%20c" comes back as "a b c". A missing key throws
			// JSONException and gives "". A JSON null, or the string "null", also gives "".
			rtn = URLDecoder.decode(pJsonObj.get(key).toString());
			if (rtn.equals("null"))
				rtn = "";
		} catch (JSONException e) {
			rtn = "";
		} catch (IllegalArgumentException e) {
			// A "%" that starts no escape, as in "50%", leaves the text as it is.
			rtn = pJsonObj.optString(key);
		}
		return rtn;
	}

	public static String parseString(JSONArray pJsonArr, int index) {
		if (pJsonArr == null || pJsonArr.length() == 0)
			return "";
		String rtn = "";
		try {
			// Only string elements pass the cast; a number, a nested value or an index out of
			// range gives "".
			rtn = (String) pJsonArr.get(index);
		} catch (Exception ex) {
			rtn = "";
		}
		return rtn;
	}

	// ========== parse JSONObject ========== //
	public static JSONObject parseJSONObject(JSONObject pJsonObj, String key) {
		if (pJsonObj == null || AString.isEmpty(key))
			return null;
		JSONObject rtn = null;
		try {
			rtn = pJsonObj.getJSONObject(key);
		} catch (JSONException e) {
			rtn = null;
		}
		return rtn;
	}

	public static JSONObject parseJSONObject(JSONArray pJsonArr, int index) {
		if (pJsonArr == null || pJsonArr.length() == 0)
			return null;
		JSONObject rtn = null;
		try {
			// An index out of range, or an element that is no object, gives null.
			rtn = (JSONObject) pJsonArr.get(index);
		} catch (JSONException | ClassCastException e) {
			rtn = null;
		}
		return rtn;
	}

	// ========== parse JSONArray ========== //
	public static JSONArray parseJSONArray(JSONObject pJsonObj, String key) {
		if (pJsonObj == null || AString.isEmpty(key))
			return null;
		JSONArray rtn = null;
		try {
			// A value that is not an array fails the cast and gives null, as does a missing key.
			rtn = (JSONArray) pJsonObj.get(key);
		} catch (Exception ex) {
			rtn = null;
		}
		return rtn;
	}

	public static JSONArray parseJSONArray(JSONArray pJsonArr, int index) {
		if (pJsonArr == null || pJsonArr.length() == 0)
			return null;
		JSONArray rtn = null;
		try {
			rtn = pJsonArr.getJSONArray(index);
		} catch (Exception ex) {
			rtn = null;
		}
		return rtn;
	}

	public static JSONArray parseJSONArrayOfLastWith(JSONObject pJsonObj,
			String lastString) {
		if (pJsonObj == null || AString.isEmpty(lastString))
			return null;
		JSONArray rtn = null;
		Iterator<String> iter = pJsonObj.keys();
		// Every key is visited, so when several keys satisfy AString.isLastWith, the one met last
		// in keys() order wins.
		while (iter.hasNext()) {
			String key = String.valueOf(iter.next());
			if (AString.isLastWith(key, lastString))
				rtn = parseJSONArray(pJsonObj, key);
		}
		return rtn;
	}
}
