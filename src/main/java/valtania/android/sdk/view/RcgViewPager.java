package valtania.android.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * A background task ticks every 100 ms and advances one page whenever the unpaused time reaches
 * gapTime.
 */
public class RcgViewPager extends ViewPager {

	String TAG = "testf";
	private boolean isScrollable = false;
	private volatile long runTime = 0; // 현재 동작 시간
	private volatile long gapTime = 0; // 변경 동작 시간 -- 0 ,default 일 경우 사용하지 않는다
	private volatile boolean isRunRollingTask = false; // 등록 상태 체크 --> 작업수행 및 작업 종료 상태 체크
	private boolean isInterruptSart = false; // 강제로 멈춘 상태 체크 -- true : 멈춤 | false : 작업가능
	private volatile boolean isPause = false; // 일시 정지 상태 체크 -- true : 정지 | false : 작업가능
	private boolean isPauseAtTouch = false; // 터치에 의한 멈춤 기능사용 체크

	public RcgViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		isScrollable = true;
		isPauseAtTouch = true;
	}

	/**
	 * 터치에 의해 수동 스크롤 이동시에도 자동스크롤 멈추게 한다.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (isPauseAtTouch) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Moving a finger stops the count, and UP or CANCEL restarts it from zero, so a
				// full gap passes after the finger lifts.
				pause();
				break;
			case MotionEvent.ACTION_UP:
				play();
				break;
			case MotionEvent.ACTION_CANCEL:
				play();
				break;
			default:
				break;
			}
		}
		// A pager that is not scrollable does not swipe.
		return isScrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Swiping between pages only when scrollable
		return isScrollable ? super.onInterceptTouchEvent(ev) : isScrollable;
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public boolean isRunRollingTask() {
		return isRunRollingTask;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	public final void setIsPauseAtTouch(boolean isPauseAtTouch) {
		this.isPauseAtTouch = isPauseAtTouch;
	}

	public void initRunTime() {
		this.runTime = 0;
	}

	public long getGapTime() {
		return gapTime;
	}

	/**
	 * 로링 시간 변경
	 * 
	 * @param gapTime
	 */
	public void setGapTime(long gapTime) {
		this.gapTime = gapTime;
	}

	public final boolean isPauseAtTouch() {
		return isPauseAtTouch;
	}

	public final boolean isPause() {
		return isPause;
	}

	public final void pause() {
		this.isPause = true;
	}

	public final void play() {
		// Restarts the interval from zero rather than continuing from the paused count.
		initRunTime();
		this.isPause = false;
	}

	/**
	 * 작업 등록 , AsyncTask 적용 -- ThreadPoolExecutor 사용가능을 위해서
	 */
	private TimerTask timerTask;

	@SuppressLint("NewApi")
	private void startTimerTask() {

		// 강제 멈춤 상태 체크, 롤링 스킵 체크, 등록상태 체크
		if (isInterruptSart || gapTime == 0 || isRunRollingTask) {
			return;
		}

		isRunRollingTask = true;

		// 중복 등록 방지
		if (null == timerTask) {
			timerTask = new TimerTask();

			if (Build.VERSION.SDK_INT >= 11) // honeycomb
			timerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				timerTask.execute();

			Log.d(TAG, getClass().getSimpleName() + " - startTimerTask" + " - execute ");
		} else {
			Log.d(TAG, getClass().getSimpleName() + " - startTimerTask" + " aleady execute");
		}
	}

	/**
	 * 작업 종료
	 */
	private void stopTimerTask() {

		// Clearing the flag ends the doInBackground loop, and cancel(true) interrupts its sleep.
		isRunRollingTask = false;

		// 중복 해제 방지
		if (null == timerTask) {
			Log.e(TAG, getClass().getSimpleName() + " - stopTimerTask" + " aleady cancel");
		} else {
			if (!timerTask.isCancelled())
				timerTask.cancel(true);

			timerTask = null;

			Log.e(TAG, getClass().getSimpleName() + " - stopTimerTask" + " - cancel ");
		}
	}

	/**
	 * 동작 토글링 기능 , pause play 기능과는 다르다.
	 * 
	 * @param isOnOff
	 *            등록 , 해제 선위
	 */
	public synchronized void toggle(boolean isOnOff) {
		if (isOnOff) {
			startTimerTask();
		} else {
			stopTimerTask();
		}
	}

	/**
	 * 강제적 오토롤링 기능 중지 및 , 시작 기능
	 * 
	 * @param isOnOff
	 *            true : 시작가능 , false : 종료 , 중지
	 */
	public synchronized void forceOnOffRolling(boolean isOnOff) {
		// The interrupt flag is set before toggle, so a forced off also blocks later toggle(true)
		// calls until forced on again.
		setInterruptSart(!isOnOff);
		toggle(isOnOff);
	}

	/**
	 * 강제적 동작 시작상태 설정
	 * 
	 * @param is
	 */
	private void setInterruptSart(boolean is) {
		this.isInterruptSart = is;
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d(TAG, getClass().getSimpleName() + " - onDetachedFromWindow");

		// Stops the task before detaching so it does not page a view that is leaving the window.
		stopTimerTask();

		super.onDetachedFromWindow();
	}

	private class TimerTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Both fields and the task's cancel are read on every pass, so stopping or setting
			// gapTime to 0 ends the loop within one tick, and a stopped task never runs beside a new one.
			while (false != isRunRollingTask && 0 != gapTime && !isCancelled()) {
				try {
					Thread.sleep( 100L );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 일시 정지 되었다면 -- 타임 카운트 를 중지
				if (!isPause) {
					runTime += 100L;
					// For example, gapTime 3000 fires after 30 unpaused ticks and keeps firing
					// each tick until setCurrentItem resets runTime.
					if (runTime >= gapTime) {
						// run 처리
						publishProgress();
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			PagerAdapter adapter = getAdapter();
			if (adapter == null || adapter.getCount() == 0)
				return; // no item

			int i = (getCurrentItem() + 1); // play auto increase Page
			// Wraps around, for example with 5 pages, page 4 goes to 0.
			i = (i >= adapter.getCount()) ? 0 : i; // last -> first
			setCurrentItem(i);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		// Any page change, including a manual one, restarts the rolling interval.
		initRunTime();
		super.setCurrentItem(item);
	}
}
