/*
 * Pages a list repeated pagerLimitRate times, mapping each position back into the list by modulo
 * when the rate is above 1. Each page is either inflated from pageResId and filled through the
 * manager's callbacks or built entirely by the manager, then added to the pager at index 0. The
 * page view itself is the key object, so isViewFromObject and destroyItem work on it directly.
 */
package valtania.android.sdk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import valtania.android.sdk.util.AUi;

/**
 * 
 * Basic usage
 * 	List<Object> pagerDataList = testData;
 * 	ListRowManager<Object> pageManager = //callback for pageView setting
 * 	pager.setAdapter(new RcgViewPagerAdapter<Object>( this , R.layout.item_homebanner, pagerDataList , pageManager ) ); //1page view
 * 	pager.setAdapter(new RcgViewPagerAdapter<Object>( this , R.layout.item_homebanner, 2 ,  pagerDataList , pageManager ) ); //n-page view
 * 
 * With a pageResId <= 0 the manager makes each page view itself.
 */

public class RcgViewPagerAdapter<T> extends PagerAdapter {

	/**
	 * Each adapter keeps its own rate; the four-argument constructor uses 1.
	 */
	private int pagerLimitRate = 1 ;
	private LayoutInflater layoutInflater;
	private List<T> pageDataList;
	private ListRowManager<T> pageManager;
	private int pageResId;

	public RcgViewPagerAdapter( Context context, int pageResId, List<T> pageDataList, ListRowManager<T> pageManager) {
		this( context , pageResId, 1, pageDataList, pageManager );
	}

	public RcgViewPagerAdapter( Context context, int pageResId, int pageLimitRate, List<T> pageDataList, ListRowManager<T> pageManager ) {
		this.pageResId = pageResId;
		this.pageDataList = pageDataList;
		this.pageManager = pageManager;
		pagerLimitRate = pageLimitRate ;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public interface ListRowManager<T> {

		public void adjustPageView(View pageView);

		public View makePageView(List<T> pageDataList, int position, View parentViewGroup);

		public void getPageView( List<T> pageDataList, int position, View pageView, View parentViewGroup);

	}

	@Override
	public int getCount() {
		int cnt = 0 ;
		// Example: 3 items at rate 2 give 6 pages; a null list gives 0.
		if ( null != pageDataList ) cnt = pageDataList.size()*pagerLimitRate ;
		return cnt ;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(View parentViewGroup, int position) {
		View pageView;

		// With 3 items, position 4 maps to 1; at rate 1 positions already stay below the size, so
		// no modulo is needed.
		if(pagerLimitRate > 1)
			position %= pageDataList.size();
		if (pageResId <= 0) {
			pageView = pageManager.makePageView(pageDataList, position, parentViewGroup);
		} else {
			// A null root means the layout's root params are not applied; adjustPageView then
			// getPageView run in that order on the inflated view.
			pageView = layoutInflater.inflate(pageResId, null);
			AUi.onAdjustView(pageView);
			pageManager.adjustPageView(pageView);
			pageManager.getPageView(pageDataList, position, pageView, parentViewGroup);
		}
		((ViewPager) parentViewGroup).addView(pageView, 0);
		return pageView;
	}

	@Override
	public void destroyItem(View parentViewGroup, int position, Object pageView) {
		((ViewPager) parentViewGroup).removeView((View) pageView);
	}



	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored rather than passed to PagerAdapter.
		if( observer != null ) 
		super.unregisterDataSetObserver(observer);
	}

}
