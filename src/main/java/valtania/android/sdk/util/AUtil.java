/*
 * Static helpers for an Android app: a shared full-screen progress spinner, device and network
 * identity, location checks that may open a settings prompt, task and process lookups,
 * phone-number and money formatting, package and version queries, media content-provider path
 * lookups, and intents that hand work to other apps. Nearly every method stands alone and takes
 * the Context it needs. Shared mutable state is limited to the static progressDialog and the
 * DEVICE_ID cache. showProgressDialog or showDialog fill progressDialog once, and
 * dismissProgressDialog() or dismissDialog() clear it. getDeviceUid fills DEVICE_ID on first use.
 */
package valtania.android.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * All members are static, so callers use it without creating an instance.
 */
public class AUtil
{

	/**
	 * Prefix to which a package name is appended to form the store's web details page.
	 */
	public final static String MARKET_WEB_DEFAULT_URL = "https://play.google.com/store/apps/details?id=";

	/**
	 * Prefix to which a video id is appended; playYoutubeVideo(Activity, String) builds its view
	 * intent from it.
	 */
	public final static String URL_YOUTUBE_LINK = "http://www.youtube.com/watch?v=";

	public final static int DEFAULT_WIDTH = 720, DEFAULT_HEIGHT = 1280;

	/**
	 * Thumbnail url Format
	 */
	public final static String URL_YOUTUBE_THUMBNAIL_FORMAT = "http://img.youtube.com/vi/%s/1.jpg";

	/**
	 * progress dialog type
	 */
	public enum ProgressDialogType
	{
		DISABLE, ABLE, ATTACHABLE, DETACHABLE;
	}

	/**
	 * A fixed HTML document whose meta tag declares UTF-8, so its non-ASCII body text is decoded
	 * as UTF-8 by whatever renders it.
	 */
	public final static String strHtml = "<html>" + "<head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/></head>" + "<body>한글</body>" + "</html>";

	/**
	 * progress dialog
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Bundle 의 key / value 로그 출력
	 */
	public static void printLogToBundle(String TAG, Bundle bundle) {
		// A null bundle logs nothing; each value goes through string concatenation, so its
		// toString form is logged, or the text null for a null value.
		if(bundle!=null) {
			for(String key : bundle.keySet()) {
				ALog.p(TAG, "key : " + key + " / value : " + bundle.get(key));
			}
		}
	}


	/**
	 * Show progress dialog.
	 * 
	 * @param context
	 */
	public static ProgressDialog showProgressDialog(Context context) {
		// Only one dialog is held at a time: a call while one is stored returns that same instance
		// without creating or showing another.
		if (progressDialog == null)
		{
			// Any failure is swallowed; if show itself throws the field stays null, and if only
			// setContentView throws the field keeps the shown dialog.
			try
			{
				// Indeterminate true opens the dialog at once; its window content is then replaced
				// by a bare ProgressBar, so only the spinner shows.
				progressDialog = ProgressDialog.show(context, null, null, true);
				progressDialog.getWindow().setContentView(new ProgressBar(context));
			}
			catch (Exception e)
			{
			}
		}
		// Can be null when creation failed, so callers must check before using the result.
		return progressDialog;
	}


	public static void dismissProgressDialog()
	{
		// Does nothing when no dialog is held.
		if (progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
				// The field is cleared only after dismiss returns, so a failed dismiss leaves the
				// old instance stored and later show calls hand it back without creating a new
				// one.
				progressDialog = null;
			}
			catch (Exception e)
			{
			}
		}
	}



	/**
	 * Works on a dialog the caller holds and never touches the shared field, so a dialog from
	 * showProgressDialog passed here stays stored and keeps blocking a new one.
	 */
	public static void dismissProgressDialog(ProgressDialog progressDialog)
	{
		if (progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Attach a centered progress bar
	 * @param progressBarAttachedRl
	 */
	public static void attachProgressBarAt(RelativeLayout progressBarAttachedRl) {
		// Needs a layout that has a Context; the spinner is sized to its content and centred by
		// CENTER_IN_PARENT. Each call adds one more spinner.
		if(progressBarAttachedRl!=null && progressBarAttachedRl.getContext() != null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBarAttachedRl.addView(new ProgressBar(progressBarAttachedRl.getContext()), layoutParams);
		}
	}


	public static void removeProgressBarAt(RelativeLayout progressBarAttachedRl) {
		if(progressBarAttachedRl!=null) {
			// Only the first ProgressBar child is removed before the loop stops, so one call
			// undoes one attachProgressBarAt; the break also avoids the index shift that removing
			// during the loop would cause.
			for(int i = 0; i < progressBarAttachedRl.getChildCount(); i++) {
				if(progressBarAttachedRl.getChildAt(i) instanceof ProgressBar) {
					progressBarAttachedRl.removeViewAt(i);
					break;
				}
			}
		}
	}


	/**
	 * Cache for getDeviceUid; empty until the first call and then reused while it stays non-empty.
	 */
	public static String DEVICE_ID = "";
	/**
	 * Device ID 얻기
	 * 
	 * @param context
	 *            Device ID를 얻고 싶은 Context
	 * @return Device ID
	 */
	public static String getDeviceUid(Context context)
	{
		// The id is computed once; later calls return the cached string without reading the device
		// again.
		if (AString.isEmpty(DEVICE_ID))
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			// Concatenating with an empty string turns a null result into the text null, so each
			// part is non-null before hashCode is called on it.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the Android id hash, and the low 64 bits from the device
			// id hash shifted into the upper half OR-ed with the SIM serial hash. The serial hash
			// is sign-extended when widened, so a negative one sets all upper 32 bits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			DEVICE_ID = deviceUuid.toString();
		}
		return DEVICE_ID;
	}

	/**
	 * Wi-Fi MAC 주소 추출
	 * 
	 * @param context
	 *            MAC 주소를 획득할 Context
	 * @return Wi-Fi MAC 주소
	 */
	public static String getMacAddress(Context context)
	{
		// Reads the MAC of the current Wi-Fi connection info; calling toString on the returned
		// String yields the same text.
		WifiManager mng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = mng.getConnectionInfo();
		return info.getMacAddress().toString();
	}

	/**
	 * 제조사:Model 명 획득
	 * 
	 * @return 단말기 제조사:모델명
	 */
	public static String getDeviceModeId()
	{
		// A manufacturer X with model Y yields "X:Y".
		return android.os.Build.MANUFACTURER + ":" + android.os.Build.MODEL;
	}

	/********************************************************************************************/
	/*
	 * Network Check
	/********************************************************************************************/

	/**
	 * 네트워크 상태 체크
	 * 
	 * @param context
	 *            네트워크 상태를 테스트할 Context
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		// Only the Wi-Fi and mobile types are checked, and a network still connecting counts as
		// available.
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without Wi-Fi or mobile data has no entry for that type.
		return (wifi != null && wifi.isConnectedOrConnecting()) || (mobile != null && mobile.isConnectedOrConnecting());
	}

	/**
	 * 타입별로 Network Check (전체 Network Check 와 같이 사용 가능)
	 * 
	 * @param context
	 * @param type
	 *            ConnectivityManager 의 Type 참조
	 * @return type 이 연결되었는지 체크
	 */
	public static boolean isNetworkAvailableByType(Context context, int type)
	{
		// type is one of the ConnectivityManager TYPE_ constants; connecting counts the same as
		// connected.
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connMgr.getNetworkInfo(type);
		return net.isConnectedOrConnecting();
	}

	/********************************************************************************************/
	/*
	 * GPS Check
	/********************************************************************************************/
	public static boolean isLocationService(Context context)
	{
		// LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list such as "gps,network";
		// either name appearing anywhere in it counts as on.
		String gps = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		return gps.matches(".*gps.*") || gps.matches(".*network.*");
	}

	/**
	 * GPS 서비스 체크
	 */
	public static boolean checkGpsService(final Context context)
	{
		// bYes is a fixed true, so the method returns false when the prompt was shown and true
		// otherwise.
		final boolean bYes = true;
		String gs = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// GPS OFF 일때 Dialog 표시
		if ((gs.indexOf("gps", 0) < 0))
		{
			// The prompt cannot be cancelled and has only an OK button, which opens location
			// settings; the method returns at once and does not wait for the user.
			AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
			gsDialog.setTitle("GPS 상태확인");
			gsDialog.setCancelable(false);
			gsDialog.setMessage("본 어플은 GPS가 실행되어 있어야 사용 가능합니다.");

			gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// GPS설정 화면으로 이동
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					context.startActivity(intent);
				}
			}).create().show();
			return !bYes;
		}
		else
		{
			return bYes;
		}
	}
	/********************************************************************************************
	 * GPS 활성화 체크, 비활성화 상태면 설정 Dialog 표시
	 ********************************************************************************************/
	public static boolean checkGps(final Context context)
	{
		boolean isGpsEnabled;
		// Asks LocationManager directly instead of reading the settings string, so only the GPS
		// provider counts and network location does not.
		isGpsEnabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		// The prompt appears only when GPS is off; the returned value is the state before any
		// button is pressed.
		if (isGpsEnabled == false)
		{
			// GPS OFF 일때 Dialog 표시
			final AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
			gsDialog.setTitle("GPS 상태확인");
			gsDialog.setCancelable(false);
			gsDialog.setMessage("GPS 비활성화 상태 입니다 위치 전송은 GPS가 활성화되어 있어야 가능합니다.");

			gsDialog.setPositiveButton("GPS 활성화", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
					// Both buttons close the dialog; pressing the first one also launches the
					// settings screen.
					dialog.dismiss();
				}
			}).setNegativeButton("GPS 비활성화", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).create().show();
		}
		return isGpsEnabled;
	}

	/********************************************************************************************/
	/*
	 * Running Process Check
	/********************************************************************************************/
	/**
	 * 프로세스 실행 여부 체크
	 * 
	 * @param context
	 * @param pkgNm
	 *            실행중인지 여부를 판단할 프로세스 명
	 * @return true:실행중, false: 실행중 아님
	 */
	public static boolean isRunningProcess(final Context context, final String pkgNm)
	{
		boolean isRunning = false;
		ActivityManager actMng = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo rap : list)
		{
			// The comparison is exact and case-sensitive, and the first match ends the loop.
			if (rap.processName.equals(pkgNm))
			{
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	public static boolean isRunApp(Context mContext)
	{

		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info;

		// Looks at up to 500 tasks; a task counts when its top activity class name contains this
		// package name as a substring, which activities declared under the app's package satisfy.
		info = manager.getRunningTasks(500);

		for (int i = 0; i < info.size(); i++)
		{

			if (info.get(i).topActivity.getClassName().contains(mContext.getPackageName()))
			{
				return true;

			}
		}

		return false;

	}

	/**
	 * Same scan as isRunApp, but returns the matching class name, or null when no task matches.
	 */
	public static String getTopActByRunApp(Context mContext)
	{

		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info;

		info = manager.getRunningTasks(500);
		String topAct = null;
		for (int i = 0; i < info.size(); i++)
		{

			if (info.get(i).topActivity.getClassName().contains(mContext.getPackageName()))
			{
				topAct = info.get(i).topActivity.getClassName();

				break;
			}
		}
		return topAct;
	}

	/**
	 * 현재 앱이 실행중이면 최근 작업을 다시 띄우고, 아니면 현재 앱의 launch intent 로 실행한다
	 * 
	 * @param packageName
	 *            사용하지 않음
	 */
	public static void launchApp(Context mContext, String packageName)
	{
		// getTopActByRunApp returns null when no task matches, and AString.isEmpty decides whether
		// a result was found; when one was, the task's base intent is started again.
		if (!AString.isEmpty(getTopActByRunApp(mContext)))
		{
			ActivityManager.RecentTaskInfo runningAppInfo = getRecentTaskInfo(mContext);
			if (runningAppInfo != null)
			{

				mContext.startActivity(runningAppInfo.baseIntent);
				// Returns here so the launch intent below is not started as well.
				return;
			}
		}

		// Fallback starts the app's own launcher entry.
		Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		mContext.startActivity(launchIntent);
	}

	public static ActivityManager.RecentTaskInfo getRecentTaskInfo(Context mContext)
	{
		ActivityManager systemService = (ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE);
		try
		{
			// Asks for at most 100 recent tasks with no flags; the first one whose base intent
			// component belongs to this package is returned.
			List<ActivityManager.RecentTaskInfo> infoList = systemService.getRecentTasks(100, 0);
			for (ActivityManager.RecentTaskInfo info : infoList)
			{
				// A base intent without a component makes getComponent() null; the resulting
				// NullPointerException ends the whole search with null instead of skipping that
				// entry.
				if (info.baseIntent.getComponent().getPackageName().equals(mContext.getPackageName()))

					return info;
			}
		}
		catch (NullPointerException e)
		{

		}
		return null;

	}

	@SuppressLint("NewApi")
	public static void forgroundApp(Context mContext)
	{

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = null;
		List<ActivityManager.RunningTaskInfo> info;

		info = am.getRunningTasks(500);

		for (int i = 0; i < info.size(); i++)
		{
			// Matches on the exact package of the top activity, unlike the class-name substring
			// test in isRunApp.
			if (info.get(i).topActivity.getPackageName().equals(mContext.getPackageName()))
			{
				task = info.get(i);

				break;
			}

		}
		if (task != null)
		{

			// Flags 0 just brings the found task forward; nothing happens when no task matched.
			am.moveTaskToFront(task.id, 0);
		}

	}

	/**
	 * Returns the first task whose top class name contains the package name, or null; this is the
	 * same test isRunApp uses.
	 */
	public static ActivityManager.RunningTaskInfo getRunningTaskInfoByRunApp(Context mContext)
	{

		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info;

		info = manager.getRunningTasks(500);

		for (int i = 0; i < info.size(); i++)
		{

			if (info.get(i).topActivity.getClassName().contains(mContext.getPackageName()))
			{
				return info.get(i);
			}
		}
		return null;

	}

	public static boolean isTopActByRunApp(Context mContext, String actName)
	{

		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> info;

		info = manager.getRunningTasks(500);

		for (int i = 0; i < info.size(); i++)
		{

			// actName must be the fully qualified class name, and a task of any app, not only this
			// one, can match.
			if (info.get(i).topActivity.getClassName().equals(actName))
			{
				return true;

			}
		}

		return false;

	}

	/**
	 * 실행중인 프로세스 정보 획득
	 * 
	 * @param pkgNm
	 *            찾을 프로세스 명
	 * @return 프로세스 정보, 없으면 null
	 */
	public static ActivityManager.RunningAppProcessInfo getRunningProcess(final Context context, final String pkgNm)
	{
		// Same scan as isRunningProcess, but hands back the matching info, or null.
		ActivityManager.RunningAppProcessInfo runningAppProcessInfo = null;
		ActivityManager actMng = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = actMng.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo rap : list)
		{
			if (rap.processName.equals(pkgNm))
			{
				runningAppProcessInfo = rap;
				break;
			}
		}
		return runningAppProcessInfo;
	}

	/**
	 * GPS, Network provider 사용 가능 여부
	 * 
	 * @return [0]: GPS, [1]: Network
	 */
	public static boolean[] checkLocationProvider(LocationManager loc)
	{
		// Index 0 holds the GPS provider state and index 1 the network provider state.
		boolean[] bool = { loc.isProviderEnabled(LocationManager.GPS_PROVIDER), loc.isProviderEnabled(LocationManager.NETWORK_PROVIDER) };
		return bool;
	}

	/********************************************************************************************/
	// 네트워크 사용가능 체크
	public static boolean network_Check(ConnectivityManager cm)
	{
		boolean tf;
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Unlike isNetworkAvailable, only a fully connected network counts, not one still
		// connecting.
		boolean isMobileConn = ni != null && ni.isConnected();
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConn = ni != null && ni.isConnected();
		// The non-short-circuit | gives the same result here because both sides are booleans that
		// have already been computed.
		tf = isWifiConn | isMobileConn;
		return tf;
	}

	public static String korea_CallNumber(String phoneNum)
	{
		String phoneNumber;
		// Logs the input length at error level on every call.
		Log.e("phoneNum:", phoneNum.length() + "");

		// A number starting with +82 has those three characters replaced by a leading 0, so
		// "+821012345678" becomes "01012345678"; other numbers are returned as given. The input
		// needs at least three characters for substring(0, 3).
		if (phoneNum.substring(0, 3).equals("+82"))
		{
			String sub_Str = "0";
			sub_Str += phoneNum.substring(3, phoneNum.length());
			phoneNumber = sub_Str;
		}
		else
		{
			phoneNumber = phoneNum;
		}
		return phoneNumber;
	}

	/********************************************************************************************/
	// showToastMsg
	public static void showToastMsg(final Context c, final String msg)
	{
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getPhoneNumber(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null or an empty string; getKrPhoneNum turns either into "".
		return tm.getLine1Number();
	}

	public static String getKrPhoneNum(Context context)
	{
		String krPhoneNum = getPhoneNumber(context);
		if (krPhoneNum != null && !krPhoneNum.equals(""))
		{
			// replace changes every occurrence of "+82", not just the prefix; with a leading one
			// this gives the national form, so "+8210…" becomes "010…".
			if (krPhoneNum.startsWith("+82"))
				krPhoneNum = krPhoneNum.replace("+82", "0");
		}
		else
		{
			krPhoneNum = "";
		}
		return krPhoneNum;
	}

	/**
	 * Applies the same normalisation as getKrPhoneNum(Context), then groups the digits with
	 * divider using convertPhoneNumber.
	 */
	public static String getKrPhoneNum(Context context, String divider)
	{
		String krPhoneNum = getPhoneNumber(context);
		if (krPhoneNum != null && !krPhoneNum.equals(""))
		{
			if (krPhoneNum.startsWith("+82"))
				krPhoneNum = krPhoneNum.replace("+82", "0");
		}
		else
		{
			krPhoneNum = "";
		}
		return convertPhoneNumber(krPhoneNum, divider);
	}

	public static String convertPhoneNumber(String str, String divider)
	{
		String strResult = str;
		// A null or empty divider returns str unchanged.
		if (!TextUtils.isEmpty(divider))
		{
			StringBuffer sb = new StringBuffer();
			String tmp;
			List<String> list = new ArrayList<String>();
			int nCount = 0;
			// Only characters that AString.isNum accepts are kept, at most 11 of them, so digits
			// beyond the eleventh are dropped.
			for (int i = 0; i < str.length() && list.size() < 11; i++)
			{
				tmp = str.substring(i, i + 1);
				if (AString.isNum(tmp))
					list.add(str.substring(i, i + 1));
			}
			nCount = list.size();
			for (int i = 0; i < list.size(); i++)
			{
				// Seven or fewer digits get one divider before index 3, so "1234567" gives
				// "123-4567".
				if (nCount <= 7)
				{
					if (i == 3)
					{
						sb.append(divider);
					}
					sb.append(list.get(i));
				}
				else
				{
					// tmp_count is the index where the last four digits begin. Ten digits give 6,
					// so "0212345678" becomes "021-234-5678". Eleven digits give 7, so
					// "01012345678" becomes "010-1234-5678". Eight digits give 4, so "12345678"
					// becomes "123-4-5678".
					int tmp_count = nCount - 4;
					if (tmp_count > 3)
					{
						if (i == 3)
						{
							sb.append(divider);
						}
						if (tmp_count < 8)
						{
							if (i == tmp_count)
							{
								sb.append(divider);
							}
						}
						else
						{
							if (i == 7)
							{
								sb.append(divider);
							}
						}
						sb.append(list.get(i));
					}
					else
					{
						if (i == 3)
						{
							sb.append(divider);
						}
						sb.append(list.get(i));
					}
				}
			}
			strResult = sb.toString();
		}

		return strResult;
	}

	public static int getVersion(Activity mAct)
	{
		// Stays -1 when the package info cannot be read.
		int version = -1;
		PackageInfo pInfo = null;
		try
		{
			pInfo = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (pInfo != null)
		{
			version = pInfo.versionCode;
		}

		return version;
	}

	public static String getVersionName(Activity mAct)
	{
		// Stays "" when the package info cannot be read.
		String versionName = "";
		PackageInfo pInfo = null;
		try
		{
			pInfo = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (pInfo != null)
		{
			versionName = pInfo.versionName;
		}

		return versionName;
	}

	public static String getNameFromPhoneBook(Context mContext, String phoneNum)
	{
		Cursor c = null;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		// Matches the stored NUMBER exactly, so a difference in dashes or country prefix means no
		// match and an empty result.
		String selectionClause = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? ";
		// When several contacts match, the name that sorts first in localized ascending order is
		// returned.
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		String[] selectionArgs = new String[] { phoneNum };
		String name = "";
		try
		{
			c = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selectionClause, selectionArgs, sortOrder);
			if (c != null && c.getCount() != 0)
			{
				c.moveToFirst();
				name = c.getString(0);
			}
		}
		catch (Exception e)
		{
			// Any query error yields the empty name; finally still closes the cursor.
			return name;
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return name;
	}

	public static void startApp(Context mContext, String packageName)
	{
		boolean isAleadyRun = false;

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> proceses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : proceses)
		{
			// Only processes at background importance are compared, so a package running at a
			// higher importance leaves isAleadyRun false.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
			{
				ALog.p("testpb", "process.processName : " + process.processName);
				if (packageName.equals(process.processName))
				{
					isAleadyRun = true;
					break;
				}
			}
		}

		if (isAleadyRun)
		{
			am.restartPackage(packageName);
		}
		// restartPackage only ends a background process, so a running package is started again
		// as well.
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		// NEW_TASK allows starting from a non-Activity Context; CLEAR_TOP with SINGLE_TOP reuses
		// an existing instance of the launch activity and clears the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
		ALog.p("testpb", "isAleadyRun : " + isAleadyRun);
	}

	public static boolean checkEmailPattern(String email)
	{
		// Uses the platform EMAIL_ADDRESS pattern, and the whole string must match, not just part
		// of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String getAddress(Context context, double latitude, double longitude)
	{
		// Results come in the Korean locale, and only one result is requested for the coordinates.
		Geocoder _Geocoder = new Geocoder(context, Locale.KOREA);
		String adress = null;
		try
		{
			List<Address> addressList = _Geocoder.getFromLocation(latitude, longitude, 1);
			adress = addressList.get(0).getAddressLine(0);
			// The first four characters of the first address line are dropped. A place with no
			// address, as at sea, gives the same message as a failed lookup.
			adress = adress.substring(4);
		}
		catch (IOException | IndexOutOfBoundsException e)
		{
			e.printStackTrace();
			// The fixed message is returned instead of null, so callers always get text to
			// display.
			adress = "주소을 알 수 없습니다.";
		}
		return adress;
	}

	/**
	 * SHOW_IMPLICIT asks for the keyboard without forcing it open.
	 */
	public static void showKeyboard(Context context, View focusedView)
	{
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void dissmisKeyboard(Context context, View focusedView)
	{
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard for the view's window however it was opened.
		mgr.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
	}

	public static String getLocalHostAddress()
	{
		String localHostAddress = "";
		try
		{
			// Returns the first non-loopback address in enumeration order, which may be IPv4 or
			// IPv6; when no such address exists or a SocketException occurs, it returns "".
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements())
			{
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements())
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						localHostAddress = inetAddress.getHostAddress().toString();
						return localHostAddress;
					}
				}
			}
		}
		catch (SocketException ex)
		{
		}
		return localHostAddress;
	}

	/**
	 * 해당 패키지명의 Application 이 설치되어 있는지 체크한다
	 * 
	 * @param context
	 * @param packageName
	 * @return boolean
	 */

	public static boolean getInstalledApp(Context context, String packageName)
	{
		// Starts true and turns false only on NameNotFoundException; GET_ACTIVITIES also loads the
		// activity list, which is then discarded.
		boolean bIsInstalled = true;
		try
		{
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			bIsInstalled = false;
		}
		return bIsInstalled;
	}

	/**
	 * apk file 설치 화면을 띄운다
	 * 
	 * @param context
	 * @param filePath
	 *            apk 파일 경로
	 */
	public static void installApp(Context context, String filePath)
	{
		try
		{

			// filePath is an absolute path turned into a file: Uri. Any failure, including no app
			// handling the intent, shows the same toast about a missing apk.
			Uri fileUri = Uri.fromFile(new File(filePath));

			Intent i = new Intent(Intent.ACTION_VIEW);

			i.setDataAndType(fileUri, "application/vnd.android.package-archive");

			context.startActivity(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showToastMsg(context, "해당 apk 파일이 없습니다.");
		}

	}

	public static void installApp1(Context context, String filePath)
	{
		try
		{
			// Unlike installApp, filePath is a file name resolved in the app's private files
			// directory by getFileStreamPath, and failures are only printed.
			File apkFile = context.getFileStreamPath(filePath);
			Uri fileUri = Uri.fromFile(apkFile);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(fileUri, "application/vnd.android.package-archive");
			context.startActivity(i);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 해당 패키지명의 Application 이 설치되어 있는지 체크한다
	 * 
	 * @param context
	 * @param pkgNm
	 * @return boolean
	 */
	public static boolean isInstalledApp(Context context, String pkgNm)
	{
		boolean value = false;
		try
		{
			// Reaches the same answer as getInstalledApp, but through getApplicationInfo.
			context.getPackageManager().getApplicationInfo(pkgNm, PackageManager.GET_META_DATA);
			value = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 현재 설치되어있는 package 의 versionCode 와 비교한다
	 * 
	 * @param compareVersion
	 *            비교하고 싶은 versioncode (String 또는 Integer)
	 * @return 설치된 버전이 비교 버전보다 높으면 0 리턴<br>
	 *         설치된 버전이 비교 버전과 같거나 낮으면 1 리턴<br>
	 *         기존에 설치되있지 않았으면 -1 를 리턴
	 */
	public static int getPackageStateIndex(final Context context, final String pkgNm, Object compareVersion)
	{
		int iState = -1;
		int strCompareVersion = -1;
		PackageInfo pi;
		if (compareVersion instanceof String)
		{
			try
			{
				// A non-numeric string leaves the compare value at -1, as does any argument that
				// is neither a String nor an Integer.
				strCompareVersion = Integer.parseInt((String) compareVersion);
			}
			catch (Exception e)
			{

			}
		}
		else if (compareVersion instanceof Integer)
		{
			strCompareVersion = (Integer) compareVersion;
		}
		try
		{
			pi = context.getPackageManager().getPackageInfo(pkgNm, 0);
			// If the installed code is 5, a compare value of 3 gives 0, while 5 or 7 gives 1; a
			// missing package gives -1. A compare value left at -1 gives 0 for any installed
			// package whose code is non-negative.
			if (strCompareVersion < pi.versionCode)
			{
				iState = 0;
			}
			else
			{
				iState = 1;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return iState;
	}

	public static String getCurrentDate(String format){
		return getDateOfFormat(format, new Date(System.currentTimeMillis()));
	}

	public static String getDateOfFormat(String format, Date date) {
		// A new SimpleDateFormat is built on each call in the default locale and time zone, so no
		// formatter instance is shared between callers.
		return (new SimpleDateFormat(format)).format(date);
	}

	public static Date getGapDateFromToday(int iGap) {
		return getGapDate(new Date(System.currentTimeMillis()), iGap);
	}

	public static Date getGapDate(Date date, int iGap) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Adds iGap days, going back when iGap is negative; Calendar carries over month and year,
		// so adding 1 to a month's last day gives the first day of the next month.
		cal.add(Calendar.DAY_OF_MONTH, iGap);
		return cal.getTime();
	}
	public static int getResId(Context context, String str, String rcgKey)
	{
		// Looks up a drawable named "logoani00" followed by str, so str "3" finds logoani003;
		// getIdentifier returns 0 when no such drawable exists.
		return context.getResources().getIdentifier("logoani00" + str, "drawable", context.getPackageName());
	}

	// 이미지 절대 경로 얻기
	public static String getRealImagePath(Context ctx, Uri uriPath) throws Exception
	{
		String res = null;
		String[] proj =  { MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try
		{

			// The DATA column holds the file path for media-store image Uris; any failure,
			// including a null cursor, returns null.
			cursor = ctx.getContentResolver().query(uriPath, proj, null, null, null);

			if (cursor.moveToFirst())
			{
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
		}
		catch (Exception e)
		{
			return res;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return res;
	}

	public static void setTextAndCursorPos(EditText etxtv, String txt)
	{
		etxtv.setText(txt);
		// Placing the selection at the text length puts the caret after the last character.
		etxtv.setSelection(etxtv.length());
	}

	

	public static boolean removeFromSdcard(String strPath)
	{
		boolean isRemoved = false;
		// An empty path reports failure, while a path that does not exist reports success because
		// nothing is left to remove.
		if (AString.isEmpty(strPath))
		{
			isRemoved = false;
		}
		else
		{
			File tmpfile = new File(strPath);
			if (!tmpfile.exists())
			{
				isRemoved = true;
			}
			else
			{
				try
				{
					isRemoved = tmpfile.delete();
				}
				catch (Exception e)
				{
					isRemoved = false;
				}
			}
		}

		return isRemoved;
	}

	/**
	 * Gallery Uri -> Path
	 */
	public static String getPathFromUri(Context ctx, Uri uri)
	{
		String path = "";
		Cursor cursor = null;
		try
		{
			// Queries all columns and reads the first row. An empty cursor or a missing DATA
			// column makes getString throw, and the catch then returns "".
			cursor = ctx.getContentResolver().query(uri, null, null, null, null);
			cursor.moveToNext();

			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
		}
		catch (Exception e)
		{
			return path;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Gallery Path -> Uri
	 */
	public static Uri getUriFromPath(Context ctx, String path)
	{
		Uri uri = null;

		Uri fileUri = Uri.parse(path);
		String filePath = fileUri.getPath();
		Cursor cursor = null;
		try
		{
			cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[] { filePath }, null);
			cursor.moveToNext();

			int id = cursor.getInt(cursor.getColumnIndex("_id"));

			// The matching image row id is appended to the external images Uri; when no row
			// matches, the read throws and null is returned.
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}
		catch (Exception e)
		{
			return uri;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return uri;
	}

	/**
	 * Youtube app 이나 Player 를 이용하여 영상 재생
	 * 
	 * @param activity
	 * @param strVideoId
	 *            전달받는 값은 비디오 ID
	 */
	public static void playYoutubeVideo(Activity activity, String strVideoId)
	{
		//  비디오 ID를 Url 에 넣어서 Intent 를 생성한다
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_YOUTUBE_LINK + strVideoId));
		// The extra travels with the intent, and the app that opens the link decides whether to
		// read it.
		intent.putExtra("force_fullscreen", true);
		//	만들어진 인텐트를 통해서 Activity 이동
		activity.startActivity(intent);
	}

	public static void showSMS(Context ctx, String phonenumber, String message)
	{
		// ACTION_SENDTO with an smsto: Uri opens a messaging app addressed to that number, and
		// sms_body prefills the text.
		Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phonenumber));
		sms.putExtra("sms_body", message);
		ctx.startActivity(sms);
	}

	public static boolean showDialog(Context mContext)
	{
		// Creates the dialog the same way showProgressDialog does, but returns true even when
		// creation failed, and prints the failure.
		boolean bShowed = true;
		if (progressDialog == null)
		{
			try
			{
				progressDialog = ProgressDialog.show(mContext, null, null, true);
				progressDialog.getWindow().setContentView(new ProgressBar(mContext));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return bShowed;
	}

	public static void dismissDialog()
	{
		// Same as dismissProgressDialog(), except that failures are printed.
		if (progressDialog != null)
		{
			try
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sums, for each adapter item, the measured height of the row's child with id measurelayResId
	 * plus one divider height, measured without constraints; three 40-pixel rows with divider 1
	 * give 123. Each row view is inflated fresh with a null convertView, and every row must
	 * contain that id.
	 */
	public static int getHeightOfListView(ListView listView, int measurelayResId)
	{

		ListAdapter mAdapter = listView.getAdapter();
		int listviewElementsheight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			View childView = mAdapter.getView(i, null, listView);
			View v = childView.findViewById(measurelayResId);
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			listviewElementsheight += v.getMeasuredHeight() + listView.getDividerHeight();
		}
		return listviewElementsheight;
	}

	public static boolean goCall(Context context, String number)
	{
		boolean bCalled = false;
		if (!AString.isEmpty(number))
			try
			{
				// ACTION_CALL places the call directly rather than opening the dialer; a failure
				// such as a missing call permission is printed and gives false.
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
				bCalled = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		return bCalled;
	}

	public static boolean goLink(Context context, String strUrl)
	{
		boolean bGo = false;
		// An empty url gives false without starting anything.
		if (!AString.isEmpty(strUrl))
		{
			try
			{
				// A missing context or an url that no app opens gives false.
				context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(strUrl)).putExtra("com.android.browser.application_id", 100));
				bGo = true;
			}
			catch (NullPointerException | ActivityNotFoundException e)
			{
			}
		}
		return bGo;
	}

	/**
	 * Youtube app 이나 Player 를 이용하여 영상 재생
	 * 
	 * @param activity
	 * @param strVideoId
	 *            전달받는 값은 비디오 ID
	 */
	public static boolean playYoutubeVideo(Activity activity, String strVideoId, int requestCode)
	{
		// Whenever the method returns, the result is true, including when no activity handles the
		// ytv: scheme and the exception is swallowed.
		boolean isvideoComplete = true;
		//  비디오 ID를 Url 에 넣어서 Intent 를 생성한다
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ytv://" + strVideoId));
		intent.putExtra("force_fullscreen", true);
		// The id is sent both in the Uri and as the VIDEO_ID extra; any result comes back to the
		// calling activity under requestCode.
		intent.putExtra("VIDEO_ID", strVideoId);

		//	만들어진 인텐트를 통해서 Activity 이동
		try
		{
			activity.startActivityForResult(intent, requestCode);
		}
		catch (ActivityNotFoundException e)
		{
		}
		return isvideoComplete;
	}

	/********************************************************************************************/
	/**
	 * SDCard or Cache path 추출
	 * 
	 * @param mContext
	 */
	public static String getSdcardPath(Context mContext)
	{
		String strPath;
		// Uses the external storage root when it is mounted, and otherwise the app's internal
		// cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else
		{
			strPath = mContext.getCacheDir().getAbsolutePath();
		}
		return strPath;
	}

	/**
	 * 앱 서명의 hash key 로그 출력
	 * 
	 * @param mContext
	 */
	public static void printHashKey(Context mContext)
	{
		PackageInfo info;
		try
		{
			info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			for (android.content.pm.Signature signature : info.signatures)
			{
				MessageDigest md;
				// "SHA" selects SHA-1; one Base64 digest is logged for each signing certificate,
				// and lookup or algorithm errors are ignored.
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				ALog.p("FacebookFeed", "hashkey : " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
		{
		}
	}

	/**
	 * Does the same as setTextAndCursorPos, but is synchronized on the AUtil class, so concurrent
	 * calls run one after another.
	 */
	public static synchronized void setTxtToEtxtv(EditText etxtv, String txt)
	{
		etxtv.setText(txt);
		etxtv.setSelection(etxtv.length());
	}

	public static void setTxtToTxtv(TextView txtv, String str, boolean isChangeVisibleStatus)
	{
		txtv.setText(str);
		// Visibility follows the text actually set: empty text hides the view with GONE, anything
		// else makes it VISIBLE; without the flag, visibility is left unchanged.
		if (isChangeVisibleStatus)
		{
			if (AString.isEmpty(txtv.getText().toString()))
				txtv.setVisibility(View.GONE);
			else
				txtv.setVisibility(View.VISIBLE);
		}
	}

	public static int getResourcesId(Context context, String name, String type)
	{
		// Returns 0 when this package has no resource of that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Sms 보내기
	 * 
	 * @param context
	 * @param receiver
	 *            번호
	 * @param subject
	 * @param content
	 *            내용
	 * @param imgUri
	 *            이미지 Uri
	 */
	public static void startSms(Context context, String receiver, String subject, String content, String imgUri)
	{
		Intent it = new Intent(Intent.ACTION_VIEW);
		// Dashes are stripped from the receiver, so "010-1234-5678" is sent as "01012345678";
		// subject and body are prefilled.
		it.putExtra("address", receiver.replace("-", ""));
		it.putExtra("subject", subject);
		it.putExtra("sms_body", content);
		if (imgUri != null)
		{
			try
			{
				Uri uri = Uri.parse(imgUri);
				it.putExtra(Intent.EXTRA_STREAM, uri);
			}
			catch (Exception e)
			{

			}
		}
		// The type is set with no data Uri, so only the mms-sms type selects the target app.
		it.setType("vnd.android-dir/mms-sms");
		context.startActivity(it);
	}

	/**
	 * Email 보내기
	 * 
	 * @param context
	 * @param receiver
	 *            email
	 * @param subject
	 * @param content
	 * @param imgUri
	 *            이미지 Uri
	 */
	public static void startEmail(Context context, String receiver, String subject, String content, String imgUri)
	{
		Intent it = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes an array, so the single receiver is wrapped in one; createChooser lets
		// the user pick the mail app each time.
		it.putExtra(Intent.EXTRA_EMAIL, new String[] { receiver });
		it.putExtra(Intent.EXTRA_SUBJECT, subject);
		it.putExtra(Intent.EXTRA_TEXT, content);
		if (imgUri != null)
		{
			try
			{
				Uri uri = Uri.parse(imgUri);
				it.putExtra(Intent.EXTRA_STREAM, uri);
			}
			catch (Exception e)
			{

			}
		}
		it.setType("plain/text");
		context.startActivity(Intent.createChooser(it, "send email"));
	}

	/**
	 * 앱 서명의 hash key 를 구하고 로그로 출력한다
	 * 
	 * @param TAG
	 *            로그 TAG
	 * @param context
	 * @return hash key 또는 오류 메세지
	 */
	public static String getHashKey(String TAG, Context context)
	{
		PackageInfo info;
		String hashKey = "";
		try
		{
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (android.content.pm.Signature signature : info.signatures)
			{
				MessageDigest md;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// With several signatures only the last digest is kept; flag 0 is Base64.DEFAULT,
				// whose output ends with a newline.
				hashKey = new String(Base64.encode(md.digest(), 0));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			hashKey = "name not found" + e.toString();
		}
		catch (NoSuchAlgorithmException ex)
		{
			hashKey = "no such an algorithm" + ex.toString();
		}
		catch (Exception e)
		{
			// On error the message text is returned in place of a key, with a prefix that tells
			// which case failed.
			hashKey = "exception" + e.toString();
		}
		ALog.p(TAG, "hashKey : " + hashKey);
		return hashKey;
	}

	/**
	 * 파일형식가져오기
	 * @param filePath
	 * @return MIME type
	 */
	public static String getMimeTypeFromFile(String filePath)
	{
		String strType = "";
		try
		{
			MimeTypeMap type = MimeTypeMap.getSingleton();
			// The extension comes from getFileExtensionFromUrl, so "a/b.png" gives "png" and then
			// image/png; an unknown extension gives null.
			strType = type.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
		}
		catch (Exception e)
		{

		}
		return strType;
	}
	
	@SuppressLint("NewApi")
	public static String getFilePathAtUri(Context context, Uri uri){
		final String column = MediaStore.Files.FileColumns.DATA ;
   		String filePath = "";
		// A colon in the path marks a document Uri; the part of its document id after the colon is
		// the media row id, so "image:42" looks up row 42 among external images.
		if(uri.getPath().contains(":")){
			String wholeID = DocumentsContract.getDocumentId(uri);
			
			String id = wholeID.split(":")[1]; 
			String[] column1 = { column};       
			String sel = MediaStore.Files.FileColumns._ID + "=?";

			Cursor cursor = context.getContentResolver().	query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column1, sel, new String[]{ id }, null);
			int columnIndex = cursor.getColumnIndex(column1[0]);

			if (cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
			cursor.close();

		}else{
			String[] imageColumns = { MediaStore.Files.FileColumns.DATA};
			String scheme = uri.getScheme();

			// A content Uri is queried for its DATA column; any other scheme, such as file,
			// returns the Uri path itself.
			if (scheme.equalsIgnoreCase("content"))
			{
				Cursor imageCursor = context.getContentResolver().query(uri, imageColumns, null, null, null);
				if (imageCursor.moveToFirst())
				{
					filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				imageCursor.close();
			}


			else
			{
				filePath = uri.getPath();
			}
		}
		return filePath;
	}

	/**
	 * 숫자 문자열에 세자리마다 콤마를 넣어 리턴한다
	 * @param str
	 * @return 콤마가 들어간 문자열
	 */
	public static String convertKrMoney(final String str){
		// Walks from the last character, collecting groups of three, then joins the groups from
		// the most significant one with commas. "1234567" forms "567", "234" and "1" and gives
		// "1,234,567". "123" gives "123", and "" gives "".
		StringBuffer sb = new StringBuffer();
		String tmp = "";
		int cnt = 0;
		List<String> list = new ArrayList<String>();
		for(int i = str.length()-1; i >= 0; i--){

			tmp = str.substring(i,i+1)+tmp;
			cnt++;
			if(cnt >= 3){
				list.add(tmp);
				tmp = "";
				cnt = 0;
			}
		}
		if(!TextUtils.isEmpty(tmp)){
			list.add(tmp);
		}

		for(int i = list.size()-1; i >= 0; i--){
			sb.append(list.get(i)+"");
			if(i!=0){
				sb.append(",");
			}
		}

		return sb.toString();
	}

    public static String getRcgApiName(Context context){
		String result;
		try{
			String apiPath = context.getPackageName();
			// The last dot-separated segment of the package name becomes the endpoint file name,
			// so a package ending in ".demo" gives a path ending in "/demo.php".
			String[] arr = apiPath.split("\\.");
			result = "http://api.sample.example/app/" + arr[arr.length-1] + ".php";
		}catch(Exception e){
			// On any exception, the raw package name is returned instead of a URL.
			result = context.getPackageName();
		}
		return result;
	}
}
