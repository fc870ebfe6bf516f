/*
 * Static helpers that turn a Location into an Address and a place name into Addresses through the
 * Android Geocoder. Other helpers format an Address as one space-separated string, log its fields,
 * and check whether GPS or network location is allowed. Each Geocoder lookup asks for up to 5
 * results. Exceptions are printed and treated as no result, so callers get null or an empty string
 * instead of an exception.
 */
package valtania.android.sdk.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

import valtania.android.sdk.util.ALog;
import valtania.android.sdk.util.AString;

/**
 * GPS、現在位置などを関連するクラス。
 */     
public class ALocation {
	
	/**
	 * ロケーション情報を分析して文字住所を返却
	 * @param context コンテキスト
	 * @param loc     ロケーション情報
	 * @return        文字住所
	 */	
	public static String getAddr(Context context, Location loc) {
		// A null location yields a fixed placeholder text, while a failed lookup passes null to
		// getAddress(Address) and yields an empty string.
		if(loc == null) {
			return "알 수 없음";
		}
		Address addr = getAddress(context, loc);
		return getAddress(addr);
	}
	
	
	/**
	 * ロケーション情報を分析してAddressを返却
	 * @param context コンテキスト
	 * @param loc     ロケーション情報
	 * @return        Address
	 */	
	public static Address getAddress(Context context, Location loc) {
		if (loc == null){
			return null;
		}
		Address addr = null;
		Double lat = loc.getLatitude(), lng = loc.getLongitude();
		Geocoder gCoder = new Geocoder(context, Locale.getDefault());
		List<Address> listAddr = null;
		try {
			// Up to 5 candidates are requested, but only the first is kept; a failure leaves
			// listAddr null, and the method then returns null.
			listAddr = gCoder.getFromLocation(lat, lng, 5);
		} catch (Exception e){
			e.printStackTrace();
		}
		if (listAddr != null && !listAddr.isEmpty()){
			addr = listAddr.get(0);
		}

		return addr;
	}

	/**
	 * 文字住所を分析して位置情報を返却
	 * @param context コンテキスト
	 * @param strAddr 文字住所
	 * @return        Address
	 */	
	public static Address getAddress(Context context, String strAddr) {
		Address addr = null;
		if(AString.isEmpty(strAddr)) {
			return addr;
		} else{
			Geocoder gCoder = new Geocoder(context);
			List<Address> listAddr = null;
			try {
				listAddr = gCoder.getFromLocationName(strAddr, 5);
			} catch(Exception e) {
				e.printStackTrace();
			}
			if(listAddr != null && !listAddr.isEmpty()){
				// Every candidate is logged in order before the first one is returned.
				for (int i = 0; i < listAddr.size(); i++) {
					ALog.p(context, "ggee", i + " / " + getAddress(listAddr.get(i)));
				}
				return listAddr.get(0);
			}
			return addr;
		}
	}
	
	/**
	 * 文字住所からGPSLocationを分析、LIST返却する。
	 * @param context コンテキスト
	 * @param strAddr 文字住所
	 * @return        Addressリスト
	 */	
	public static List<Address> getAddrList(Context context, String strAddr) {
		List<Address> listAddr = null;
		// Returns null both for an empty query and, through the catch, for a failed lookup; a
		// successful lookup may still give an empty list.
		if(AString.isEmpty(strAddr)){
			return null;
		}
		ALog.p(context, "[ strAddr : "+ strAddr + " ]");
		Geocoder gCoder = new Geocoder(context);
		try {
			listAddr = gCoder.getFromLocationName(strAddr, 5);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return listAddr;
	}
	
	/**
	 * Addressから文字住所を求める。 
	 * @param addr Address
	 * @return     文字住所
	 */	
	public static String getAddress1(Address addr) {
		// Only the parts after the first get a leading space, so a null admin area with locality
		// "X" and a null thoroughfare gives " X".
		String strAddress = "";
		if(addr != null) {
			strAddress += addr.getAdminArea() == null ? "" : addr.getAdminArea();				// 道,特別⎪,広域⎪ 
			strAddress += addr.getLocality() == null ? "" : " " +addr.getLocality();				// 市,君,区 
			strAddress += addr.getThoroughfare() == null ? "" : " " +addr.getThoroughfare();	// 邑,面,洞 
		}
		return strAddress;
	}
	
	/**
	 * Addressから文字住所を求める。 
	 * @param address Address
	 * @return        文字住所
	 */	
	public static String getAddress(Address address){
		// Each non-empty part is followed by a space, so the result ends with one: admin "A" and
		// locality "B" give "A B ". A null address yields "".
		StringBuffer strAddress = new StringBuffer();
		if(address == null){
			ALog.p("l_0_map", "getAddress address == null");
		} else {
			if(!AString.isEmpty(address.getAdminArea())) {
				strAddress.append(address.getAdminArea());// 道,特別⎪,広域⎪
				strAddress.append(" ");
			}
			if(!AString.isEmpty(address.getLocality())){
				strAddress.append(address.getLocality());// 市,君,区
				strAddress.append(" ");
			}
			if(!AString.isEmpty(address.getSubLocality())){
				strAddress.append(address.getSubLocality());// 市,君,区
				strAddress.append(" ");
			}
			if(!AString.isEmpty(address.getThoroughfare())){
				strAddress.append(address.getThoroughfare()); // 邑,面,洞
				strAddress.append(" ");
			}
		}
		return strAddress.toString();
	}
	
	
	/**
	 * Address情報ログ出力
	 * @param TAG  log TAG名
	 * @param addr Address
	 */	
	public static void logAddress(String TAG, Address addr) {
		ALog.p(TAG, ">>> logAddress");
		if(addr != null) {
			ALog.p(TAG, "주소(address) : " + addr.getAddressLine(0));
			ALog.p(TAG, "우편번호(postal_code) : " + addr.getPostalCode());
			ALog.p(TAG, "국가(countryName) : " + addr.getCountryName());
			ALog.p(TAG, "도,특별시,광역시(adminArea) : " + addr.getAdminArea());
			ALog.p(TAG, "시,군,구(locality) : " + addr.getLocality());
			ALog.p(TAG, "시,군,구(subLocality) : " + addr.getSubLocality());
			ALog.p(TAG, "읍,면,동(thoroughfare) : " + addr.getThoroughfare());
			ALog.p(TAG, "번지(subThoroughfare) : " + addr.getSubThoroughfare());
			ALog.p(TAG, "마지막(featureName) : " + addr.getFeatureName());
			ALog.p(TAG, "위도(latitude) : " + addr.getLatitude());
			ALog.p(TAG, "경도(longitude) : " + addr.getLongitude());
		}
	}

	/**
	 * Checks if location service (gps/wireless) is enabled on the device
	 */
	public static boolean isLocationService(Context context) {
		// The setting holds the allowed providers; the patterns accept any value that contains gps
		// or network anywhere in it.
		String provider = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		
		// Some devices give null here.
		if (provider != null && (provider.matches(".*gps.*") || provider.matches(".*network.*"))) {
			return true;
		}
		return false;
	}

}
