/*
 * Registers the app for GCM push messages and handles what arrives. registGCM sets the static
 * project id, then either registers or re-saves the registration id the GCM library already holds.
 * The base service later calls onRegistered and onUnregistered, which store or remove that id in
 * the default shared preferences, next to the project id it belongs to. For each incoming message,
 * onMessage reads the receive flag, badge count and badge link from the same preferences, then
 * posts a notification and broadcasts a badge update. Subclasses name the activity to open through
 * getReceivedActClass.
 */
package valtania.android.sdk.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import valtania.android.sdk.R;
import valtania.android.sdk.util.AString;

/**
 * RC_Global 푸시 수신 설정
 * 
 * 1. 설정 2. statusbar 뱃지 in botroidapp 3. 푸시 노티 in GCMIntentService
 * 4. 푸시 message 처리 in GCMIntentService
 * 
 */
public abstract class RcgGCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "gcm";
	private static String GCM_PROJECT_ID = "";
	private static final String BUNDLE_KEY_FLAG = "FLAG";
	private static final String BUNDLE_KEY_PROJECT_ID = "PROJECT_ID";
	public static final String KEY_GCM_STATUS = "KEY_GCM_STATUS";
	public static final String KEY_GCM_BADGE_LINK = "KEY_GCM_BADGE_LINK";
	public static final String KEY_GCM_REG_ID = "KEY_GCM_REG_ID";
	
	public static final String KEY_GCM_BADGE_CNT = "KEY_GCM_BADGE_CNT";
	public static final String KEY_GCM_REG_PROJECT_ID = "KEY_GCM_REG_PROJECT_ID";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_LINK = "link";
	
	/**
	 * GCM 정보 처리
	 * 
	 * @param context
	 */
	public static final void registGCM(Context context) {

		// The application object must be an RcgApp, otherwise the cast throws ClassCastException.
		RcgApp l_RcgApp = (RcgApp) context.getApplicationContext();
		String savedProjectId =  l_RcgApp.getGcmProjectId();
		String rcgDefaultPrjId =  l_RcgApp.getString(R.string.rcg_gcm_project_id);
		
		// With no saved project id, the rcg_gcm_project_id resource is used instead. A toast
		// appears in both cases, and if the resource is also empty the empty id is kept.
		if(TextUtils.isEmpty(savedProjectId)){
			String msg = "gcm 등록 실패 ==> R.string.gcm_project_id 값을 입력 하세요~~~!!!";
			
			if(!TextUtils.isEmpty(rcgDefaultPrjId)){
				savedProjectId = rcgDefaultPrjId;
				msg = "GCM을 위한 임시 프로젝트 아이디가 적용 되었습니다.\n( Release시 변경 하세요! )";
			}
			
			Toast.makeText(l_RcgApp,msg,Toast.LENGTH_LONG).show();
		}

		// Only this method sets the static id, so getProjectId and saveRegId see an empty string
		// until it has run in this process.
		GCM_PROJECT_ID = savedProjectId;

		// 1. 단말기 , 매니 파일 stauts
		GCMRegistrar.checkDevice(l_RcgApp);
		GCMRegistrar.checkManifest(l_RcgApp);

		// 2. 등록 처리
		String regProjectId = getRegProjectId(l_RcgApp);
		// The stored project id is empty on first launch, so any nonempty current id triggers a
		// new registration. When the ids match, the id held by the GCM library is reused and
		// registration happens only if that id is empty.
		if (!regProjectId.equals(GCM_PROJECT_ID)) {
			GCMRegistrar.register(l_RcgApp, GCM_PROJECT_ID);
		} else {
			final String regId = GCMRegistrar.getRegistrationId(l_RcgApp);

			if (TextUtils.isEmpty(regId)) {
				GCMRegistrar.register(l_RcgApp, GCM_PROJECT_ID);
			} else {
				// Rewrites the preferences with the existing registration id and the current
				// project id.
				saveRegId(l_RcgApp, regId);
			}
		}
	}

	/**
	 * 알림 아이콘에 표시 되는 아이콘 : ic_launcher - Default
	 * 
	 * @return 아이콘 값
	 */
	public int getNotifyIconRedId() {
		// Subclasses override this to change the notification icon.
		return R.drawable.ic_launcher;
	}

	/**
	 * GCM 오류 발생시
	 * 
	 * @param context
	 * @param errorId
	 */
	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "on_error. errorId : " + errorId);
	}

	/**
	 * GCM 수신 처리시
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		Bundle extras = null;
		if (intent != null) {
			extras = intent.getExtras();
		}
		if (extras != null) {
			String title = "", content = "", link = "";
			
			for(String key : extras.keySet()) {
				// Every extra is turned into a string, but only title, content and link are kept
				// here. All extras, including other keys, are still forwarded to the activity
				// below.
				String value = extras.get(key).toString();
				Log.d("aa", "gcm_received_msg ==>> " + key + " : " + value);

				if(key.equals(KEY_TITLE)){
					title = value;
				} else if(key.equals(KEY_CONTENT)){
					content = value;
				} else if(key.equals(KEY_LINK)){
					link = value;
				}
			}

			// 팝업 메세지 처리
			if (TextUtils.isEmpty(title)) {
				// A message with no title shows nothing and leaves the badge unchanged.
				return;
			}
			
			// Defaults to true, so messages are shown unless setEnableReceive(context, false) was
			// called.
			boolean is = isEnableReceive(context);
			Log.d(TAG, " isEnableReceive : " + is + " / title : " + title
					+ " / content : " + content + " / link : " + link);
			if (is) {
				// REORDER_TO_FRONT together with SINGLE_TOP brings a running instance forward
				// instead of stacking a new one.
				Intent i = new Intent(context, getReceivedActClass())
						.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtras(extras);

				// Because the request code is always 0 and FLAG_UPDATE_CURRENT is set, each new
				// message replaces the extras of the earlier pending intent.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				long when = System.currentTimeMillis();

				Notification noti = new Notification(getNotifyIconRedId(),
						title, when);
				// The notification is dismissed when tapped.
				noti.flags = Notification.FLAG_AUTO_CANCEL;
				// The same count that the icon badge gets below.
				noti.number = 1 + getBadgeCnt(context);
				noti.setLatestEventInfo(this, title, content, contentIntent);

				AudioManager audio = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				// The ringer mode sets the alert style: normal gives sound and vibration, silent
				// gives lights only, vibrate gives vibration only.
				switch (audio.getRingerMode()) {
				case AudioManager.RINGER_MODE_NORMAL:
					noti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
					break;
				case AudioManager.RINGER_MODE_SILENT:
					noti.defaults = Notification.DEFAULT_LIGHTS;
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					noti.defaults = Notification.DEFAULT_VIBRATE;
					break;
				}

				NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Clears earlier notifications from this app first, so only the newest one stays.
				// Its id is the intent's hash.
				mNotifyMgr.cancelAll();
				mNotifyMgr.notify(i.hashCode(), noti);
				
				// statusbar icon badge in botroidapp
				int notiCnt = 1 + getBadgeCnt(context);
				// The stored count plus one, the same as noti.number. For example, a stored 2
				// gives 3, and updateIconBadge saves it, so each message raises the badge by one.
				updateIconBadge(context, getReceivedActClass().getName(), notiCnt, link);
			}
		}
	}

	/**
	 * GCM 등록 처리시
	 * 
	 * @param context
	 * @param regId
	 */
	@Override
	protected void onRegistered(Context context, String regId) {

		Log.d(TAG, "onRegistered. regId : " + regId);

		if (!AString.isEmpty(regId)) {
			// The project id saved with this id is whatever registGCM last set in this process.
			saveRegId(RcgGCMIntentService.this, regId);
		}
	}

	/**
	 * GCM 해지 처리시
	 * 
	 * @param context
	 * @param regId
	 */
	@Override
	protected void onUnregistered(Context context, String regId) {

		Log.d(TAG, "onUnregistered. regId : " + regId);
		removeRegId(RcgGCMIntentService.this);
	}

	/**
	 * 알림 아이콘 tray 아이콘 클릭시 실행할 Activity setting
	 * 
	 */
	public abstract Class getReceivedActClass();

	/**
	 * 프로젝트 아이디 제공
	 * 
	 * @return rcgGcmProjectId
	 */
	public static String getProjectId() {
		// Empty until registGCM has run.
		return GCM_PROJECT_ID;
	}

	/**
	 * 등록 아이디 삭제
	 * 
	 * @param context
	 */
	private static void removeRegId(Context context) {
		Log.d(TAG, "removeRegId");
		SharedPreferences pr_prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pr_prefs.edit();
		editor.remove(KEY_GCM_REG_ID);
		// commit writes synchronously, before the method returns.
		editor.commit();
	}

	/**
	 * 등록 아이디 저장 처리
	 * 
	 * @param context
	 * @param regId
	 */
	private static void saveRegId(Context context, String regId) {
		Log.d(TAG, "saveRegId [" + GCM_PROJECT_ID + " : " + regId + "]");
		SharedPreferences pr_prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pr_prefs.edit();
		editor.putString(KEY_GCM_REG_PROJECT_ID, GCM_PROJECT_ID);
		editor.putString(KEY_GCM_REG_ID, regId);
		editor.commit();
	}

	/**
	 * 프로젝트 아이디 by Shared Preference
	 * 
	 * @param context
	 * 
	 * @return pr_project_id
	 */
	private static String getRegProjectId(Context context) {
		SharedPreferences pr_prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// registGCM compares this value with the current project id to decide whether to register
		// again.
		String pr_project_id = pr_prefs.getString(KEY_GCM_REG_PROJECT_ID, "");
		String regId = pr_prefs.getString(KEY_GCM_REG_ID, "");
		Log.d(TAG, "getRegProjectId [" + pr_project_id + " : " + regId + "]");
		return pr_project_id;
	}

	/**
	 * GCM 등록 아이디 제공
	 * 
	 * @param context
	 * 
	 * @return regId
	 */
	public static String getRegId(Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String regId = prefs.getString(KEY_GCM_REG_ID, "");
		Log.d(TAG, "getRegId [" + GCM_PROJECT_ID + " : " + regId + "]");
		return regId;
	}

	/**
	 * GCM 수신여부 setting by Shared Preference
	 * 
	 * @param context
	 * @param is
	 */
	public static void setEnableReceive(Context context, boolean is) {
		Log.d(TAG, "setEnableReceive is : " + is);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_GCM_STATUS, is);
		editor.commit();
	}

	public static boolean isEnableReceive(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// An unset flag reads as enabled.
		boolean is = prefs.getBoolean(KEY_GCM_STATUS, true);
		Log.d(TAG, "isEnableReceive is : " + is);
		return is;
	}

	public static String getBadgeLink(Context context) {

		SharedPreferences pr_prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String t_link = pr_prefs.getString(KEY_GCM_BADGE_LINK, "");
		Log.d(TAG, "getBadgeLink [" + KEY_GCM_BADGE_LINK + " : " + t_link
				+ "]");
		return t_link;
	}

	public static int getBadgeCnt(Context context) {
		SharedPreferences pr_prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Zero when no badge has been stored yet.
		int badgeCnt = pr_prefs.getInt(KEY_GCM_BADGE_CNT, 0);
		Log.d(TAG, "getBadgeCnt [" + KEY_GCM_BADGE_CNT + " : " + badgeCnt + "]");
		return badgeCnt;
	}

	public static void setBadgeLinkCnt(Context context, int badgeCnt, String linkURL) {
		SharedPreferences pbLinkCnt = PreferenceManager
				.getDefaultSharedPreferences(context);
		Log.d(TAG, "setBadgeLinkCnt cnt : " + badgeCnt + " / link : " + linkURL);
		SharedPreferences.Editor editor = pbLinkCnt.edit();
		// The count and the link are saved together in one commit.
		editor.putInt(KEY_GCM_BADGE_CNT, badgeCnt);
		editor.putString(KEY_GCM_BADGE_LINK, linkURL);
		editor.commit();
	}
	
	/**
	 * Statusbar 에 Notification count 를 표시합니다.
	 * botroidapp과 함께 사용해야 합니다.
	 * 
	 * @param context
	 * @param launcherClassName : 실행시킬 클래스 이름
	 * @param badgeCount : 표시할 badge count
	 * @param beIntentUrl
	 * 
	 * @return 이전의 intent URL을 반환합니다.
	 */
	public static String updateIconBadge(Context context, String launcherClassName, int badgeCount, final String beIntentUrl) {
		Intent intent;
		// Returns beIntentUrl when it is nonempty, otherwise the link stored before this call.
		String msg = getBadgeLink(context);  // before link
		if(!TextUtils.isEmpty(beIntentUrl)) msg = beIntentUrl;
		// The stored link is replaced by beIntentUrl even when it is empty.
		setBadgeLinkCnt(context, badgeCount, beIntentUrl);
		
		// SEND DATA TO BOTROID
		intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", badgeCount);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
		
		return msg;		
	}

}
