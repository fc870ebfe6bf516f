/*
 * Checks the app's custom views and background helpers inside a real activity's content frame,
 * driving their timed work with a real-time loop over the main looper. One test each covers: the
 * auto-rolling view pager and its wrap-around and pauses, cover-flow fading and taps, adapter
 * row-holder reuse, the scroll view's upward-drag callback, the async task's thread order and
 * cancellation, and the repeating timer. Timed tests use wall-clock waits through run, so their
 * expected page or run counts depend on the gap, delay and period values each test sets.
 */
package valtania.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import valtania.android.isecard.HostRunner;
import valtania.android.isecard.R;
import valtania.android.isecard.view.RcgScrollView;
import valtania.android.sdk.task.RcgAsyncTask;
import valtania.android.sdk.task.RcgTimer;
import valtania.android.sdk.view.RcgAdapter;
import valtania.android.sdk.view.RcgCoverFlow;
import valtania.android.sdk.view.RcgViewPager;
import valtania.android.sdk.view.RcgViewPagerAdapter;
import valtania.android.sdk.view.ViewHolder;

@RunWith(HostRunner.class)
public class ViewTaskTest {
	private Activity act;
	/**
	 * Every view under test is added here so it is attached to the activity's window.
	 */
	private FrameLayout content;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		content = (FrameLayout) act.findViewById(android.R.id.content);
	}

	/** Runs the main looper in real time, for work done on other threads. */
	static void run(long millis) throws InterruptedException {
		// Keeps idling every 10 ms until the time is up, so callbacks posted with real delays or
		// from worker threads are run as they fall due; the last idle flushes anything posted at
		// the very end.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MotionEvent touch(int action, float x, float y) {
		// Both the down time and the event time are now, which is enough for these views'
		// single-event checks.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	@Test
	public void pagerRollsWrapsAndPauses() throws Exception {
		RcgViewPager pager = new RcgViewPager(act, null);
		content.addView(pager, new FrameLayout.LayoutParams(300, 200));
		final List<Integer> built = new ArrayList<Integer>();
		// Three items with the argument 2 give a count of 6; the row manager only records which
		// positions were built.
		pager.setAdapter(new RcgViewPagerAdapter<String>(act, R.layout.progressbar, 2, List.of("a", "b", "c"), new RcgViewPagerAdapter.ListRowManager<String>() {
			public void adjustPageView(View pageView) {
			}

			public View makePageView(List<String> pageDataList, int position, View parentViewGroup) {
				return null;
			}

			public void getPageView(List<String> pageDataList, int position, View pageView, View parentViewGroup) {
				built.add(position);
			}
		}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(built.contains(0));
		// Building a second adapter leaves the first pager's count at 6, so the count is not
		// shared between adapters.
		new RcgViewPagerAdapter<String>(act, R.layout.progressbar, 1, List.of("x"), null);
		assertEquals(6, pager.getAdapter().getCount());

		// With a 500 ms gap, starting on the last index 4 of 6, rolling reaches 5 after one gap
		// and wraps to 0 after the next.
		pager.setGapTime(500);
		pager.setCurrentItem(4);
		pager.toggle(true);
		run(750);
		assertEquals(5, pager.getCurrentItem());
		run(500);
		assertEquals(0, pager.getCurrentItem());

		// A move event pauses rolling, so 800 ms pass with no advance.
		pager.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10));
		run(800);
		assertEquals(0, pager.getCurrentItem());
		pager.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
		run(300);
		// After release, 300 ms is not enough; the page advances only once a full gap has passed
		// after the up event, by 750 ms in all.
		assertEquals(0, pager.getCurrentItem());
		run(450);
		assertEquals(1, pager.getCurrentItem());

		pager.forceOnOffRolling(false);
		// While forced off, toggle(true) does not restart rolling.
		pager.toggle(true);
		run(800);
		assertEquals(1, pager.getCurrentItem());
		pager.setGapTime(1000);
		pager.forceOnOffRolling(true);
		assertTrue(pager.isRunRollingTask());
		// Stopping and restarting the roll with a 1000 ms gap means 650 ms later the page has not
		// moved.
		pager.toggle(false);
		pager.toggle(true);
		pager.setCurrentItem(1);
		run(650);
		assertEquals(1, pager.getCurrentItem());
		content.removeView(pager);
		// Removing the pager from its window stops the rolling task.
		assertFalse(pager.isRunRollingTask());

		pager.setScrollable(false);
		// With scrolling disabled, onTouchEvent reports the event as not handled.
		assertFalse(pager.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
	}

	@Test
	public void coverFlowFadesChildrenAndClicksOnTaps() {
		RcgCoverFlow flow = new RcgCoverFlow(act);
		final int[] clicked = { -1 };
		flow.setAdapter(new android.widget.ArrayAdapter<String>(act, 0, List.of("a", "b")) {
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView item = new ImageView(act);
				item.setLayoutParams(new android.widget.Gallery.LayoutParams(100, 100));
				return item;
			}
		});
		flow.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
		content.addView(flow, new FrameLayout.LayoutParams(300, 100));
		shadowOf(Looper.getMainLooper()).idle();
		ImageView child = new ImageView(act);
		// Each row is a child's left, right and expected alpha; the flow's centre is 150, so
		// centre distances of 0, 75 and 200 give 255, 127 and 0.
		int[][] places = { { 100, 200, 255 }, { 175, 275, 127 }, { 300, 400, 0 } };
		for (int[] place : places) {
			child.layout(place[0], 0, place[1], 100);
			// getChildStaticTransformation is protected, so it is called by reflection to set the
			// child's alpha.
			ReflectionHelpers.callInstanceMethod(flow, "getChildStaticTransformation", ClassParameter.from(View.class, child), ClassParameter.from(Transformation.class, new Transformation()));
			assertEquals(place[2], child.getImageAlpha());
		}
		// A tap at x 150 hits the first laid-out item, so the click listener gets position 0.
		flow.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 50));
		flow.onTouchEvent(touch(MotionEvent.ACTION_UP, 150, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, clicked[0]);
		assertTrue(flow.onFling(touch(MotionEvent.ACTION_DOWN, 200, 50), touch(MotionEvent.ACTION_UP, 100, 50), -5000, 0));
		// The same speed over a 200 px drag makes onFling return false, while the 100 px drag
		// returned true.
		assertFalse(flow.onFling(touch(MotionEvent.ACTION_DOWN, 250, 50), touch(MotionEvent.ACTION_UP, 50, 50), -5000, 0));
	}

	/**
	 * A bare holder subclass, so the adapter's generic holder type can be named.
	 */
	static class Holder extends ViewHolder {
		Holder(View rowView) {
			super(rowView);
		}
	}

	@Test
	public void adapterKeepsOneHolderPerRow() {
		final List<String> calls = new ArrayList<String>();
		RcgAdapter<String, Holder> adapter = new RcgAdapter<String, Holder>(act, R.layout.progressbar, List.of("a", "b")) {
			public Holder getHolder(View rowView) {
				calls.add("holder");
				return new Holder(rowView);
			}

			public void setView(int position, Holder holder, List<String> list) {
				calls.add(list.get(position));
			}
		};
		ViewGroup parent = new ListView(act);
		View row = adapter.getView(0, null, parent);
		assertTrue(row.getTag() instanceof Holder);
		assertSame(row, ((Holder) row.getTag()).root);
		// Passing the row back as convertView reuses it, so getHolder runs once for both positions
		// while setView runs for each.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals(List.of("holder", "a", "b"), calls);
		// The expected results are page 1 for 9 items with page size 10, and 0 for 8 items.
		assertEquals(1, RcgAdapter.getNextPage(9, 10));
		assertEquals(0, RcgAdapter.getNextPage(8, 10));
	}

	@Test
	public void scrollViewCallsOnMostlyUpwardDrags() {
		RcgScrollView scroll = new RcgScrollView(act);
		TextView tall = new TextView(act);
		scroll.addView(tall, new FrameLayout.LayoutParams(100, 2000));
		content.addView(scroll, new FrameLayout.LayoutParams(100, 300));
		final int[] calls = { 0 };
		scroll.setOnScrollChanged(() -> calls[0]++);
		// The down event at y 250 starts the drag; the move to y 220 goes 30 up and 5 sideways and
		// fires the callback once.
		assertTrue(scroll.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 250)));
		assertTrue(scroll.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 55, 220)));
		assertEquals(1, calls[0]);
		scroll.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 55, 205));
		scroll.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 180));
		scroll.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 230));
		// A 15 px rise, a move with more sideways than upward travel, and a downward move fire
		// nothing.
		assertEquals(1, calls[0]);
		// An 80 px rise with no sideways travel fires the second call.
		scroll.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 150));
		assertEquals(2, calls[0]);
	}

	@Test
	public void asyncTaskRunsOffTheUiThreadThenReports() throws Exception {
		final List<String> events = new ArrayList<String>();
		final Thread ui = Thread.currentThread();
		RcgAsyncTask.start("t", act, new RcgAsyncTask.CallBack<String>() {
			public String doInBackground(Context context) {
				// Records whether each callback runs on the test's UI thread or on another thread.
				events.add(Thread.currentThread() == ui ? "ui" : "worker");
				return "result";
			}

			public void onDismissProgressDialog(Context context) {
				events.add("dismiss");
			}

			public void onSuccess(Context context, String result) {
				events.add((Thread.currentThread() == ui ? "ui:" : "worker:") + result);
			}
		});
		run(300);
		// The order is: work on a worker thread, then the dialog is dismissed, then onSuccess on
		// the UI thread.
		assertEquals(List.of("worker", "dismiss", "ui:result"), events);
		// A null callback gives back a task that is already cancelled.
		assertTrue(RcgAsyncTask.start("t", act, null).isCancelled());

		events.clear();
		RcgAsyncTask.start("t", act, new RcgAsyncTask.CallBack<String>() {
			public String doInBackground(Context context) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				return "late";
			}

			public void onDismissProgressDialog(Context context) {
				events.add("dismiss");
			}

			public void onSuccess(Context context, String result) {
				events.add(result);
			}
		}).cancel(false);
		run(400);
		assertEquals(List.of("dismiss"), events);
	}

	@Test
	public void timerRunsEveryPeriodUntilTheInterval() throws Exception {
		final int[] runs = { 0 };
		RcgTimer timer = new RcgTimer() {
			public Runnable getCreateRunnable() {
				return () -> runs[0]++;
			}
		};
		// A 100 ms delay and period with a 300 ms interval give three runs in total, even though
		// 900 ms pass.
		timer.setDelay(100).setPeriod(100).setInterval(300).onCreate();
		timer.startTask();
		run(900);
		assertEquals(3, runs[0]);

		runs[0] = 0;
		// A long interval keeps the timer running until stopTask; no run comes after the stop.
		timer.setInterval(100000).startTask();
		run(250);
		timer.stopTask();
		int stopped = runs[0];
		assertTrue(stopped > 0);
		run(300);
		assertEquals(stopped, runs[0]);
		timer.onDestroy();
	}
}
