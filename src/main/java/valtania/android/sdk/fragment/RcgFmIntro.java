/*
 * An intro screen that runs startup steps in a fixed order, then opens the next fragment and
 * closes the others. The steps are: network, push registration, app check, version, location
 * service and auto-login. Each step number is a Handler message code, and next() raises a shared
 * counter and posts it, so each step must call next() once for the sequence to go on. A timer sets
 * a minimum display time: the step from complete to entry fires only when both the steps and the
 * delay are done, triggered by whichever finishes last.
 */
package valtania.android.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import valtania.android.sdk.R;
import valtania.android.sdk.cache.FileCache;
import valtania.android.sdk.http.RcgAppCheck;
import valtania.android.sdk.util.ALog;
import valtania.android.sdk.util.AUtil;

@SuppressLint({"ValidFragment","NewApi"})
public abstract class RcgFmIntro extends RcgFragment {
	
	private final String TAG = "aaa";
	
	// Codes run 1 to 8 in order; reqCnt starts at 0, so the first next() posts 1, the network
	// check, and the eighth posts WHAT_ENTRY_MAIN.
	protected final int WHAT_CHECK_NET = 1;
	protected final int WHAT_REGIST_GCM = WHAT_CHECK_NET + 1;
	protected final int WHAT_CHECK_RCG = WHAT_REGIST_GCM + 1;
	protected final int WHAT_CHECK_VER = WHAT_CHECK_RCG + 1;
	protected final int WHAT_CHECK_LOCATION = WHAT_CHECK_VER + 1;
	protected final int WHAT_CHECK_LOGIN = WHAT_CHECK_LOCATION + 1;
	protected final int WHAT_COMPLETE = WHAT_CHECK_LOGIN + 1;
	protected final int WHAT_ENTRY_MAIN = WHAT_COMPLETE + 1;
	
	protected abstract long getDelayTime();
	protected abstract boolean isEnableLocationService();
	protected abstract boolean onLogin();
	protected abstract Bundle getNextRcgFragmentBundle();
	protected abstract Class getNextRcgFragmentClass();
	
	boolean isSetGps = false;
	boolean isSuccedGps = true;
	// Step counter shared by the main thread and the timer thread; it is raised only inside the
	// synchronized next() and read under the same lock.
	private int reqCnt = 0;
	private AlertDialog gpsDialog = null;
	private boolean isLocationService = false;
	// Set by the timer when the delay ends before the steps reach WHAT_COMPLETE; the WHAT_COMPLETE
	// handler checks it.
	private boolean isOverDelay = false;
	private Timer timer = new Timer();
	// Minimum intro time: moves on if the steps are already done, otherwise marks the delay as over
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Under the same lock as next(), so the step count and the delay flag change together.
			synchronized (RcgFmIntro.this) {
				// If the steps already sit at WHAT_COMPLETE (7), its handler found the flag false
				// and waited, so the timer advances to 8. Otherwise it sets the flag, and the
				// handler advances when step 7 arrives.
				if(!isOverDelay) {
					if(reqCnt == WHAT_COMPLETE)
						next();
					else
						isOverDelay = true;
				}
			}
		}
	};
	
	@Override
	protected void onDo(ON_CHANGED_FRAGMENT_STATUS status){
		super.onDo(status);
		ALog.p(TAG, "onDo");
		ALog.p(TAG, this.getArguments());
		// The steps start once, when the intro opens: a reload (a new intent) must not schedule
		// the timer task again, which throws.
		if(status != ON_CHANGED_FRAGMENT_STATUS.OPENED)
			return;
		// Timer.schedule takes milliseconds, so getDelayTime is the minimum intro time in ms.
		timer.schedule(timerTask, this.getDelayTime());
		// Clears the file cache and all of the app's notifications, then starts step 1.
		FileCache.getInstance(this.getRcgActivity()).clear();
		((NotificationManager)this.getRcgActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		next();
	}

	@Override
	public void onResume() {
		ALog.p(TAG, "onResume()");
		super.onResume();
		checkLocationService();
	}

	// While the location step is pending, this runs again on every resume. Yes opens the system
	// location settings and drops the dialog so a new one can appear after returning; No finishes
	// the activity.
	private void checkLocationService() {
		if(this.isLocationService){
			if(!AUtil.isLocationService(this.getRcgActivity())){
				if(this.gpsDialog == null)
					this.gpsDialog = this.getRcgApp()
	                        .showYesNo(this.getString(R.string.alert_set_location_service)
	                        , new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                                intent.addCategory(Intent.CATEGORY_DEFAULT);
	                                RcgFmIntro.this.startActivity(intent);
	                                if(RcgFmIntro.this.gpsDialog != null)
	                                	RcgFmIntro.this.gpsDialog.dismiss();
	                                RcgFmIntro.this.gpsDialog = null;
	                            }
	                        }, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                RcgFmIntro.this.getRcgActivity().finish();
	                            }
	                        });
			} else {
				if(this.gpsDialog != null)
            		gpsDialog.dismiss();
            	gpsDialog = null;
            	// The location step is done: later resumes do not advance the steps again.
            	this.isLocationService = false;
				next();
			}
		}
	}
	
	// Advances to the next intro step; the step number is the message code handled below
	public final synchronized void next() {
		reqCnt++;
		// The message is handled on the handler's looper thread, so a next() called from the timer
		// thread still runs the step there.
		handler.sendEmptyMessage(reqCnt);
	}
	
	// Overridable; the default skips the version check. An override must call next() when done, or
	// the intro stops.
	protected void onCheckVersion(){
		next();
	}
	
	private final void checkNetwork() {
		// Without a network the exit dialog is shown and next() is not called, so the steps stop
		// here.
		if(!AUtil.isNetworkAvailable(this.getRcgActivity()))
			this.getRcgApp().showFinish(this.getString(R.string.alert_network_able_error));
		else
			this.next();
	}
	
	private final void checkRcg() {
		// Only onSuccess advances; nothing else in this callback moves the steps on.
		RcgAppCheck.start(this.getRcgActivity(), new RcgAppCheck.CallBack() {
			@Override
			public void onSuccess() {
				next();
			}
		});
	}
	
	private final void onLocationService() {
		// The result also tells onResume whether to keep checking the location service.
		this.isLocationService = this.isEnableLocationService();
		if(this.isLocationService)
			this.checkLocationService();
		else
			this.next();
	}

	private final void onRegistGCM() {
		// Registration is only started; next() runs right away without waiting for a registration
		// id.
		if(((RcgApp)this.getActivity().getApplicationContext()).isGcmEnable())
			RcgGCMIntentService.registGCM(this.getRcgActivity());
		this.next();
	}
	
	private final void onComplete(Bundle bundle) {
		// The subclass bundle is merged into the fragment's arguments, and putAll lets its values
		// replace those with the same keys.
		if(this.getNextRcgFragmentBundle() != null){
			if(bundle != null)
				bundle.putAll(this.getNextRcgFragmentBundle());
			else
				bundle = this.getNextRcgFragmentBundle();
		}
		this.getRcgActivity().openFragment(this.getNextRcgFragmentClass(), bundle);
		// The next fragment is opened first, then the others are closed, so the intro goes away.
		this.getRcgActivity().closeOtherFragments();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == WHAT_CHECK_NET){
				ALog.p(getRcgActivity(), TAG, "Intro - WHAT_CHECK_NET");
				checkNetwork();
			}
			else if(msg.what == WHAT_REGIST_GCM){
				ALog.p(getRcgActivity(), TAG, "Intro - WHAT_REGIST_GCM");
				onRegistGCM();
			}
			else if(msg.what == WHAT_CHECK_RCG){
				ALog.p(getRcgActivity(), TAG, "Intro - WHAT_CHECK_RCG");
				checkRcg();
			}
			else if(msg.what == WHAT_CHECK_VER){
				ALog.p(getRcgActivity(), TAG, "Intro - WHAT_CHECK_VER");
				RcgFmIntro.this.onCheckVersion();
			}
			else if(msg.what == WHAT_CHECK_LOCATION){
				ALog.p(getRcgActivity(), TAG, "Intro - WHAT_CHECK_LOCATION");
				onLocationService();
			}
			else if(msg.what == WHAT_CHECK_LOGIN){
				ALog.p(getRcgActivity(), TAG, "Intro - WHAT_CHECK_LOGIN");
				// If onLogin returns true, the subclass has taken over and must call next()
				// itself; false, or auto-login being off, moves straight on.
				if(RcgFmIntro.this.getRcgApp().isLoginAuto()){
					if(!RcgFmIntro.this.onLogin())
						next();
				} else
					next();
			}
			else if(msg.what == WHAT_COMPLETE){
				ALog.p(getRcgActivity(), TAG, "Intro - WHAT_COMPLETE");
				// If the delay has not ended yet, nothing happens here, and the timer task makes
				// the final next() call.
				if(isOverDelay)
					next();
			}
			else if(msg.what == WHAT_ENTRY_MAIN){
				ALog.p(getRcgActivity(), TAG, "Intro - WHAT_ENTRY_MAIN");
				onComplete(RcgFmIntro.this.getArguments());
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		System.gc();
	}
	
	@Override
	protected boolean onBackPressed(View v) {
		return true;
	}
	
}
