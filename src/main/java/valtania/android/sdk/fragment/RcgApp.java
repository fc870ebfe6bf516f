/*
 * A base Application that holds the current activity, one shared progress dialog and the login
 * state, and offers dialog helpers on that activity. The id, password and auto-login flag are kept
 * in preferences under keys that subclasses may override. onLogined and onLogouted update the
 * in-memory flag and report each change through onChangedLogin. The instance dialog helpers build
 * on curAct, so setCurAct must have been given a live activity first; the static overloads take
 * the activity explicitly.
 */
package valtania.android.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;

import valtania.android.sdk.R;
import valtania.android.sdk.http.RcgHttpContext;
import valtania.android.sdk.util.ASPref;

public abstract class RcgApp extends Application {
	
	public static final String URL_MARKET_HOST = "market://details?id=";
	public static final String URL_GOOGLE_HOST = "https://play.google.com/store/apps/details?id=";
	private Activity curAct;
	/**
	 * Static, so there is one progress dialog per process; showProgressDialog reuses it until
	 * dismissProgressDialog clears it.
	 */
	protected static ProgressDialog pDialog;
	private boolean isLogin = false;

	public ProgressDialog showProgressDialog() {
		if(pDialog == null){
			try {
				// Any exception while creating the dialog is swallowed: if ProgressDialog.show
				// fails, pDialog stays null; if only the layout swap fails, the default dialog
				// stays showing.
				pDialog = ProgressDialog.show(curAct, null, null, true);
				// The dialog window's content is replaced with the library's progressbar layout.
				pDialog.getWindow().setContentView(LayoutInflater.from(curAct).inflate(R.layout.progressbar, null));
			} catch(Exception e) {}
		}
		return pDialog;
	}

	public final void dismissProgressDialog() {
		if(pDialog != null) {
			try {
				pDialog.dismiss();
			}catch (Exception e) {}
			// Set to null even if dismiss threw, so the next showProgressDialog builds a new
			// dialog.
			pDialog = null;
		}
	}
	
	
	public abstract void onChangedLogin(boolean isLogin);
	public abstract boolean isGcmEnable();
	public abstract String getGcmProjectId();
	
	public final Activity getCurAct() {
		return curAct;
	}
	public final void setCurAct(Activity curAct) {
		this.curAct = curAct;
	}
	
	public int getAlertMsgExitStringResId(){
		return R.string.alert_app_exit;
	}

	public int getAlertMsgPrepareStringResId(){
		return R.string.alert_prepare;
	}
	
	public int getAlertBtnYesStringResId(){
		return R.string.alert_btn_y;
	}
	
	public int getAlertBtnNoStringResId(){
		return R.string.alert_btn_n;
	}
	
	public String getOs(){
		return "Android";
	}
	
	/**
	 * These three preference keys are overridable; getId, getPassword, isLoginAuto and onLogouted
	 * all read them through these methods.
	 */
	public String getSprefKeyById(){
		return "mb_id";
	}
	
	public String getSprefKeyByPassword(){
		return "mb_password";
	}
	
	public String getSprefKeyByLoginAuto(){
		return "mb_login_auto";
	}
	
	public final boolean isLogin() {
		return isLogin;
	}

	/**
	 * Returns an empty string when no id has been stored.
	 */
	public final String getId() {
		return ASPref.getString(this, this.getSprefKeyById(), "");
	}
	
	public final String getPassword() {
		return ASPref.getString(this, this.getSprefKeyByPassword(), "");
	}
	
	public final String getPushId() {
		return RcgGCMIntentService.getRegId(this);
	}

	public final boolean isLoginAuto() {
		return ASPref.getBoolean(this, this.getSprefKeyByLoginAuto(), false);
	}
	
	public final void setLoginAuto(boolean isAuto) {
		ASPref.putBoolean(this, this.getSprefKeyByLoginAuto(), isAuto);
	}
	
	/**
	 * The id and password are stored only when auto-login is on; onLogined(false, id, pw) stores
	 * the flag as false and leaves any earlier stored credentials in place.
	 */
	public final boolean onLogined(boolean isAuto, String id, String password) {
		this.setLoginAuto(isAuto);
		// This reads back from preferences the flag that was just written.
		if(this.isLoginAuto()){
			ASPref.putString(this, this.getSprefKeyById(), id);
			ASPref.putString(this, this.getSprefKeyByPassword(), password);
		}
		return this.onLogined();
	}
	
	/**
	 * Sets the in-memory flag and notifies the subclass without touching preferences.
	 */
	public final boolean onLogined() {
		isLogin = true;
		onChangedLogin(isLogin);
		return isLogin;
	}
	
	/**
	 * Removes all three stored keys and the web session cookies before notifying the subclass of
	 * the logout.
	 */
	public final boolean onLogouted() {
		ASPref.remove(this, this.getSprefKeyById());
		ASPref.remove(this, this.getSprefKeyByPassword());
		ASPref.remove(this, this.getSprefKeyByLoginAuto());
		isLogin = false;
		RcgHttpContext.getInstance().removeSessionToWebkit();
		onChangedLogin(isLogin);
		return isLogin;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public AlertDialog showPrepare(){
		return showConfirm(getString(
				getAlertMsgPrepareStringResId()
				), null);
	}
	
	public AlertDialog showConfirm(final String msg){
		return showConfirm(msg, null);
	}
	
	public AlertDialog showConfirm(final String msg, final DialogInterface.OnClickListener onClickListener){
		// Built through showYes, so this confirm dialog is cancelable, unlike
		// RcgDialog.showConfirm.
		return showYes(curAct, msg, getString(getAlertBtnYesStringResId()), onClickListener);
	}
	
	public AlertDialog showYesNo(final String msg, final DialogInterface.OnClickListener yesOnClickListener, final DialogInterface.OnClickListener noOnClickListener){
		return showYesNo(curAct, msg
				, getString(getAlertBtnYesStringResId())
				, getString(getAlertBtnNoStringResId())
				, yesOnClickListener, noOnClickListener);
	}
	
	public AlertDialog showFinish(){
		return showFinish(getString(getAlertMsgExitStringResId()));
	}
	
	/**
	 * curAct is read when Yes is pressed, not when the dialog is shown, so the activity current at
	 * that moment is the one finished.
	 */
	public AlertDialog showFinish(final String msg){
		return showYesNo(curAct, msg
							, getString(getAlertBtnYesStringResId())
							, getString(getAlertBtnNoStringResId())
							, new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface arg0, int arg1) {
					                	curAct.finish();
					                }
						}, null);
	}
	
	/**
	 * The button text is passed in as a string rather than a resource id; the dialog is
	 * cancelable.
	 */
	public static AlertDialog showYes(final Activity activity, final String msg, final String btnYesText, final DialogInterface.OnClickListener onClickListener){
		AlertDialog alertDialog
			= new AlertDialog.Builder(activity).setMessage(msg)
						.setPositiveButton(btnYesText, onClickListener).setCancelable(true).create();
		alertDialog.show();
		return alertDialog;
	}
	
	/**
	 * Not cancelable, so the user must choose one of the two buttons.
	 */
	public static AlertDialog showYesNo(final Activity activity, final String msg, final String btnYesText, final String btnNoText, final DialogInterface.OnClickListener onClickListenerYes, final DialogInterface.OnClickListener onClickListenerNo){
		AlertDialog alertDialog 
			= new AlertDialog.Builder(activity).setMessage(msg)
						.setPositiveButton(btnYesText, onClickListenerYes).setNegativeButton(btnNoText, onClickListenerNo)
						.setCancelable(false).create();
		alertDialog.show();
		return alertDialog;
	}
	
	/**
	 * A titleResId of 0 or less means no title, exactly as in RcgDialog.
	 */
	public static AlertDialog showListDialog(final Activity context, final int titleResId, final int itemsResId, DialogInterface.OnClickListener onClickListener) {
		return showListDialog(context
							, titleResId > 0 ? context.getResources().getString(titleResId) : "" 
							, context.getResources().getStringArray(itemsResId)
							, onClickListener);
	}
	
	public static AlertDialog showListDialog(final Activity context, final String title, final CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
										.setCancelable(true)
										.setItems(items, onClickListener)
										.create();
		if(!TextUtils.isEmpty(title))
			alertDialog.setTitle(title);
		alertDialog.show();
		return alertDialog;
	}

}
