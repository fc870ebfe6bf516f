/*
 * Base fragment that gives subclasses their host activity as ActMain, plus its App; both are null
 * while no activity is attached.
 */
package valtania.android.isecard;

import valtania.android.isecard.act.ActMain;
import valtania.android.sdk.fragment.RcgFragment;
import valtania.android.sdk.fragment.RcgFragmentActivity;

public abstract class FragmentBase extends RcgFragment {

	public ActMain getActMain() {
		ActMain am = null;
		RcgFragmentActivity fa = getRcgActivity();
		if (fa != null && fa instanceof RcgFragmentActivity) {
			am = (ActMain) fa;
		}
		return am;
	}

	public App getApp() {
		return getActMain() == null ? null : getActMain().getApp();
	}

}
