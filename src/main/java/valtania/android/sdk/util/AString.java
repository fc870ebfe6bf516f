package valtania.android.sdk.util;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Iterator;
import java.util.List;

/**
 *
 * @file    String class
 *
 */
public class AString {

	// Fixed Variables
	public static final String CONN_ENCODING = "utf-8";
	public static final String NUM = "0123456789";
	public static final String ENG = "abcdefghijklmnopqrstuvwxyz";

	// Fixed Variables(Web)
	public static final String WEB_MIME_TYPE = "text/html";
	public static final String WEB_INIT = "<style>*{margin:0; padding:0;}</style>";

	/**
	 *
	 * String to Integer(parseInt)
	 */
	public static int parseInt(String value) {
		// Null, empty or unparsable input all return 0, so a result of 0 cannot tell failure apart
		// from a real "0". " 5" also fails, because Integer.parseInt does not trim.
		int result = 0;
		if (value == null || value.equals("")) {
			return result;
		}
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	/**
	 * String to Double type(parseDouble). if parse failed, return 0.0;
	 *
	 * @param value
	 * @return
	 */
	public static double parseDouble(String value) {
		double result = 0.0;
		if (value == null || value.equals("")) {
			return result;
		}
		try {
			// Unlike Integer.parseInt, Double.parseDouble trims surrounding whitespace, so " 1.5"
			// parses to 1.5.
			result = Double.parseDouble(value);
		} catch (Exception e) {
			result = 0.0;
		}

		return result;
	}

	/**
	 * String to Float type(parseFloat). if parse failed, return 0.0f;
	 *
	 * @param value
	 * @return
	 */
	public static float parseFloat(String value) {
		float result = 0.0f;
		if (value == null || value.equals("")) {
			return result;
		}
		try {
			result = Float.parseFloat(value);
		} catch (Exception e) {
			result = 0.0f;
		}

		return result;
	}

	/**
	 * Check equality between two objects.
	 *
	 * @param o1
	 * @param o2
	 * @return
	 */
	public static boolean equal(Object o1, Object o2) {
		boolean result = false;

		// Any argument that is not a String, including null, returns false here. Two nulls
		// therefore compare unequal.
		if (!(o1 instanceof String)) {
			return result;
		}
		if (!(o2 instanceof String)) {
			return result;
		}

		if (o1 == null && o2 == null) {
			result = true;
		} else if (o1 == null || o2 == null) {
			result = false;
		} else if (((String) o1).trim().equals("")
				&& ((String) o2).trim().equals("")) {
			result = true;
		} else if (((String) o1).equals((String) o2)) {
			result = true;
		}

		return result;
	}

	/**
	 * Null, empty and whitespace-only strings all count as equal to each other. Non-blank strings
	 * are compared exactly, so "a" and "a " differ.
	 */
	public static boolean equal(String strValue1, String strValue2) {
		boolean result = false;
		boolean isEmpty1 = isEmpty(strValue1);
		boolean isEmpty2 = isEmpty(strValue2);

		if (isEmpty1 && isEmpty2) {
			result = true;
		} else if (isEmpty1 || isEmpty2) {
			result = false;
		} else {
			result = strValue1.equals(strValue2);
		}

		return result;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Check null for string and if null put empty string.
	 *
	 * @param str
	 * @return
	 */
	public static String chkNull(String str) {
		String strTmp;
		if (AString.isEmpty(str)) {
			strTmp = "";
		} else {
			strTmp = str;
		}

		return strTmp;
	}

	public static String getFileNameFromPath(String path) {
		int idx = path.lastIndexOf("/");

		if (idx != -1) {
			// The substring starts at the slash itself, so "/a/b.txt" gives "/b.txt".
			path = path.substring(idx);
		}

		return path;
	}

	/**
	 * Converts HTML to plain text.
	 *
	 * @param srcHTML
	 * @return
	 */
	public static String valueOf(String srcHTML) {
		String resStr = "";

		if (srcHTML != null) {
			resStr = Html.fromHtml(srcHTML).toString();
		}

		return resStr;
	}

	/**
	 * For number.
	 *
	 * @param pStr
	 * @return
	 */
	public static boolean isNum(String pStr) {
		// Leading or trailing whitespace is rejected. Only ASCII digits pass, so "-1" and "1.5"
		// are false.
		if (AString.isEmpty(pStr) || pStr.length() != pStr.trim().length()) {
			return false;
		}

		String temp = "";
		boolean result = true;

		for (int i = 0; i < pStr.length(); ++i) {
			temp = pStr.substring(i, i + 1);
			ALog.p("isNum - temp : " + temp);

			if (!AString.NUM.contains(temp)) {
				result = false;
				break;
			}
		}

		return result;
	}

	public static enum FLAG_ENG_CASE {NONE, LOWER, UPPER};

	/**
	 * For english.
	 *
	 * @param pStr
	 * @return
	 */
	public static boolean isEng(String pStr, FLAG_ENG_CASE pFlagCase) {
		if (AString.isEmpty(pStr) || pStr.length() != pStr.trim().length()) {
			return false;
		}

		String temp = "";
		boolean result = true;
		String comp = AString.ENG;

		// NONE lowercases the input so either case matches. LOWER and UPPER accept only that case.
		switch (pFlagCase) {
		case LOWER:
			comp = comp.toLowerCase();
			break;
		case UPPER:
			comp = comp.toUpperCase();
			break;
		case NONE:
		default:
			pStr = pStr.toLowerCase();
		}

		for (int i = 0; i < pStr.length(); ++i) {
			temp = pStr.substring(i, i + 1);
			ALog.p("isEng - temp : " + temp);

			if (!comp.contains(temp)) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * For english and number.
	 *
	 * @param pStr
	 * @return
	 */
	public static boolean isEngAndNum(String pStr, FLAG_ENG_CASE pFlagCase) {
		if (AString.isEmpty(pStr) || pStr.length() != pStr.trim().length()) {
			return false;
		}

		String temp = "";
		boolean result = true;
		String comp = AString.ENG;

		switch (pFlagCase) {
		case LOWER:
			comp = comp.toLowerCase();
			break;
		case UPPER:
			comp = comp.toUpperCase();
			break;
		case NONE:
		default:
			pStr = pStr.toLowerCase();
		}

		for (int i = 0; i < pStr.length(); ++i) {
			temp = pStr.substring(i, i + 1);
			ALog.p("isEng - temp : " + temp);

			// Same case rules as isEng, but digits also pass.
			if (!comp.contains(temp) && !AString.NUM.contains(temp)) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Convert special symbols.
	 *
	 * @param strContent
	 * @return
	 */
	public static String convertSpecialChar(String strContent) {
		String result = strContent;

		// The text is escaped before the html and br tags are added, so the tags stay markup.
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again.
		result = result.replace("&", "&amp;");
		result = result.replace("<", "&lt;");
		result = result.replace(">", "&gt;");
		result = result.replace("'", "&apos;");
		result = result.replace("\"", "&quot;");
		if (result.contains("\n")) {
			if (!result.contains("<html>")) {
				result = "<html><body>" + result + "</body></html>";
			}
			result = result.replace("\n", "<br>");
		}

		return result;
	}

	/**
	 * Load web view.
	 *
	 * @param webv
	 * @param data
	 */
	public static void loadWebView(WebView webv, String data) {
		ALog.p("popopo", WEB_INIT + data);

		// WEB_INIT is prepended to zero the default margin and padding. The base URL and history
		// URL are null.
		webv.loadDataWithBaseURL(null, WEB_INIT + data, WEB_MIME_TYPE,
				CONN_ENCODING, null);
	}

	/**
	 * Check end tag is included in string.
	 *
	 * @param str
	 * @param pEndTag
	 * @return
	 */
	public static boolean isLastWith(String str, String pEndTag) {
		boolean result = false;

		if (AString.isEmpty(pEndTag)) {
			return result;
		}

		int lastIdx = str.lastIndexOf(pEndTag);

		// True only when the last occurrence ends the string. For "abc.txt" and ".txt", lastIdx is
		// 3 and 7 - 3 = 4 equals the tag length.
		if (lastIdx >= 0 && (str.length() - lastIdx) == pEndTag.length()) {
			result = true;
		}

		return result;
	}

	/**
	 * Get index of number in the string.
	 *
	 * @param pSrc
	 * @return
	 */
	public static int findIdxNumAtStr(String pSrc) {
		// Returns the index of the first ASCII digit, or -1 when there is none.
		int result = -1;
		String tmp;

		for (int i = 0; i < pSrc.length(); ++i) {
			tmp = pSrc.substring(i, i + 1);

			if (AString.NUM.contains(tmp)) {
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Get the first or last digit in the string.
	 *
	 * @param pIsLast
	 * @param pSrc
	 * @return
	 */
	public static String findNumAtStr(boolean pIsLast, String pSrc) {
		// Returns one digit character, not the whole number. "ab12c" gives "1" from the front and
		// "2" from the back, and a string with no digit gives "".
		String result = "";
		String tmp;

		if (pIsLast) {
			for (int i = pSrc.length() - 1; i >= 0; --i) {
				tmp = pSrc.substring(i, i + 1);

				if (AString.NUM.contains(tmp)) {
					result = tmp;
					break;
				}
			}
		} else {
			for (int i = 0; i < pSrc.length(); ++i) {
				tmp = pSrc.substring(i, i + 1);

				if (AString.NUM.contains(tmp)) {
					result = tmp;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * String을 검증한다.
	 *
	 * @param str
	 * @return
	 */
	public static String getString(String str) {
		// Only null and "" become "". Unlike chkNull, a whitespace-only string is returned as is.
		return TextUtils.isEmpty(str) ? "" : str;
	}

	/**
	 * String의 값이 일치하는지 검사한다.
	 *
	 * @param compare
	 * @param items
	 * @return
	 */
	public static boolean isEquals(String compare, String[] items) {
		boolean result = false;

		// An empty compare is always false, even when items contains "". items must be non-null.
		if (!TextUtils.isEmpty(compare)) {
			for (String item : items) {
				if (compare.equals(item)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * String이 item에 포함되어있는지 검사한다.
	 *
	 * @param compare
	 * @param items
	 * @return
	 */
	public static boolean isEquals(String compare, List<String> items) {
		boolean result = false;

		if (!TextUtils.isEmpty(compare)) {
			Iterator<String> iterator = items.iterator();
			while (iterator.hasNext()) {
				if (compare.equals(iterator.next())) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

}
