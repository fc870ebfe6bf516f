/*
 * Runs a CallBack's doInBackground on a worker thread and hands its result to onSuccess on the
 * main thread, wrapped in the progress dialog of an RcgApp context. start builds the task, which
 * cancels itself at once when no CallBack is given, and executes it only if it is not cancelled.
 * The CallBack's dialog hooks are called before the work, and again after it finishes or is
 * cancelled.
 */
package valtania.android.sdk.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import valtania.android.sdk.fragment.RcgApp;
import valtania.android.sdk.util.ALog;

public class RcgAsyncTask<T> extends AsyncTask<Void, Void, T> {
	private Context context;
	private CallBack<T> callBack;
	/**
	 * Static, so each construction overwrites it, and every live task then logs under the tag of
	 * the task built most recently.
	 */
	public static String TAG = "RcgHttpPost";

	@SuppressLint("NewApi")
	public static <T> RcgAsyncTask<T> start(String Tag, Activity act, CallBack<T> callBack) {
		RcgAsyncTask<T> task = new RcgAsyncTask<T>(Tag, act, callBack);
		// A task cancelled for a null callBack is not executed.
		if (task.isCancelled())
			return task;
		// From API 11 on, tasks go to the thread pool and may run side by side; older platforms
		// use execute().
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
		return task;
	}

	private RcgAsyncTask(String Tag, Activity act, CallBack<T> callBack) {
		TAG = Tag;
		context = act;
		this.callBack = callBack;
		if (this.callBack == null) {
			ALog.p(Tag, "callBack == null > RcgAsyncTask.cancel()");
			cancel(true);
		} else
			ALog.p(Tag, "callBack == null > RcgAsyncTask.start()");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ALog.p(TAG, "onPreExecute()");
		callBack.onShowProgressDialog(context);
	}

	@Override
	protected T doInBackground(Void... params) {
		ALog.p(TAG, "doInBackground()");
		return callBack.doInBackground(context);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		ALog.p(TAG, "onProgressUpdate()");
		super.onProgressUpdate(values);
		callBack.onProgressUpdate(context);
	}

	@Override
	protected void onPostExecute(T res) {
		super.onPostExecute(res);

		if (res != null)
			ALog.p(TAG, "onPostExecute : " + res.toString());

		// Dismissal comes before onSuccess, and onSuccess receives res even when it is null.
		callBack.onDismissProgressDialog(context);

		callBack.onSuccess(context, res);
	}

	// A task cancelled while it runs skips onPostExecute, so its progress dialog is dismissed here.
	// A task made without a callBack is cancelled too, and has no dialog.
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (callBack != null)
			callBack.onDismissProgressDialog(context);
	}

	/**
	 * Only onSuccess must be overridden. doInBackground yields null unless overridden, and the
	 * dialog hooks act only when the context is an RcgApp.
	 */
	public static abstract class CallBack<T> {

		public abstract void onSuccess(Context context, T result);

		public T doInBackground(Context context) {
			return null;
		}

		public void onFail(Context context, Object errObj, String errMsg) {
		}

		public void onError(Context context, String errmsg) {
		}

		@SuppressWarnings("unused")
		public void onProgressUpdate(Context context) {
		}

		public void onShowProgressDialog(Context context) {
			if (context instanceof RcgApp)
				((RcgApp) context).showProgressDialog();
		}

		public void onDismissProgressDialog(Context context) {
			if (context instanceof RcgApp)
				((RcgApp) context).dismissProgressDialog();
		}
	}
}
