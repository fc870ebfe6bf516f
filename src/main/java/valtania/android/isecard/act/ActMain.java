/*
 * Single activity that hosts the app's fragments. onDo copies the launching intent's extras and
 * any "link" query parameter into a bundle, clears the icon badge, then opens the intro fragment
 * on first launch or the main fragment otherwise.
 */
package valtania.android.isecard.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import valtania.android.isecard.App;
import valtania.android.isecard.GCMIntentService;
import valtania.android.isecard.fm.FmIntro;
import valtania.android.isecard.fm.FmMain;
import valtania.android.sdk.fragment.RcgFragmentActivity;
import valtania.android.sdk.util.AString;

public class ActMain extends RcgFragmentActivity {

	@Override
	public boolean isFinish(List<String> fragmentTagList, int count, int idx) {
		// Finishes only when exactly one fragment tag remains; count and idx are not used.
		return fragmentTagList.size() == 1;
	}

	@Override
	protected void onDo(Intent intent, boolean isFirst) {
		super.onDo(intent, isFirst);
		Bundle bundle = null;
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle == null) {
				bundle = new Bundle();
			}

			Uri uriData = intent.getData();
			if(uriData != null){
				// For a URI ending in ?link=abc, the bundle gets "link" = "abc".
				String link = AString.getString(uriData.getQueryParameter("link"));
				bundle.putString("link", link);
			}
			
			openFragmentCurrent(bundle);
		}
		GCMIntentService.updateIconBadge(
				ActMain.this,
				ActMain.class.getName()
				, 0, "");
		// With a null intent, the bundle stays null and is passed on as is.
		if (isFirst) {
			openFragment(FmIntro.class, bundle);
		} else {
			openFragment(FmMain.class, bundle);
		}
	}
	
	public void openFmIntro(){
		openFragment(FmIntro.class);
	}
	
	public void openFmMain(){
		openFragment(FmMain.class);
		closeOtherFragments();
	}

	public App getApp() {
		return (App) getApplication();
	}
	
	
}
