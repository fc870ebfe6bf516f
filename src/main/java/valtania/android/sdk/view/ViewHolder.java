package valtania.android.sdk.view;

import android.view.View;

/**
 * Base holder for the rows of RcgAdapter; keeps the row's root view.
 */
public class ViewHolder {

	/**
	 * RcgAdapter keeps one holder per inflated row in that row's tag.
	 */
	public ViewHolder(View rowView) {
	    root = rowView;
	  }

	public View root;
}
