/*
 * Push message service built on the library base class; it names ActMain as the activity for
 * received messages and leaves registration to the base.
 */
package valtania.android.isecard;

import android.content.Context;

import valtania.android.isecard.act.ActMain;
import valtania.android.sdk.fragment.RcgGCMIntentService;

public class GCMIntentService extends RcgGCMIntentService {

	@Override
	public Class getReceivedActClass() {
		return ActMain.class;
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		super.onRegistered(context, registrationId);
	}
	

}
