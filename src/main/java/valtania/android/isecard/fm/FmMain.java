/*
 * Hosts a web view on the mobile portal and answers its requests with native work: login state,
 * picking and uploading an image, and finding the device location. onInitView wires the web view
 * to the callBack object, and onDo loads startLink when the fragment opens or reloads. A location
 * search that finds location turned off sets isLocationService; checkLocationService then offers
 * the system settings, and onResume calls it again so the search reruns once location is on.
 * Values reach the page as JavaScript calls whose string arguments are built by jsString.
 */
package valtania.android.isecard.fm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import valtania.android.isecard.App;
import valtania.android.isecard.Consts;
import valtania.android.isecard.FragmentBase;
import valtania.android.isecard.R;
import valtania.android.isecard.dialog.DialogLocation;
import valtania.android.sdk.dialog.RcgDialog;
import valtania.android.sdk.fragment.ON_CHANGED_FRAGMENT_STATUS;
import valtania.android.sdk.http.RcgHttp;
import valtania.android.sdk.location.ALocation;
import valtania.android.sdk.location.CtGpsService;
import valtania.android.sdk.picker.RcgImagePicker;
import valtania.android.sdk.util.AJson;
import valtania.android.sdk.util.ALog;
import valtania.android.sdk.util.AString;
import valtania.android.sdk.view.RcgWebView;

public class FmMain extends FragmentBase {
    public static final String TAG = FmMain.class.getSimpleName();

    public static final String DATE_FORMAT = "yyyyMMdd";
    /**
     * Default start page; onDo replaces it with a non-empty "link" argument, and the replaced
     * value stays for later opens and reloads.
     */
    private String startLink = "https://www.mobile-portal.example/m/";
    private String mb_id = "";
    private String mb_password = "";
    private boolean isIndex = false;
    /**
     * True only between a search reporting location disabled and either the user declining the
     * prompt or the search running again; while false, checkLocationService does nothing.
     */
    private boolean isLocationService = false;
    /**
     * The open location-settings prompt, or null; checkLocationService creates one only when this
     * is null, so repeated checks never stack prompts.
     */
    private DialogLocation dialog = null;

    /**
     * layout setting
     */
    @Override
    protected int getRootResId() {
        return R.layout.fm_webview_base;
    }

    /**
     * 키보드 이벤트 막음. adjustpan
     */
    @Override
    protected boolean isSoftInputAdjustResize() {
        return false;
    }

    //-----------------------------------------------------------------------------------------------
    // WebView setting start -------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------
    private RcgWebView rwebv;

    @Override
    protected void onInitView() {
        super.onInitView();

        // This is a static field, so the value applies to every RcgWebView, and it is set before
        // setting() is called on this one.
        RcgWebView.URL_LAST_PATH_SEGMENT_SEARCH_LOCATION = "getLocationFromApp";
        rwebv = (RcgWebView) getRootView().findViewById(R.id.rwebv);
        // The view must be looked up before setting() and the URL registrations below, all of
        // which go through rwebv.
        rwebv.setting("https://www.mobile-portal.example/m/", callBack);
        rwebv.addUrlListHome("https://www.mobile-portal.example/m/");
        rwebv.setUrlLogin("https://www.mobile-portal.example/m/login.php");
        rwebv.setUrlLogout("https://www.mobile-portal.example/m/logout.php");
    }

    /**
     * Created with the fragment instance, so it already exists when onInitView passes it to
     * setting().
     */
    private RcgWebView.CallBack callBack = new RcgWebView.CallBack() {

        @Override
        public boolean onSetLoginIdPassword(String id, String password, String is_login_auto, String is_id_auto) {
            return false;
        }

        @Override
        public boolean isLogin() {
            return getRcgApp().isLogin();
        }

        @Override
        public boolean onLogin() {
            // Sends the device OS and push id to the login check; success marks the app logged in
            // with auto-login on, while failure passes into onError, which has no body, so the
            // page sees nothing. The method returns false whatever the outcome.
            RcgHttp.post("fofo", "https://www.mobile-portal.example/api/a_0120_post_login_check.php", new RcgHttp.CallBack() {
                @Override
                public void onSuccess(Context context, String rst, JSONObject rootJson, JSONArray arrJson, int cnt, String succesMsg) {
                    getApp().onLogined(true, "", "");
                }

                @Override
                public void onFail(Context context, String rst, String failMsg) {
                    onError(context, failMsg);
                }

                @Override
                public void onError(Context context, String errorMsg) {

                }
            }).setDisableProgressDialog(true)
                    .setReceiveFromWebView(true)
                    .addParamString(Consts.KEY_MB_OS, getApp().getOs())
                    .addParamString(Consts.KEY_MB_PUSH_ID, getApp().getPushId())
                    .start();
            return false;
        }

        @Override
        public boolean onChangedLogin(boolean isLogined, boolean isLoginAuto, String return_url) {
            // The page's login state reaches App with its auto-login flag; return_url is not
            // used here.
            if (isLogined) {
                getApp().onLogined(isLoginAuto, "", "");
            } else {
                getApp().onLogouted();
            }
            return false;
        }

        @Override
        public boolean onChangedLoginAuto(boolean isLoginAuto) {
            Log.d("fofo", "isLoginAuto : " + isLoginAuto);
            // The result of App.onLogined is handed back to the web view as this callback's
            // answer.
            return getRcgApp().onLogined(isLoginAuto, "", "");
        }

        @Override
        public String onGcmRegId() {
            return null;
        }

        @Override
        public boolean onSoftInputAdjustResize(boolean flag) {
            // Passes the page's resize request to the fragment and reports it as handled.
            FmMain.this.onSoftInputAdjustResize(flag);
            return true;
        }

        @Override
        public boolean onSearchLocation() {
            // Starts a native search; the position goes back to the page through
            // onLocationSucceesed.
            searchLocation(0);
            return true;
        }

        @Override
        public boolean onOpenImagePicker(final String receivedObjId, final String folderName, final String picker_option1, final String picker_option2) {
            // 이미지 선택 다이얼로그 보여줌

            RcgDialog.showListDialog(getRcgActivity(), "이미지 선택", getResources().getStringArray(R.array.alert_picker_items), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    switch (id) {
                        case 0:// 카메라
                            RcgImagePicker.getInstance().callCamera(RcgImagePicker.RECEIVER.WEB_VIEW, new RcgImagePicker.CallBack() {
                                @Override
                                public void onComplete(Activity act, RcgImagePicker.RECEIVER receiver, File tmpFile, String orientation, String mimeType, String oBase64) {
                                    onPickedImg(receivedObjId, folderName, picker_option1, picker_option2, tmpFile, orientation, mimeType);
                                }
                            });
                            break;
                        case 1://앨범
                            RcgImagePicker.getInstance().callGallery(RcgImagePicker.RECEIVER.WEB_VIEW, new RcgImagePicker.CallBack() {
                                @Override
                                public void onComplete(Activity act, RcgImagePicker.RECEIVER receiver, File tmpFile, String orientation, String mimeType, String oBase64) {
                                    onPickedImg(receivedObjId, folderName, picker_option1, picker_option2, tmpFile, orientation, mimeType);
                                }
                            });
                            break;
                    }
                }
            });
            return true;
        }

        /**
         * 이미지를 서버에 업로드 => onSuccess 의 image 결과를 브라우저가 받을 수 있게 다시 리턴
         */
        @Override
        public void onPickedImg(String key, String folderName, String picker_option1, String picker_option2, File tmpFile, String orientation, String mimeType) {
            // The file goes up as file[0] with orientation[0] and the two picker options. A
            // success with cnt of 0 sends nothing back to the page.
            RcgHttp.post("fofo", "https://www.mobile-portal.example/api/common_post_image_write.php", new RcgHttp.CallBack() {
                @Override
                public void onSuccess(Context context, String rst, JSONObject rootJson, JSONArray arrJson, int cnt, String succesMsg) {
                    if (cnt > 0) {
                        String image = AJson.parseString(AJson.parseJSONObject(arrJson, 0), "image");
                        // The page's key comes back with the image value, so the page can tell
                        // which element asked for it.
                        rwebv.callJavascript("on_app_receiver_picker_image(" + jsString(key) + ", " + jsString(image) + ")");
                    }
                }

                @Override
                public void onFail(Context context, String rst, String failMsg) {
                    onError(context, failMsg);
                }

                @Override
                public void onError(Context context, String errorMsg) {

                }
            })
                    .addParamFile("file[0]", tmpFile)
                    .addParamString("orientation[0]", orientation)
                    .addParamString("picker_01", picker_option1)
                    .addParamString("picker_02", picker_option2)
                    .start();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // 로그인 페이지 url 에 mb_os, push_id 파라미터를 붙여서 다시 로드
            if (url.contains("https://www.mobile-portal.example/m/login.php")) {
                if (!url.contains("?")) {
                    url = url + "?";
                }
                if (!url.contains("&mb_os=")) {
                    url = url + "&mb_os=" + getApp().getOs();
                }
                if (!url.contains("&push_id=")) {
                    url = url + "&push_id=" + getApp().getPushId();
                }
                rwebv.loadUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    };
    //-----------------------------------------------------------------------------------------------
    // WebView setting end---------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------

    @Override
    protected void onDo(ON_CHANGED_FRAGMENT_STATUS status) {
        super.onDo(status);
        // Stays empty when there are no arguments or no "link".
        String link = "";

        Bundle args = getArguments();
        ALog.p(TAG, args);

        if (args != null) {
            link = AString.getString(args.getString("link"));
        }
        // An empty link keeps whatever startLink already held.
        if (!TextUtils.isEmpty(link)) {
            startLink = link;
        }

        // RELOAD 는 히스토리 삭제 후 OPENED 와 같이 처리
        switch (status) {
            // CLOSED and any status not listed leave the page as it is.
            case RELOAD:
                rwebv.clearHistory();
            case OPENED:
                rwebv.loadAppUrl(startLink);
                break;
            case CLOSED:
                break;
        }
    }

    @Override
    protected boolean onBackPressed(View v) {
        // Back handling is left to the web view; its return value says whether the press was used.
        return rwebv.onBackPressListener();
    }

    @Override
    protected boolean onLocationSucceesed(String lat, String lng, String locationMessage) {
        // Example: lat "37.5", lng "127.0" and message "Seoul" give
        // javascript:onLocationSucceesed("37.5", "127.0", "Seoul");.
        rwebv.loadUrl("javascript:onLocationSucceesed(" + jsString(lat) + ", " + jsString(lng) + ", " + jsString(locationMessage) + ");");
        return true;
    }

    /**
     * 자바스크립트 문자열 리터럴로 변환
     */
    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the location settings: the search runs again once location is on.
        checkLocationService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 웹뷰의 setAddress 자바스크립트 호출
     */
    public void setAddress(String type, String sido, String gugun, String dong) {
        ALog.p("uuu", "type : " + type);
        ALog.p("uuu", "sido : " + sido);
        ALog.p("uuu", "gugun : " + gugun);
        ALog.p("uuu", "dong : " + dong);

        // type, sido and gugun must all be non-empty or the page is not called; dong may be empty.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(sido) && !TextUtils.isEmpty(gugun)) {
            String url = "javascript:setAddress(" + jsString(type) + ", " + jsString(sido) + ", " + jsString(gugun) + ", " + jsString(dong) + ");";
            ALog.p("uuu", "url : " + url);
            rwebv.loadUrl(url);
        }
    }

    public void searchLocation(long delayMillis) {
        // All three callbacks below dismiss this dialog before doing anything else.
        App.showDialog(getActMain());

        Log.d(TAG, "=============== searchLocation ==============");
        CtGpsService.go(getActMain(), false, new CtGpsService.CallBack() {
            @Override
            public void onResult(Activity activity, Location location, Address address, boolean isLast) {
                ALog.p(getActMain(), TAG, "onResult - isUpdated : " + isLast + " location : " + ALocation.getAddr(getActMain(), location));

                // Example: a latitude of 37.5665 becomes the string "37.5665". The address comes
                // from ALocation for the same location.
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                String addr = ALocation.getAddr(getActMain(), location);

                App.dismissDialog();
                // Calls this fragment's own override, which forwards the values to the page.
                onLocationSucceesed(lat, lng, addr);
            }

            @Override
            public void onNothing(Activity activity) {
                ALog.p(this, TAG, "onNothing");
                App.dismissDialog();
                // No position was found; the user only gets a message, and no further search is
                // started.
                RcgDialog.showConfirm(getActMain(), getString(R.string.alert_dont_search), null);
            }

            @Override
            public void onDisabled(Activity activity) {
                ALog.p(getActMain(), TAG, "onDisabled");
                App.dismissDialog();
                // The flag lets checkLocationService act. It is cleared when the user declines
                // the settings dialog, or once location is on and the search runs again.
                isLocationService = true;
                checkLocationService();
            }
        });
    }

    private void checkLocationService() {
        if (isLocationService) {
            // Location is still off: show the prompt once and return with the flag still set, so
            // the onResume after the settings screen checks again. Choosing yes opens the system
            // location settings, and choosing no clears the flag, ending the rechecks.
            if (!ALocation.isLocationService(getActMain())) {
                if (dialog == null) {
                    dialog = DialogLocation.start(getActMain(), getString(R.string.alert_location_content), new DialogLocation.CallBack() {
                        @Override
                        public void onYes(DialogLocation ctDialog) {
                            super.onYes(ctDialog);
                            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            gpsOptionsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(gpsOptionsIntent);
                            dialog = null;
                        }

                        @Override
                        public void onNo(DialogLocation ctDialog) {
                            super.onNo(ctDialog);
                            isLocationService = false;
                            dialog = null;
                        }
                    });
                }
                return;
            }

            // Location is on: close any prompt still showing. The flag is cleared before
            // searching, so later resumes do not search again, and a search that again finds
            // location off sets it afresh. Trace: onDisabled sets the flag, the prompt opens, the
            // user enables location in settings, onResume runs this check, and searchLocation(0)
            // runs.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            isLocationService = false;
            searchLocation(0);
        }
    }

    @Override
    protected boolean onActivityResult(int requestCode, Intent data) {
        boolean isReceivedMsg = false;

        // The web view gets the result first; only when it does not handle it does the base class
        // try. The return value says whether either handled it.
        if (rwebv.onActivityResult(requestCode, data)) {
            isReceivedMsg = true;
        } else {
            isReceivedMsg = super.onActivityResult(requestCode, data);
        }
        return isReceivedMsg;
    }

}
