/*
 * Static text helpers: lenient number parsing that falls back to zero, string comparisons that
 * treat null and blank alike, character-class checks against ASCII letters and digits, XML-style
 * escaping for display, and building coloured or clickable spans. Most methods take a String and
 * return a value without shared state. The only WebView-facing path is convertSpecialChar output
 * passed to loadWebView, which prepends a style reset.
 */
package valtania.android.sdk.cache;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.webkit.WebView;

import java.util.List;

public class AString {

	public static final String CONN_ENCODING = "utf-8";
	public static final String WEB_MIME_TYPE = "text/html";
	/**
	 * Prepended by loadWebView so the loaded page has no default margin or padding.
	 */
	public static final String WEB_INIT = "<style>*{margin:0; padding:0;}</style>";
	
	/**
	 * Returns 0 for null, empty or unparsable input, so a real "0" and a bad value look the same;
	 * " 12" gives 0 because Integer.parseInt does not trim.
	 */
	public static int parseInt(String strParam) {
		int result;
		result = 0;
		if (strParam != null && !strParam.equals("")) {
			try {
				result = Integer.parseInt(strParam);
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * Falls back to 0.0 like parseInt; Double.parseDouble does accept surrounding whitespace.
	 */
	public static double parseDouble(String strParam) {
		double result;
		result = 0.0;
		if (strParam != null && !strParam.equals(""))
			try {
				result = Double.parseDouble(strParam);
			} catch (Exception e) {

			}
		return result;
	}

	public static float parseFloat(String strParam) {
		float result;
		result = 0.0F;
		if (strParam != null && !strParam.equals(""))
			try {
				result = Float.parseFloat(strParam);
			} catch (Exception e) {

			}
		return result;
	}

	/**
	 * Both arguments must be String instances, so a null or non-String argument yields false; two
	 * blank strings such as " " and "" compare equal.
	 */
	public static boolean equal(final Object objLVal, final Object objRVal) {
		boolean result;
		if (!(objLVal instanceof String)) {
			result = false;
		} else if (!(objRVal instanceof String)) {
			result = false;
		} else {
			result = false;
			if (objLVal == null && objRVal == null) {
				result = true;
			} else if (objLVal != null && objRVal != null) {
				if (((String) objLVal).trim().equals("")
						&& ((String) objRVal).trim().equals("")) {
					result = true;
				} else if (((String) objLVal).equals((String) objRVal)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Null, empty and whitespace-only values all count as empty and match each other, e.g.
	 * equal(null, "  ") is true, while equal("", "a") is false.
	 */
	public static boolean equal(final String strLVal, final String strRVal) {
		boolean result;
		result = false;
		boolean lEmpty = isEmpty(strLVal);
		boolean rEmpty = isEmpty(strRVal);

		if (lEmpty && rEmpty) {
			result = true;
		} else if (!lEmpty && !rEmpty) {
			result = strLVal.equals(strRVal);
		}
		return result;
	}

	public static boolean isEmpty(final String strParam) {
		return strParam == null || strParam.trim().length() == 0;
	}

	public static String chkNull(String value) {
		return isEmpty(value) ? "" : value;
	}

	/**
	 * The returned name keeps the leading slash: "img/a.png" gives "/a.png"; a path without a
	 * slash is returned unchanged, and null throws.
	 */
	public static String getFileNameFromPath(String strPath) {
		String fileName = strPath;
		int idx = strPath.lastIndexOf("/");
		if (idx != -1) {
			fileName = strPath.substring(idx);
		}
		return fileName;
	}
	
	/**
	 * @param htmlStr HTML태그가 포함된 문자열.
	 * @return HTML태그가 제거된 문자열.
	 */
	public static String valueOf(String htmlStr) {
		return htmlStr==null ? "" : Html.fromHtml(htmlStr).toString();
	}
	
	public static boolean isNum(String source){
		boolean res = true;
		
		// Input with leading or trailing whitespace is rejected outright; each character must then
		// be an ASCII digit, so "12a" stops at 'a'.
		if(!isEmpty(source) && source.length()==source.trim().length()){
			String temp;
			
			for(int i=0; i<source.length(); i++) {
				temp = source.substring(i,i+1);
				Log.d("TAG","isNum - temp : "+temp);
				if(!NUM.contains(temp)){
					res = false;
					break;
				}
			}
		} else res = false;
		
		return res;
	}
	
	public static boolean isEng(String source, FLAG_ENG_CASE flag){
		boolean res = true;
		
		if(!isEmpty(source) && source.length()==source.trim().length()){
			String eng = ENG;
			// NONE lowercases the input so any case passes, LOWER accepts only lowercase and UPPER
			// only uppercase; "AbC" is true for NONE and false for both others.
			switch(flag){
			case NONE :
				source = source.toLowerCase();
				break;
			case LOWER :
				eng = eng.toLowerCase();
				break;
			case UPPER :
				eng = eng.toUpperCase();
				break;
			}
			
			String temp;
			
			for(int i=0; i<source.length(); i++) {
				temp = source.substring(i,i+1);
				Log.d("TAG","isEng - temp : "+temp);
				if(!eng.contains(temp)){
					res = false;
					break;
				}
			}
		} else res = false;
		
		return res;
	}
	
	public static enum FLAG_ENG_CASE { NONE, LOWER, UPPER }
	public static final String ENG = "abcdefghijklmnopqrstuvwxyz";
	public static final String NUM = "0123456789";
	
	/**
	 * Same case rules as isEng, but each character may also be an ASCII digit, so "ab12" passes
	 * with NONE or LOWER.
	 */
	public static boolean isEngAndNum(String source, FLAG_ENG_CASE flag){
		boolean res = true;
		
		if(!isEmpty(source) && source.length()==source.trim().length()){
			String eng = ENG;
			switch(flag){
			case NONE :
				source = source.toLowerCase();
				break;
			case LOWER :
				eng = eng.toLowerCase();
				break;
			case UPPER :
				eng = eng.toUpperCase();
				break;
			}
			
			String temp;
			
			for(int i=0; i<source.length(); i++) {
				temp = source.substring(i,i+1);
				Log.d("TAG","isEng - temp : "+temp);
				if(eng.contains(temp)||NUM.contains(temp)){
					continue;
				} else {
					res = false;
					break;
				}
			}
		} else res = false;
		
		return res;
	}

	/**
	 * @param source xml 형식(<>&'")의 특수문자를 포함하는 문자열
	 * @return xml 형식(<>&'")의 특수문자의 문자열을 가진 원본
	 */
	
	public static String convertSpecialChar(String source){
		String res = source;
		
		// The text is escaped before the html and br tags are added, so the tags stay markup.
		// Ampersands must be escaped first. Otherwise the entities added by the later replacements
		// would be escaped again, turning "&lt;" into "&amp;lt;". A null source throws.
		res = res.replace("&","&amp;");
		res = res.replace("<","&lt;");
		res = res.replace(">","&gt;");
		res = res.replace("'","&apos;");
		res = res.replace("\"","&quot;");
		// Only multi-line text is wrapped in html and body tags with newlines turned into br, so
		// "a<b\nc" becomes "<html><body>a&lt;b<br>c</body></html>", while single-line text stays
		// escaped but unwrapped.
		if(res.contains("\n")){
			if(res.contains("<html>")){
				
			} else {
				res = "<html><body>" + res + "</body></html>";
			}
			res = res.replace("\n","<br>");
		}
		
		return res;
	}
	
	public static void loadWebView(WebView target, String html){
		Log.d("popopo", WEB_INIT + html);
		// Null base URL and history URL; the content is declared as UTF-8 HTML.
		target.loadDataWithBaseURL(null, WEB_INIT + html, 
				 WEB_MIME_TYPE, CONN_ENCODING, null); 
	}

	/**
	 * Tests whether tmp is a suffix: "abcabc" with "bc" gives lastIndexOf 4 and 6 - 4 = 2, which
	 * equals the length, so true. An empty tmp is always false.
	 */
	public static boolean isLastWith(String source, String tmp){
		boolean res = false;
		
		if(!isEmpty(tmp)){
			int idx = source.lastIndexOf(tmp);
			if(idx >=0 && source.length()-idx == tmp.length()){
				res = true;
			}
		}
		
		return res;
	}
	
	/**
	 * Returns the index of the first ASCII digit or -1, e.g. "ab3c" gives 2.
	 */
	public static int findIdxNumAtStr(String source){
		int idx = -1;
		String temp;
		
		for(int i=0; i<source.length(); i++) {
			temp = source.substring(i,i+1);
			if(NUM.contains(temp)){
				idx = i;
				break;
			}
		}
		
		return idx;
	}
	
	/**
	 * Returns a single digit character, not a full number: "a12b3" gives "3" when isEnd is true
	 * and "1" otherwise, and "" when no digit exists.
	 */
	public static String findNumAtStr(boolean isEnd, String source){
		String target = "";
		
		if(isEnd){
			String temp;
			
			for(int i=source.length()-1; i>=0; i--) {
				temp = source.substring(i,i+1);
				if(NUM.contains(temp)){
					target = temp;
					break;
				}
			}
		} else {
			String temp;
			
			for(int i=0; i<source.length(); i++) {
				temp = source.substring(i,i+1);
				if(NUM.contains(temp)){
					target = temp;
					break;
				}
			}
		}
		
		return target;
	}
	
	public static String getString(String value) {
        // Unlike chkNull, whitespace-only text is kept, since TextUtils.isEmpty checks only null
        // and zero length.
        return TextUtils.isEmpty(value) ? "" : value;
    }
	
	/**
	 * A null or empty value is false even if the array holds it; null elements never match since
	 * equals(null) is false.
	 */
	public static boolean isEquals(String value, String[] values){
		boolean result = false;
		
		
		if(!TextUtils.isEmpty(value)){
			for(String val : values){
				if(value.equals(val))
					return true;
			}
		}

		return result;
	}
	
	public static boolean isEquals(String value, List<String> values){
		boolean result = false;
		
		
		if(!TextUtils.isEmpty(value)){
			for(String val : values){
				if(value.equals(val))
					return true;
			}
		}

		return result;
	}
	
	/**
	 * 색상 처리가 된 텍스트.
	 * @param setStr 적용할 텍스트.
	 * @param bgColor 배경색상 코드
	 * @param fgColor 글자색상 코드
	 * @return 색상 처리된 SpannableStringBuilder 값.
	 */
	public static SpannableStringBuilder getSpannableStrOfSpan( String setStr, String bgColor, String fgColor ){
		// Color.parseColor needs a form like "#RRGGBB", "#AARRGGBB" or a known colour name and
		// throws IllegalArgumentException otherwise.
		SpannableStringBuilder builder = 
				new SpannableStringBuilder( setStr );
		BackgroundColorSpan bcs = 
				new BackgroundColorSpan(Color.parseColor( bgColor ));
		ForegroundColorSpan fcs =
				new ForegroundColorSpan(Color.parseColor( fgColor ));

		// Both spans cover the whole text; INCLUSIVE_EXCLUSIVE lets text inserted at the start
		// take the colour, but not text appended at the end.
		builder.setSpan( bcs, 0, setStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan( fcs, 0, setStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return builder;
	}
	
	/**
	 * 메시지에 url의 형식을 지정함.
	 * @param setStr 적용할 텍스트.
	 * @param cliSpan 클릭 시 전달될 ClickableSpan 형식.
	 * @return URL 형식을 지정한 SpannableStringBuilder 값.
	 */
	public static SpannableStringBuilder getSpannableStrOfSpanUrl( String setStr, ClickableSpan cliSpan ){
		SpannableStringBuilder builder = 
				new SpannableStringBuilder( setStr );

		// EXCLUSIVE_EXCLUSIVE keeps the click target from spreading to text inserted at either
		// edge.
		builder.setSpan( cliSpan, 0, setStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return builder;
	}

	
	/**
	 * 메시지에 web url의 형식을 지정함.
	 * @param setStr 적용할 텍스트.
	 * @return URL 형식을 지정한 SpannableStringBuilder 값.
	 */
	public static SpannableStringBuilder getSpannableStrOfSpanUrl1( String setStr ){
		// The displayed text doubles as the link target, so it must itself be a usable URL.
		URLSpan uls = new URLSpan( setStr );
		
		SpannableStringBuilder builder = 
				new SpannableStringBuilder( setStr );

		builder.setSpan( uls, 0, setStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		return builder;
	}
}
