/*
 * Adapts a list to rows of one layout: a new row is inflated, adjusted and given a holder kept in
 * its tag, a recycled row reuses that holder, and each call ends in setView with the position,
 * holder and whole list.
 */
package valtania.android.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import valtania.android.sdk.util.AUi;

public abstract class RcgAdapter<T, VH extends ViewHolder> extends ArrayAdapter<T> {

	private int rowResId;
	private List<T> rowDtoList;
	private LayoutInflater layoutInflater;

	public abstract VH getHolder(View rowView);

	public abstract void setView(int position, VH holder, List<T> list);

	public void onAdjustView(View pageView) {
		AUi.onAdjustView(pageView);
	}

	public RcgAdapter(Context context, int rowResId, List<T> listRows) {
		super(context, rowResId, listRows);
		this.rowResId = rowResId;
		this.rowDtoList = listRows;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VH holder;
		// getHolder and onAdjustView run once per inflated row, not once per item.
		if (convertView == null) {
			convertView = layoutInflater.inflate(rowResId, parent, false);
			onAdjustView(convertView);
			holder = getHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}

		setView(position, holder, rowDtoList);

		return convertView;

	}

	public List<T> getRowDatas() {
		return rowDtoList;
	}

	/**
	 * Integer division: p = 9 with count = 10 gives 1, p = 8 gives 0; count 0 throws
	 * ArithmeticException.
	 */
	public static int getNextPage(int p, int count) {
		return (p + 1) / count;
	}

}
