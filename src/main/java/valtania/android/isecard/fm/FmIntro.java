/*
 * Splash fragment driven by the RcgFmIntro flow: it shows fm_intro with a delay of 2000 and moves
 * on to FmMain with no bundle and no location service. onLogin posts the OS and push id to the
 * login check. It marks the app logged in on success or logged out on any failure, and calls next
 * either way. onCheckVersion can stop the flow with an update dialog or call next. Both use
 * actMain, which onDo sets, so they rely on onDo running first.
 */
package valtania.android.isecard.fm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import valtania.android.isecard.Consts;
import valtania.android.isecard.R;
import valtania.android.isecard.act.ActMain;
import valtania.android.sdk.fragment.ON_CHANGED_FRAGMENT_STATUS;
import valtania.android.sdk.fragment.RcgFmIntro;
import valtania.android.sdk.http.RcgHttp;
import valtania.android.sdk.util.AJson;
import valtania.android.sdk.util.AString;
import valtania.android.sdk.util.AUtil;

public class FmIntro extends RcgFmIntro {

	@SuppressWarnings("unused")
	private final static String TAG = FmIntro.class.getSimpleName();

	private ActMain actMain;

	@Override
	protected boolean isSoftInputAdjustResize() {
		return false;
	}

	@Override
	protected int getRootResId() {
		return R.layout.fm_intro;
	}

	@Override
	protected long getDelayTime() {
		return 2000;
	}

	@Override
	protected Class getNextRcgFragmentClass() {
		return FmMain.class;
	}

	@Override
	protected Bundle getNextRcgFragmentBundle() {
		return null;
	}

	@Override
	protected boolean isEnableLocationService() {
		return false;
	}

	@Override
	protected boolean onLogin() {
		RcgHttp.post("fofo", Consts.API_LOGIN_CHK, new RcgHttp.CallBack() {
			public void onSuccess(Context context, String rawResult, JSONObject json, JSONArray arrJson, int arrCnt, String status) {
				actMain.getApp().onLogined(true, "", "");// 로그인 완료
															// 처리
				next();
			}

			@Override
			public void onFail(Context context, String rawResult, String msg_Fail) {
				// Failures share the error path, so any failed login request also logs out.
				onError(context, msg_Fail);
			}

			public void onError(Context context, String msg_Error) {
				actMain.getApp().onLogouted();// 로그아웃 완료 처리
				next();
			}
		})
		.setDisableProgressDialog(true)
		.setReceiveFromWebView(true)
		.addParamString(Consts.KEY_MB_OS, actMain.getApp().getOs())
		.addParamString(Consts.KEY_MB_PUSH_ID, actMain.getApp().getPushId())
		.start();
		// Returns before the request ends; next runs later from a callback.
		return true;
	}

	@Override
	protected void onCheckVersion() {
		RcgHttp.post("version", Consts.API_VERSION_VIEW, new RcgHttp.CallBack() {

			public void onSuccess(Context context, String rawResult, JSONObject json, JSONArray arrJson, int arrCnt, String status) {
				try {

					String version_msg = AJson.parseString(json, "msg"); // 버전체크
																			// 메세지
					String is_finish = AJson.parseString(json, "is_finish"); // 종료여부 yes
																				// || no
					if (!TextUtils.isEmpty(version_msg)) {
						// Reached only with a non-empty message; an empty one skips every dialog
						// and calls next. When is_finish is "yes", the only button finishes the
						// activity, and return keeps next from running.
						if (is_finish.equals("yes")) {
							// 강제 업데이트
							actMain.getApp().showConfirm(version_msg, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									getRcgActivity().finish();
								}
							});
							return;
						} else {
							// 일반 업데이트
							String version_code = AJson.parseString(json,
									"version_code");
							if (!AString.isEmpty(version_code)) {
								// Example: installed version 5 and version_code "7" give 5 < 7, so
								// a yes/no dialog opens; if the installed version is equal or
								// higher, control falls through to next.
								if (AUtil.getVersion(getRcgActivity()) < Integer.parseInt(version_code)) {
									actMain.getApp().showYesNo(
										version_msg,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Yes opens the store page at the market prefix plus
												// the package name; the intro does not advance.
												startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Consts.URL_MARKET_HOST + getRcgActivity().getPackageName())));
											}
										},
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												getRcgActivity().finish();
											}
										});
									return;
								}
							}
						}
					}

				} catch (Exception e) {
					// A version_code that is not a number throws in parseInt and still ends in
					// next.
					e.printStackTrace();
				}
				next();
			}

			@Override
			public void onFail(Context context, String rawResult, String msg_Fail) {
				onError(context, msg_Fail);
			}

			public void onError(Context context, String msg_Error) {
				// Errors in the version check never block startup.
				next();
			}
		}).setDisableProgressDialog(true).addParamString(Consts.KEY_MB_OS, actMain.getApp().getOs()).start();

	}

	@Override
	protected void onDo(ON_CHANGED_FRAGMENT_STATUS status) {
		super.onDo(status);
		actMain = (ActMain) getRcgActivity();
	}

}
