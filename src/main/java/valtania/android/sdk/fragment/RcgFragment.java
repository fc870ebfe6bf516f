package valtania.android.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import valtania.android.sdk.util.ALog;
import valtania.android.sdk.util.AUi;
import valtania.android.sdk.util.AUtil;

/**
 * Lint no longer flags this class, yet the framework still needs a public no-argument constructor
 * in each subclass to recreate it.
 */
@SuppressLint("ValidFragment")
public abstract class RcgFragment extends Fragment {
	/**
	 * Every subclass logs under this same tag.
	 */
	public final static String TAG = "TAG_CtFragment";
	private View rootView;

	protected abstract int getRootResId();
	protected abstract boolean isSoftInputAdjustResize();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null parent leaves the view unattached for the framework to add, but the root
		// element's layout_* attributes are then not applied.
		rootView = inflater.inflate(getRootResId(), null);
		AUi.onAdjustView(rootView);

		// onInitView runs before onRegEvent, so handlers are set on views that are already
		// initialised, and the activity is told OPENED only after both.
		onInitView();
		onRegEvent();
		// The host must be an RcgFragmentActivity; otherwise getRcgActivity() returns null and
		// this call throws.
		getRcgActivity().onChangedCurrentFragment(ON_CHANGED_FRAGMENT_STATUS.OPENED);

		return rootView;
	}

	@Override
	public void onStart() {
		ALog.p(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onDetach() {
		ALog.p(TAG, "onDetach()");
		super.onDetach();
	}

	@Override
	public void onResume() {
		ALog.p(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		ALog.p(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		ALog.p(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		ALog.p(TAG, "onDestroy()");
		// onDestroy comes before onDetach, so the activity is normally still attached here to hide
		// the keyboard.
		AUtil.dissmisKeyboard(getActivity(), getRootView());
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		ALog.p(TAG, "onDestroyView()");
		super.onDestroyView();

		System.gc();
	}

	/**
	 * Works only after onCreateView has set rootView; before that getRootView() returns null and
	 * this throws.
	 */
	protected View findViewById(int id) {
		return getRootView().findViewById(id);
	}

	public final void onSoftInputAdjustResize(boolean isSoftInputAdjustResize) {
		if(isSoftInputAdjustResize == true) {
			getRcgActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		else {
			getRcgActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	protected void onInitView() {
		ALog.p(TAG, "onInitView()");

		// The soft-input mode is set on the whole activity window, so the fragment whose view was
		// created last decides it for every fragment.
		onSoftInputAdjustResize(isSoftInputAdjustResize());
	}

	protected void onRegEvent() {
		ALog.p(TAG, "onRegEvent()");
	}

	// activity 방향 전환 시 불려진다.
	// @return 방향 전환한 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onOrientationChanged(int orientationCur, int orientationBefore, boolean isRight) {
		ALog.p(TAG, "onOrientationChanged(int orientationCur, int orientationBefore, boolean isRight)");
		return false;
	}

	// @return 터치한 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onClickHead(View v) {
		ALog.p(TAG, "onClickHead(View v)");
		return false;
	}

	// @return 터치한 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onClickTail(View v) {
		ALog.p(TAG, "onClickTail(View v)");
		return false;
	}

	protected boolean onClickByXml(View v) {
		ALog.p(TAG, "onClickByXml(View v)");
		return false;
	}

	protected void onDo(ON_CHANGED_FRAGMENT_STATUS status) {
		ALog.p(TAG, "onDo(ON_CHANGED_FRAGMENT_STATUS status) - status : " + status.toString());
	}

	// 뒤로가기를 선택 했을 때 불려진다.
	// @return 클릭한 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onBackPressed(View v) {
		ALog.p(TAG, "onBackPressed(View v)");
		return false;
	}

	// 현재 접속한 위치정보를 받았을 때 불려진다.
	// @return 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onLocationSucceesed(String lat, String lng, String address) {
		ALog.p(TAG, "onLocationSucceesed(String lat, String lng, String address)");
		return false;
	}

	// 로그인 상태가 변경 되었을 때 불려진다.
	// @return 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onChangedLogin(boolean isLogin) {
		ALog.p(TAG, "onChangedLogin(boolean isLogin)");
		return false;
	}

	// @return 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onActivityResult(int requestCode, Intent intent) {
		ALog.p(TAG, "onActivityResult(int requestCode, Intent intent)");
		return false;
	}

	// 이미지를 선택하면 선택한 이미지의 정보를 받는다.
	// @return 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onPickedImage(int requestCode, Intent intent) {
		ALog.p(TAG, "onPickedImage(int requestCode, Intent intent)");
		return false;
	}

	// SNS 로그인시 그 상세 정보를 받는다.
	// @return 이 함수를 재정의한 클래스 내에서 처리를 종료할 것인지 여부/true : 종료 ( 이 클래스 내에서 처리하지 않겠다. ), false : 계속 실행한다.
	protected boolean onLoginedAtSns(Intent intent) {
		ALog.p(TAG, "onLoginedAtSns(Intent intent)");
		return false;
	}

	// 바로가기 아이콘 생성 요청
	protected boolean onCreateIconLink(String title, String link, String imgUrl) {
		ALog.p(TAG, "onCreateIconLink()");
		return false;
	}

	public final View getRootView() {
		return rootView;
	}

	/**
	 * Returns null when the fragment is detached or hosted by any other activity type.
	 */
	public final RcgFragmentActivity getRcgActivity() {
		RcgFragmentActivity ctFragmentAct = null;
		FragmentActivity activity = getActivity();
		if(activity != null) {
			if(activity instanceof RcgFragmentActivity) {
				ctFragmentAct = (RcgFragmentActivity)activity;
			}
		}
		return ctFragmentAct;
	}

	/**
	 * Null in the same cases as getRcgActivity().
	 */
	public RcgApp getRcgApp() {
		return getRcgActivity() != null ? getRcgActivity().getRcgApp() : null;
	}
}
