/*
 * Keeps one process-wide holder that shows a dialog supplied by a callback and later dismisses it.
 * The first createInstance call fixes the activity and callback, and later calls return that same
 * instance and ignore their arguments. show() asks the callback for a dialog only when none is
 * held, and dismiss() clears it so the next show() asks again.
 */
package valtania.android.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import valtania.android.sdk.picker.RcgImagePicker;

public class RcgProgressDialog {
	
	private static final String TAG = RcgProgressDialog.class.getSimpleName();
	private Dialog dialog;
	private Context context;
	private CallBack callBack;
	
	private static volatile RcgProgressDialog rcgProgressDialog = null;
	
	public static RcgProgressDialog createInstance(Activity activity, CallBack controller) {
		// Double-checked creation: the volatile field lets other threads see the finished instance
		// without taking the lock.
		if(rcgProgressDialog == null){
			synchronized (RcgImagePicker.class) {
				if(rcgProgressDialog == null)
					rcgProgressDialog = new RcgProgressDialog(activity, controller);
			}
		}
		return rcgProgressDialog;
	}
	/**
	 * Returns null until createInstance has run once.
	 */
	public static RcgProgressDialog getInstance() {
		return rcgProgressDialog;
	}
	
	private RcgProgressDialog(Activity activity, CallBack controller){
		// A dialog needs the activity's window, so the callback gets the activity.
		context = activity;
		callBack = controller;
	}

	public void show() {
		// show() stores whatever onShow returns and never calls show on it itself; a second call
		// while a dialog is held does nothing.
		if(callBack != null && dialog == null)
			dialog = callBack.onShow(context);
	}
	
	public void dismiss(){
		if(dialog != null){
			if(dialog.isShowing())
				dialog.dismiss();
			// Cleared even when the dialog was no longer showing, so the next show() builds a
			// fresh one.
			dialog = null;
		}
	}
	
	interface CallBack {
		public Dialog onShow(Context context);
	} 
	
}
