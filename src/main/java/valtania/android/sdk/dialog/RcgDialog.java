/*
 * Static helpers that build an AlertDialog on an Activity, show it and return it. They cover exit
 * prompts that finish the activity, one-button confirmations, yes/no questions, a location-service
 * prompt and item lists. Overloads that take a resource id look the string up with the activity
 * and pass it on to the String overload, which builds the dialog. Every helper has already called
 * show() when it returns, so the caller holds a visible dialog it can dismiss later.
 */
package valtania.android.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import valtania.android.sdk.R;

public class RcgDialog {
	
	/**
	 * Unlike the message overload, this one adds a No button that only closes the dialog, and it
	 * keeps the builder's default of being cancelable.
	 */
	public static AlertDialog showFinish(final Activity activity){
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
									.setMessage(R.string.alert_app_exit)
									.setPositiveButton(R.string.alert_btn_y, 
							                new DialogInterface.OnClickListener() {
							                    public void onClick(DialogInterface arg0, int arg1) {
							                    	activity.finish();
							                    }
									}).setNegativeButton(R.string.alert_btn_n, null).create();
		alertDialog.show();
		return alertDialog;
	}
	
	/**
	 * This goes through showConfirm, so there is a single Yes button and the dialog cannot be
	 * cancelled; the only way out finishes the activity.
	 */
	public static AlertDialog showFinish(final Activity activity, final String msg){
		return showConfirm(activity, msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            	activity.finish();
            }
        });
	}
	
	public static AlertDialog showPrepare(final Activity activity){
		// With a null listener the Yes button just closes the dialog.
		return showConfirm(activity, R.string.alert_prepare, null);
	}
	
	public static AlertDialog showConfirm(final Activity activity, final int msgResId, final DialogInterface.OnClickListener onClickListener){
		return showConfirm(activity, activity.getString(msgResId), onClickListener);
	}
	
	/**
	 * Despite its name, msgResId here carries the message text itself; setCancelable(false) means
	 * back or an outside touch cannot dismiss it.
	 */
	public static AlertDialog showConfirm(final Activity activity, final String msgResId, final DialogInterface.OnClickListener onClickListener){
		AlertDialog alertDialog
			= new AlertDialog.Builder(activity).setMessage(msgResId)
						.setPositiveButton(R.string.alert_btn_y, onClickListener)
						.setCancelable(false).create();
		alertDialog.show();
		return alertDialog;
	}
	
	public static AlertDialog showYesNo(final Activity activity, final int msgResId, final DialogInterface.OnClickListener onClickListenerYes, final DialogInterface.OnClickListener onClickListenerNo){
		return showYesNo(activity, activity.getString(msgResId), onClickListenerYes, onClickListenerNo);
	}
	
	/**
	 * Both buttons are required exits, since the dialog is not cancelable; a null listener makes
	 * that button just close the dialog.
	 */
	public static AlertDialog showYesNo(final Activity activity, final String msgResId, final DialogInterface.OnClickListener onClickListenerYes, final DialogInterface.OnClickListener onClickListenerNo){
		AlertDialog alertDialog 
			= new AlertDialog.Builder(activity).setMessage(msgResId)
						.setPositiveButton(R.string.alert_btn_y, onClickListenerYes)
						.setNegativeButton(R.string.alert_btn_n, onClickListenerNo)
						.setCancelable(false).create();
		alertDialog.show();
		return alertDialog;
	}
	
	public static AlertDialog showGps(final Activity activity, final DialogInterface.OnClickListener onClickListenerYes, final DialogInterface.OnClickListener onClickListenerNo){
		AlertDialog alertDialog
			= new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.alert_set_location_service))
						.setPositiveButton(R.string.alert_gps_btn_y
									, onClickListenerYes)
						.setNegativeButton(R.string.alert_gps_btn_n
									, onClickListenerNo)
						.setCancelable(false).create();
		alertDialog.show();
		return alertDialog;
	}
	
	/**
	 * A titleResId of 0 or less gives an empty title, which the String overload skips; itemsResId
	 * must name a string array resource.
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
		// The title is applied only when non-empty, so an empty or null title leaves the list
		// without a title bar.
		if(!TextUtils.isEmpty(title))
			alertDialog.setTitle(title);
		alertDialog.show();
		return alertDialog;
	}
	
}
