/*
 * A full-screen Dialog that shows a progress layout with no dimming behind it and cannot be
 * cancelled by the user. The two shorter constructors fall back to the library layout and the
 * shared theme, then chain to the full constructor, which sets up the window before the content
 * view. start() builds one and shows it in one call.
 */
package valtania.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import valtania.android.sdk.R;

public class RcgProgressBar extends Dialog {

	private static final float alpha = 0f;
	private static final int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	/**
	 * Public and mutable: the shorter constructors read it when called, so a change affects only
	 * progress bars built afterwards.
	 */
	public static int theme = android.R.style.Theme_Translucent_NoTitleBar;
	private Context mContext;
	
	public RcgProgressBar(Context context) {
		this(context, R.layout.lay_progressbar, theme);
	}
	
	public RcgProgressBar(Context context, int resLayoutId) {
		this(context, resLayoutId, theme);
	}

	public RcgProgressBar(Context context, int resLayoutId, int theme) {
	    super(context, theme);
	    mContext = context;
	    setAlpha(alpha);
	    setSoftInputMode(mode);
	    setContentView(resLayoutId);
	    setCancelable(false);
	}

	/**
	 * Set the dimming level.
	 *
	 * @param alpha 0 means no dimming, 1 means a complete black.
	 */
	public final RcgProgressBar setAlpha(float alpha) {
	    // A new LayoutParams is built instead of the window's current one, so only the dim flag
	    // and dim amount are set explicitly.
	    WindowManager.LayoutParams wLayoutParams = new WindowManager.LayoutParams();
	    wLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    // Negative values become 0; values above 1 pass through unchanged.
	    wLayoutParams.dimAmount = (alpha < 0) ? 0 : alpha;
	    getWindow().setAttributes(wLayoutParams);
	    return this;
	}
	
	/**
	 * Set the mode how the internal input method interacts with the window.
	 * 
	 * Values below 1 fall back to adjust-pan.
	 */
	public final RcgProgressBar setSoftInputMode(int mode) {
	    int softInputMode = mode;
	    // For example, 0 or -1 becomes SOFT_INPUT_ADJUST_PAN, while any positive value is used as
	    // given.
	    if (mode < 1) {
	        softInputMode = RcgProgressBar.mode;
	    }
	    getWindow().setSoftInputMode(softInputMode);
	    return this;
	}
	
	public static final RcgProgressBar start(final Context context){
		RcgProgressBar rcgProgressBar = new RcgProgressBar(context);
		rcgProgressBar.show();
		return rcgProgressBar;
	}
	
}
