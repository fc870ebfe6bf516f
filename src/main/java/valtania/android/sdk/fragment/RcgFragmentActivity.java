/*
 * Hosts a stack of fragments, each in its own FrameLayout inside the content view group, so
 * opening, reordering and closing fragments is done by adding, reordering and removing those
 * frames. fragmentTagList runs in step with the content group's children: entry i is the tag of
 * the fragment in child i, and the last entry is the current fragment. onCreate sets up the HTTP
 * context and image picker, inflates the layout, then calls the hooks onInitView,
 * onSetFragmentActView, onRegEvent and onDo in that order. Back, click, orientation, location,
 * image and activity-result callbacks go to the current fragment. Open and close methods lock on
 * key and call onChangedCurrentFragment after the stack changes.
 */
package valtania.android.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import valtania.android.sdk.R;
import valtania.android.sdk.http.RcgHttpContext;
import valtania.android.sdk.picker.RcgImagePicker;
import valtania.android.sdk.util.ALog;
import valtania.android.sdk.util.AUi;

@SuppressLint("NewApi")
public abstract class RcgFragmentActivity extends FragmentActivity {
	/**
	 * Each new fragment frame gets one of these as its first child, before the fragment's view is
	 * attached, so touches the fragment does not handle stop here instead of reaching frames
	 * stacked below.
	 */
	public class DontTouchView extends View {

		public DontTouchView(Context context) {
			super(context, null, 0);
		}

		public DontTouchView(Context context, AttributeSet attr) {
			super(context, attr, 0);
		}

		public DontTouchView(Context context, AttributeSet attr, int defStyle) {
			super(context, attr, defStyle);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			// Returning true consumes every touch event that reaches this view.
			return true;
		}
	}

	/**
	 * Lock shared by forceKill, every open and close method and the delayed cleanup in
	 * closeOtherFragments, so fragmentTagList and the content children change together.
	 */
	private Object key = new Object();

	public final static String TAG = "aa";

	/*-----------------------------------------
	 * Activity 생명주기
	------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The fragment list lives in this activity and is not saved, so saved fragments are not
		// restored: a recreated activity runs the same setup as a fresh start.
		super.onCreate(null);

		/*-------------------------------------
		 * sdk 초기화
		--------------------------------------*/
		RcgHttpContext.getInstance().init(this);

		// Sets up the shared HTTP context with its result keys and ok value, JSON return type and
		// a default return_type=json parameter, before any subclass hook can start a request.
		RcgHttpContext.getInstance().setKeyAtResult("result", "result_text");
		RcgHttpContext.getInstance().setValue_ok("ok");
		RcgHttpContext.getInstance().setReturnType(RcgHttpContext.RETURN_TYPE.JSON);
		RcgHttpContext.getInstance().addDefaultParam("return_type", "json");

		RcgImagePicker.getInstance().init(this);

		// getRcgApp casts the application context, so the application class must be RcgApp or this
		// line throws ClassCastException.
		getRcgApp().setCurAct(this);

		/*-------------------------------------
		View 설정
		-------------------------------------*/
		setContentView(getRootLayoutResId());

		getDl();
		AUi.onAdjustView(this);

		// The hooks run after setContentView so the views they look up exist; onSetFragmentActView
		// gets null because no fragment is open yet.
		onInitView(savedInstanceState);

		onSetFragmentActView(null);

		onRegEvent();

		// isCreated is true only here; onNewIntent calls onDo with false.
		onDo(getIntent(), true);
	}

	// 디폴트 화면
	protected int getRootLayoutResId() {
		// Subclasses override these resource-id methods to fit their own layout; getContent must
		// resolve to a view group, or the open and close methods only show a toast.
		return R.layout.act_main;
	}

	protected int getFmParentViewGroupResId() {
		return R.id.rl_fm_parent;
	}

	protected int getHeadViewGroupResId() {
		return R.id.ic_head;
	}

	protected int getTailViewGroupResId() {
		return 0;
	}

	protected int getDrawerViewGroupResId() {
		return R.id.dl;
	}

	protected int getSlideMenuViewGroupResId() {
		return R.id.ic_slide_menu;
	}

	/**
	 * These lookups run findViewById on every call and return null when the layout has no view
	 * with that id.
	 */
	public final ViewGroup getHead() {
		return (ViewGroup) findViewById(getHeadViewGroupResId());
	}

	public final ViewGroup getContent() {
		return (ViewGroup) findViewById(getFmParentViewGroupResId());
	}

	public final ViewGroup getTail() {
		return (ViewGroup) findViewById(getTailViewGroupResId());
	}

	public ViewGroup getSlideMenu() {
		return (ViewGroup) findViewById(getSlideMenuViewGroupResId());
	}

	public DrawerLayout getDl() {
		return (DrawerLayout) findViewById(getDrawerViewGroupResId());
	}

	public RcgApp getRcgApp() {
		return (RcgApp) this.getApplicationContext();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reached when an already running instance receives a new intent; it goes through the same
		// onDo hook as a fresh start.
		ALog.p(TAG, "onNewIntent(Intent intent)");

		super.onNewIntent(intent);

		// 밖에서 액티비티를 가져올 때, 호출되는
		onDo(intent, false);
	}

	@Override
	protected void onResume() {
		ALog.p(TAG, "onResume()");

		super.onResume();

	}

	@Override
	protected void onPause() {
		ALog.p(TAG, "onPause()");

		super.onPause();

	}

	@Override
	protected void onDestroy() {
		ALog.p(TAG, "onDestroy()");
		// Removes the tagged fragments before the activity is destroyed; forceKill commits with
		// state loss allowed, because state may already have been saved by now.
		forceKill();
		super.onDestroy();

		System.gc();
	}

	@Override
	public void onBackPressed() {
		ALog.p(TAG, "onBackPressed()");

		// The boolean result is ignored and super.onBackPressed is never called, so back handling
		// happens only through onBackPressed(View).
		onBackPressed(null);
	}

	/*------------------------------------------
	프레그먼트엑티비티 callback
	-------------------------------------------*/
	// Activity 생성
	protected void onInitView(Bundle savedInstanceState) {
		ALog.p(TAG, "onInitView()");

		// Pans the window instead of resizing it when the keyboard shows, and keeps the keyboard
		// hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	protected void onRegEvent() {
		ALog.p(TAG, "onRegEvent()");

	}

	protected void onSetFragmentActView(Bundle bundle) {
		ALog.p(TAG, "onSetFragmentActView()");

	}

	/**
	 * Forwards XML onClick handlers to the current fragment; returns false when no fragment is
	 * open.
	 */
	public boolean onClickByXml(View v) {
		ALog.p(TAG, "onClickByXml(View v)");

		RcgFragment cFragment = getCurrentCtFragment();
		return cFragment != null ? cFragment.onClickByXml(v) : false;
	}

	/**
	 * Default hook only logs the intent; subclasses override it to act on launch and new intents.
	 */
	protected void onDo(Intent intent, boolean isCreated) {
		ALog.p(TAG, "onDo(Intent intent, boolean isCreated)");

		ALog.p(TAG, intent);

	}

	/**
	 * Closing below the bottom fragment ends here: the close methods call onFinish when isFinish
	 * agrees or when the stack would be emptied.
	 */
	public void onFinish() {
		getRcgApp().showFinish();

	}

	/*------------------------------------------
	ㅡ 헤더가 있을 경우, top-back(상태별로) 등등
	-------------------------------------------*/

	protected boolean onBackPressed(View v) {
		// Back is handled in order: an open slide menu is closed first, then the current fragment
		// may consume it, and only then is the top fragment closed, which can lead to onFinish.
		ALog.p(TAG, "onBaseTopBack(View v)");

		boolean result = false;

		if (isCloseSlideMenu())
			result = true;
		else {
			RcgFragment cFragment = getCurrentCtFragment();
			if (cFragment != null && cFragment.onBackPressed(v))
				result = true;
			else
				result = closeCurrentFragment();

		}
		return result;

	}

	/**
	 * Returns true only when a drawer layout exists and the slide menu was open and has now been
	 * closed; back handling uses this to stop there.
	 */
	public final boolean isCloseSlideMenu() {
		boolean result = false;
		Log.d("npnp", "isCloseSlideMenu");
		// 슬라이드 메뉴 닫기 (back)
		if (getDl() != null && getDl().isDrawerOpen(getSlideMenu())) {
			getDl().closeDrawers();
			result = true;
		}
		return result;
	}

	/**
	 * Toggles the slide menu; does nothing when the layout has no drawer.
	 */
	public final void onChangeSlideMenu() {
		if (getDl() != null) {
			if (getDl().isDrawerOpen(getSlideMenu()))
				getDl().closeDrawer(getSlideMenu());
			else
				getDl().openDrawer(getSlideMenu());
		}
	}

	/**
	 * Head and tail clicks go to the current fragment and return false when there is none.
	 */
	protected boolean onClickHead(View v) {
		ALog.p(TAG, "onClickHead(View v)");
		RcgFragment cFragment = getCurrentCtFragment();
		return cFragment != null ? cFragment.onClickHead(v) : false;
	}

	protected boolean onClickTail(View v) {
		ALog.p(TAG, "onClickTail(View v)");
		RcgFragment cFragment = getCurrentCtFragment();
		return cFragment != null ? cFragment.onClickTail(v) : false;
	}

	/*------------------------------------------
	ㅡ 현재 프레그먼트 변경됨.
	-------------------------------------------*/
	protected final void onChangedCurrentFragment(ON_CHANGED_FRAGMENT_STATUS status) {
		// Refreshes activity-level views from the new current fragment's arguments, then tells
		// that fragment why it became current; with an empty stack the views are reset with a null
		// bundle.
		ALog.p(TAG, "onChangedCurrentFragment(CtFragmentA cFragment)");

		if (getCurrentCtFragment() != null) {
			onSetFragmentActView(getCurrentCtFragment().getArguments());

			getCurrentCtFragment().onDo(status);
		} else
			onSetFragmentActView(null);

	}

	/**
	 * Order matters: index i pairs with child i of getContent(), and the last tag is the current
	 * fragment. Code that edits this list directly must also move the matching child view.
	 */
	public final List<String> fragmentTagList = new ArrayList<String>();

	/**
	 * Linear search from the bottom; returns -1 when the tag is absent. A null tag throws
	 * NullPointerException.
	 */
	public final int getFragmentTagIdx(String tag) {
		ALog.p(TAG, "getFragmentTagIdx(String tag)");

		int result = -1;
		for (int i = 0; i < fragmentTagList.size(); i++)
			if (tag.equals(fragmentTagList.get(i))) {
				result = i;
				break;
			}
		return result;
	}

	/**
	 * FragmentManager.popBackStack is asynchronous, so the count stays the same during the loop
	 * and one pop is queued per back-stack entry.
	 */
	private final void popBackStack() {
		ALog.p(TAG, "popBackStack()");

		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}

	}

	/**
	 * Removes every fragment named in fragmentTagList in one transaction.
	 */
	private final void forceKill() {
		synchronized (key) {
			ALog.p(TAG, "forceKill()");

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			for (String tag : fragmentTagList) {
				ft.remove(fm.findFragmentByTag(tag));
			}
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Creates the fragment through its public no-argument constructor and uses the class name as
	 * tag, so opening the same class again brings the existing instance to the front instead of
	 * adding a second one. A class that is not an RcgFragment, or that cannot be created, ends in
	 * showFinish.
	 */
	public final void openFragment(Class cClass) {
		try {
			Object cObj = cClass.newInstance();

			if (cObj instanceof RcgFragment) {
				openFragment(cClass.getName(), (RcgFragment) cObj);

				return;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		getRcgApp().showFinish("RcgFragment 상속 받은 클래스만 사용 가능");
	}

	/**
	 * Returns null when no fragment has the tag or when the found fragment is not an RcgFragment
	 * (the cast exception is caught).
	 */
	public final RcgFragment getFragmentAtTag(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		RcgFragment cFragment = null;
		try {
			cFragment = (RcgFragment) fragmentManager.findFragmentByTag(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cFragment;
	}

	/**
	 * Puts the bundle into the new instance's arguments. If a fragment with this class name is
	 * already open, the new instance is used only to carry these arguments into the existing one.
	 */
	public final void openFragment(Class cClass, Bundle bundle) {
		try {
			Object cObj = cClass.newInstance();

			if (cObj instanceof RcgFragment) {
				RcgFragment cFragment = (RcgFragment) cObj;
				if (cFragment.getArguments() == null)
					cFragment.setArguments(bundle);
				else
					cFragment.getArguments().putAll(bundle);

				openFragment(cClass.getName(), cFragment);
				return;
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		getRcgApp().showFinish("RcgFragment 상속 받은 클래스만 사용 가능");
	}

	/**
	 * Replaces the current fragment's arguments with the bundle and reopens it under its own tag,
	 * which takes the existing-tag path and sends RELOAD. If the fragment has no arguments bundle,
	 * the given bundle is dropped; with an empty stack nothing happens.
	 */
	public final void openFragmentCurrent(Bundle bundle) {

		RcgFragment cFragment = getCurrentCtFragment();
		if (cFragment != null) {
			Bundle tBundle = cFragment.getArguments();
			if (tBundle != null) {
				tBundle.clear();
				tBundle.putAll(bundle);
			}
			openFragment(cFragment.getTag(), cFragment);
		}
	}

	/**
	 * Lets the subclass decide whether closing should end the screen instead. closeFragment passes
	 * (list, count, -1); closeFragmentAt passes (list, -1, idx).
	 */
	public abstract boolean isFinish(List<String> tags, int count, int idx);

	/**
	 * Opens a fragment under a tag: an unknown tag adds a new frame on top, and a known tag moves
	 * the existing frame and tag to the top and merges in the new arguments.
	 */
	public final void openFragment(String tag, RcgFragment newfragment) {
		synchronized (key) {
			if (getContent() == null) {
				showToast("\ub0b4\uc6a9 \ubdf0\uadf8\ub8f9(\ud504\ub798\uadf8\uba3c\ud2b8\uac00 \ube09\uc5ec\uc9c8)\uc758 \ub9ac\uc18c\uc2a4 \uc544\uc774\ub514\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.\n(getFmParentViewGroupResId \uc624\ubc84\ub77c\uc774\ub4dc \ud558\uc138\uc694)");
				return;
			}

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			int idx = getFragmentTagIdx(tag);
			ALog.p("bb", "openFragment(String tag, CtFragmentA newfragment) - fragmentTagIdx : " + idx);

			// The frame is appended as the last child of the content group, matching the tag
			// appended to the list, so the indices stay aligned. Its id comes from its hash code
			// so the transaction can target it.
			if (idx < 0) {// 새로운 프래그 먼트
				FrameLayout frameLayout = new FrameLayout(this);
				frameLayout.setId(frameLayout.hashCode());
				
				DontTouchView dontTouchView = new DontTouchView(this);
				frameLayout.addView(dontTouchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));				
				getContent().addView(
						frameLayout,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				Bundle bundle = newfragment.getArguments();
				// Makes sure the fragment has an arguments bundle, so later reopen merges and
				// openFragmentCurrent have one to write into.
				if (bundle == null)
					newfragment.setArguments(new Bundle());

				fragmentTagList.add(tag);
				ft.add(frameLayout.getId(), newfragment, tag);
				// commit is asynchronous, so the fragment is attached after this method returns.
				// Unlike the reopen branch, this one does not call onChangedCurrentFragment.
				ft.commit();

				popBackStack();
			} else {
				// bringToFront moves the child to the end of the content group; the list remove
				// and add below mirror that. Example: [A,B,C] with A reopened gives children B,C,A
				// and list [B,C,A].
				getContent().getChildAt(idx).bringToFront();

				fragmentTagList.remove(idx);
				fragmentTagList.add(tag);

				RcgFragment nFragment = (RcgFragment) fm.findFragmentByTag(tag);

				Bundle nBundle = nFragment.getArguments();
				// Merges the new arguments into the existing fragment's bundle; keys that are not
				// overwritten keep their old values.
				if (nBundle != null && newfragment != null) {
					Bundle bundle = newfragment.getArguments();
					if (bundle == null)
						bundle = new Bundle();

					nBundle.putAll(bundle);
				}
				onChangedCurrentFragment(ON_CHANGED_FRAGMENT_STATUS.RELOAD);

				// Reopening the bottom fragment also clears everything else: in the example above,
				// closeOtherFragments later removes B and C, leaving [A].
				if (idx == 0)
					closeOtherFragments();
			}
		}

		ALog.p(TAG, "openFragment fragmentTagList.size : " + fragmentTagList.size());
	}

	public final boolean closeCurrentFragment() {
		return closeFragment(1);
	}

	/**
	 * Removes closeCnt fragments from the top. Example: list [A,B,C] and closeCnt 2 removes C and
	 * then B, along with children 2 and 1, leaving [A] and sending CLOSED. A count larger than the
	 * list size calls onFinish and removes nothing; a count of zero or less does nothing. Returns
	 * true if at least one fragment was found and removed.
	 */
	public final boolean closeFragment(int closeCnt) {
		synchronized (key) {
			ALog.p(TAG, "closeFragment(int cnt) - closeCnt : " + closeCnt);

			boolean result = false;

			if (getContent() == null)
				showToast("\ub0b4\uc6a9 \ubdf0\uadf8\ub8f9(\ud504\ub798\uadf8\uba3c\ud2b8\uac00 \ube09\uc5ec\uc9c8)\uc758 \ub9ac\uc18c\uc2a4 \uc544\uc774\ub514\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.\n(getFmParentViewGroupResId \uc624\ubc84\ub77c\uc774\ub4dc \ud558\uc138\uc694)");
			else if (closeCnt > 0) {
				if (isFinish(fragmentTagList, closeCnt, -1)) {// 프레그먼트가 상태가 모두 종료 가능상태일 때
					onFinish();
				} else {
					if (closeCnt > fragmentTagList.size())
						onFinish();
					else {
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();

						for (int i = 0; i < closeCnt; i++) {
							// The index is read again on each pass because the list shrinks by one
							// each time.
							int idx = fragmentTagList.size() - 1;
							RcgFragment cFragment = (RcgFragment) fm.findFragmentByTag(fragmentTagList.get(idx));
							if (cFragment != null) {
								ft.remove(cFragment);
								result = true;
							}

							fragmentTagList.remove(idx);

							getContent().removeViewAt(idx);
						}
						ft.commit();

						popBackStack();

						onChangedCurrentFragment(ON_CHANGED_FRAGMENT_STATUS.CLOSED);
					}
				}
			}

			return result;
		}
	}

	/**
	 * Removes the fragment at one index, which may be below the top. A stack of one calls onFinish
	 * instead, and an index out of range throws from the list lookup.
	 */
	public final boolean closeFragmentAt(int idx) {
		synchronized (key) {
			ALog.p(TAG, "closeFragmentAt(int idx) : " + idx);
			boolean result = false;

			if (getContent() == null)
				showToast("\ub0b4\uc6a9 \ubdf0\uadf8\ub8f9(\ud504\ub798\uadf8\uba3c\ud2b8\uac00 \ube09\uc5ec\uc9c8)\uc758 \ub9ac\uc18c\uc2a4 \uc544\uc774\ub514\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.\n(getFmParentViewGroupResId \uc624\ubc84\ub77c\uc774\ub4dc \ud558\uc138\uc694)");
			else if (isFinish(fragmentTagList, -1, idx)) {// 프레그먼트가 상태가 모두 종료 가능상태일 때
				onFinish();
			} else if (fragmentTagList.size() == 1) {
				onFinish();
			} else {
				// Listeners are told only when the top fragment is removed: closing index 1 of
				// [A,B,C] leaves [A,C] with C still current and sends no notification.
				boolean isClosedCurrentFragment = (idx == fragmentTagList.size() - 1);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();

				RcgFragment cFragment = (RcgFragment) fm.findFragmentByTag(fragmentTagList.get(idx));
				if (cFragment != null) {
					ft.remove(cFragment);
					result = true;
				}

				fragmentTagList.remove(idx);

				getContent().removeViewAt(idx);

				ft.commit();

				popBackStack();

				if (isClosedCurrentFragment)
					onChangedCurrentFragment(ON_CHANGED_FRAGMENT_STATUS.CLOSED);
			}

			return result;
		}
	}

	/**
	 * Removes every fragment except the top one, 500 ms later on the Handler of the calling
	 * thread's looper, so the reopen that triggered it can show first.
	 */
	public final void closeOtherFragments() {

		if (fragmentTagList.size() > 1) {

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 끝난 화면은 정리하지 않는다.
					if (isFinishing())
						return;
					synchronized (key) {
						if (getContent() != null) {// 내용 뷰그룹이 널이 아닐 때
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();

							// The count is read when the task runs, so fragments opened during the
							// delay are also removed, except the top one. Example: [A,B,C] removes
							// index 0 twice, leaving [C].
							int sSize = fragmentTagList.size() - 1;
							for (int i = 0; i < sSize; i++) {
								ft.remove(fm.findFragmentByTag(fragmentTagList.get(0)));
								fragmentTagList.remove(0);
								getContent().removeViewAt(0);
							}
							ft.commit();

							popBackStack();
						} else {
							// 뷰 그룹이 널일 때
							showToast("\ub0b4\uc6a9 \ubdf0\uadf8\ub8f9(\ud504\ub798\uadf8\uba3c\ud2b8\uac00 \ube09\uc5ec\uc9c8)\uc758 \ub9ac\uc18c\uc2a4 \uc544\uc774\ub514\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.\n(getFmParentViewGroupResId \uc624\ubc84\ub77c\uc774\ub4dc \ud558\uc138\uc694)");
						}
					}
				}
			}, 500);
		}
	}

	/*-* ㅡ 현재 프레그먼트 가져오기 *-*/
	public final RcgFragment getCurrentCtFragment() {
		ALog.p(TAG, "getCurrentCtFragment()");
		// The current fragment is the one whose tag is last in the list; the result is null for an
		// empty list, an unknown tag or a fragment that is not an RcgFragment.
		FragmentManager fm = getSupportFragmentManager();

		RcgFragment currentFragment = null;

		if (!fragmentTagList.isEmpty()) {
			String tag = fragmentTagList.get(fragmentTagList.size() - 1);
			try {
				currentFragment = (RcgFragment) fm.findFragmentByTag(tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return currentFragment;
	}

	/*-*
	 * ---------------------------------------------------- callback
	 * ----------------------------------------------------- *1
	 */

	/*-* ㅡ 화면 회전 콜백 *-*/
	public boolean onOrientationChanged(int orientationCur, int orientationBefore, boolean isRight) {
		ALog.p(TAG, "onOrientationChanged(int orientationCur, int orientationBefore, boolena isRight)");

		// The callbacks below follow one rule: the current fragment handles the event, and false
		// means no fragment is open or it did not handle it.
		RcgFragment cFragment = getCurrentCtFragment();
		return cFragment != null ? cFragment.onOrientationChanged(orientationCur, orientationBefore, isRight) : false;
	}

	/*-* ㅡ 위치 추적 콜백 *-*/
	protected boolean onLocationSucceesed(String lat, String lng, String address) {
		ALog.p(TAG, "onLocationSucceesed(String lat, String lng, String address)");
		RcgFragment cFragment = getCurrentCtFragment();
		return cFragment != null ? cFragment.onLocationSucceesed(lat, lng, address) : false;
	}

	/* ㅡ 아이콘, 링크 생성 콜백 */
	public boolean onCreateIconLink(String title, String link, String imgUrl) {
		ALog.p(TAG, "onCreateIconLink()");
		RcgFragment cFragment = getCurrentCtFragment();
		return cFragment != null ? cFragment.onCreateIconLink(title, link, imgUrl) : false;
	}

	
	/*-*
	 * ㅡ gallery, camera 이미지 주입 *-*/
	protected boolean onPickedImage(int requestCode, Intent data) {
		ALog.p(TAG, "onPickedImage(int requestCode, Intent intent)");
		ALog.p(TAG, data);

		RcgFragment cFragment = getCurrentCtFragment();
		return cFragment != null ? cFragment.onPickedImage(requestCode, data) : false;
	}

	
	/*-*
	 * ㅡ 이미지피커 onActivityResult *-*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are passed on. The image picker gets the first chance, and the
		// current fragment receives the result only if the picker returns false.
		if (resultCode == RESULT_OK) {
			ALog.p(TAG, "onActivityResult~~~");
			ALog.p(TAG, data);
			if (!RcgImagePicker.getInstance().onActivityResult(requestCode, resultCode, data)) {
				RcgFragment cFragment = getCurrentCtFragment();
				if (cFragment != null)
					cFragment.onActivityResult(requestCode, data);
			}
		}
	}

	/**
	 * Logs the message as well, so it still shows up in the log when the toast is not seen.
	 */
	private void showToast(String str) {
		Log.d(TAG, str);
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

}
