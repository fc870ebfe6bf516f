/*
 * Loads an image into an ImageView on a background thread and hands the result to a CallBack on
 * the UI thread. It tries the memory cache first, then a local file or the file cache, then a
 * network download. The static start() builds an ImgLoadDto and starts a loader unless the view
 * already carries the same tag. The DTO's tag (position, prefix and URL) is written onto the view
 * when a loader is built, and the tag's hash code keys both caches. Loaders of the same tag
 * coordinate through WebImgLoderMg: one downloads and the rest pause() until its commit calls
 * play().
 */
package valtania.android.sdk.Image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;

import valtania.android.sdk.cache.FileCache;
import valtania.android.sdk.cache.MemoryCache;

public class WebImgLoader extends Thread {
	/**
	 * Falls back to the view's own context when activity is null, and gives up if that context is
	 * not an Activity.
	 */
	public static void start(Activity activity, ImageView imgv, String url, int position, int defResId, int defWidth, int defHeight, int trgWeight, boolean isBg, String prefix, LoadCacheAniType cachType, LoadCacheAniType aniType, CallBack callBack) {
		if (imgv == null)
			return;
		if (activity == null) {
			if (imgv.getContext() instanceof Activity)
				activity = (Activity) imgv.getContext();
			else
				return;
		}
		ImgLoadDto imgDto = new ImgLoadDto(imgv, url);
		imgDto.setPosition(position);
		imgDto.setPrefix(prefix);
		imgDto.setDefResId(defResId);
		imgDto.setCacheType(cachType);
		imgDto.setAniType(aniType);
		imgDto.setIsBg(isBg);
		String imgv_tag = (String) imgDto.imgv.getTag();
		String dto_tag = imgDto.getTag();
		// A loader is skipped only when the view's tag already equals the new tag, meaning the
		// same position and URL is loaded or loading. An empty tag on either side, such as for an
		// empty URL, starts a new loader.
		if (TextUtils.isEmpty(imgv_tag) || TextUtils.isEmpty(dto_tag) || !imgv_tag.equals(dto_tag))
			new WebImgLoader(activity, imgDto, callBack).start();
	}

	/**
	 * Ordered source levels by ordinal: DOWN (network) 0, FILE 1, MEMORY 2, ALL 3. As a cache type
	 * it picks which caches are read; as an animation type it is compared with the actual load
	 * source.
	 */
	public static enum LoadCacheAniType {
		DOWN, FILE, MEMORY, ALL
	}

	/**
	 * Carries one load request and its result; setBitmap sets the bitmap and the source it came
	 * from together.
	 */
	public static class ImgLoadDto {
		private int defResId = 0;
		private int position = 0;
		private ImageView imgv;
		private String url = "", prefix = "";
		private boolean isBg = false;
		/**
		 * By default both caches are read and only images that came from the network fade in.
		 */
		private LoadCacheAniType cacheType = LoadCacheAniType.ALL, aniType = LoadCacheAniType.DOWN, loadType = null;
		private Bitmap bitmap = null;

		public void log(String TAG) {
			Log.d(TAG, "----------------------------------------------------------");
			Log.d(TAG, "getTag() : " + getTag());
			Log.d(TAG, "imgv.getTag() : " + imgv.getTag());
			Log.d(TAG, "cacheType : " + (cacheType == null ? "null" : cacheType.toString()));
			Log.d(TAG, "aniType : " + (aniType == null ? "null" : aniType.toString()));
			Log.d(TAG, "loadType : " + (loadType == null ? "null" : loadType.toString()));
			Log.d(TAG, "bitmap : " + (bitmap == null ? "null" : bitmap.toString()));
			Log.d(TAG, "----------------------------------------------------------");
		}

		public ImgLoadDto(ImageView imgv, String url) {
			this.imgv = imgv;
			this.url = url;
		}

		public int getDefResId() {
			return defResId;
		}

		public void setDefResId(int defResId) {
			this.defResId = defResId;
		}

		public String getPrefix() {
			return prefix;
		}

		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}

		public boolean isBg() {
			return isBg;
		}

		public void setIsBg(boolean isBg) {
			this.isBg = isBg;
		}

		public LoadCacheAniType getCacheType() {
			return cacheType;
		}

		public void setCacheType(LoadCacheAniType cacheType) {
			this.cacheType = cacheType;
		}

		public LoadCacheAniType getAniType() {
			return aniType;
		}

		public void setAniType(LoadCacheAniType aniType) {
			this.aniType = aniType;
		}

		public LoadCacheAniType getLoadType() {
			return loadType;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap, LoadCacheAniType loadType) {
			this.bitmap = bitmap;
			this.loadType = loadType;
		}

		public ImageView getImgv() {
			return imgv;
		}

		public String getUrl() {
			return url;
		}

		public int getPosition() {
			return this.position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getTag() {
			// Builds position_prefixurl: position 3, prefix "s_" and url "a.png" give "3_s_a.png".
			// An empty url gives "", which run() treats as nothing to load.
			return (TextUtils.isEmpty(url)) ? "" : ((TextUtils.isEmpty(prefix)) ? (position + "_" + url) : (position + "_" + prefix + url));
		}

		/**
		 * Writes the same value as getTag() onto the view, or null for an empty url, so a finished
		 * load can check it still owns the view.
		 */
		public void setTag() {
			if (TextUtils.isEmpty(url))
				imgv.setTag(null);
			else
				imgv.setTag((TextUtils.isEmpty(prefix)) ? (position + "_" + url) : (position + "_" + prefix + url));
		}

		public void init() {
			updateImageView();
		}

		public void updateImageView() {
			// With no bitmap the placeholder depends on defResId: a positive id is shown as
			// background, zero leaves an empty visible view, and a negative value hides the view.
			if (bitmap == null) {
				imgv.setImageBitmap(null);
				if (getDefResId() > 0) {
					imgv.setBackgroundResource(getDefResId());
					imgv.setVisibility(View.VISIBLE);
				} else {
					imgv.setBackgroundDrawable(null);
					if (getDefResId() == 0)
						imgv.setVisibility(View.VISIBLE);
					else
						imgv.setVisibility(View.GONE);
				}
			} else {
				if (isBg())
					imgv.setBackgroundDrawable(new BitmapDrawable(bitmap));
				else {
					// Fades in when aniType's ordinal is at least the source's. With aniType DOWN
					// (0) only downloads fade, with FILE (1) downloads and file loads fade, and
					// with ALL every source fades.
					if (getAniType() != null && getAniType().ordinal() >= loadType.ordinal()) {
						Animation fadeIn = new AlphaAnimation((float) 0.0, (float) 1.0);
						fadeIn.setInterpolator(new AccelerateInterpolator());
						fadeIn.setDuration(1000);
						fadeIn.setRepeatCount(0);
						imgv.setAnimation(fadeIn);
					}
					imgv.setImageBitmap(bitmap);
				}
				imgv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Default hooks: onEdit passes the bitmap through, onLoad paints the view, and the progress
	 * methods either do nothing or add and remove a centered ProgressBar.
	 */
	public static abstract class CallBack {
		public Bitmap onEdit(ImgLoadDto imgDto) {
			return imgDto.getBitmap();
		}

		public void onLoad(ImgLoadDto imgDto) {
			// Both branches end in updateImageView; init only names the no-bitmap case.
			if (imgDto.bitmap == null)
				imgDto.init();
			else
				imgDto.updateImageView();
		}

		// ~ progressBar not being attached on UI ~
		public ProgressDialog showProgress(Activity activity) {
			return null;
		}

		public void dismissProgress() {
		}

		// ~ progressBar being attached on UI ~
		public void attachProgressBarAt(RelativeLayout rl) {
			if (rl != null && rl.getContext() != null) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl.addView(new ProgressBar(rl.getContext()), layoutParams);
			}
		}

		public void removeProgressBarAt(RelativeLayout rl) {
			if (rl != null) {
				// Stops at the first ProgressBar child, so a layout with two attached bars keeps
				// one after a single call.
				for (int i = 0; i < rl.getChildCount(); i++) {
					if (rl.getChildAt(i) instanceof ProgressBar) {
						rl.removeViewAt(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * ABLE shows and hides progress, ATTACHABLE only shows it, DETACHABLE only hides it, and
	 * DISABLE does neither.
	 */
	public static enum ProgressDialogType {
		DISABLE, ABLE, ATTACHABLE, DETACHABLE
	}

	private String tag = "";
	private Activity activity;
	private ImgLoadDto imgDto;
	private CallBack callback;
	// Set from the start, so a play() that comes before pause() is not lost.
	private volatile boolean isWait = true;
	private ProgressDialogType progressDialogType = ProgressDialogType.DISABLE;
	/**
	 * Working result of run(); after onEdit it holds the bitmap that goes into the memory cache.
	 */
	private Bitmap bitmap;
	private RelativeLayout progressBarAttachedRl;

	public WebImgLoader(String tag, Activity activity, ImgLoadDto imgDto, CallBack result) {
		this.tag = tag;
		this.imgDto = imgDto;
		this.activity = activity;
		this.callback = result;
		// Tagging the view here, on the caller's thread before the thread starts, lets a newer
		// loader for the same view take ownership at once.
		this.imgDto.setTag();
	}

	public WebImgLoader(ImgLoadDto imgDto, CallBack result) {
		// Casting the view's context throws ClassCastException if it is not an Activity.
		this((Activity) imgDto.imgv.getContext(), imgDto, result);
	}

	public WebImgLoader(Activity activity, ImgLoadDto imgDto, CallBack result) {
		this("", activity, imgDto, result);
	}

	public WebImgLoader setProgressDialogType(ProgressDialogType progressDialogType) {
		// A null type is ignored and the current setting stays.
		if (progressDialogType != null)
			this.progressDialogType = progressDialogType;
		return this;
	}

	public WebImgLoader setProgressBarAttachedRl(RelativeLayout progressBarAttachedRl) {
		this.progressBarAttachedRl = progressBarAttachedRl;
		return this;
	}

	public void play() {
		isWait = false;
	}

	// Blocks until play() is called by the loader downloading the same image
	public void pause() {
		// Polls every 10 ms; an interrupt ends the wait early, and the caller then reads whatever
		// the caches hold.
		while (isWait) {
			try {
				sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	@Override
	public void run() {
		super.run();

		Log.d(tag, "=============== WebImgLoader start ======================");
		imgDto.log(tag);
		showProgress();
		// An empty tag skips every source; the view tag is then null, so onLoad is not called
		// either.
		if (!TextUtils.isEmpty(imgDto.getTag())) {
			// ===========0. load in cache first =========================================================================================================================
			if (imgDto.getCacheType() == LoadCacheAniType.ALL || imgDto.getCacheType() == LoadCacheAniType.MEMORY)
				bitmap = MemoryCache.getInstance().get(String.valueOf(imgDto.getTag().hashCode()));
			// A memory hit is used as is, without onEdit, since what was cached is already the
			// value onEdit returned.
			if (bitmap != null)
				imgDto.setBitmap(bitmap, LoadCacheAniType.MEMORY);
			// ===========1. load in local file first =========================================================================================================================
			else if (!(imgDto.getUrl().contains("http://") || imgDto.getUrl().contains("https://"))) {
				File realFile = new File(String.valueOf(imgDto.getUrl()));

				bitmap = RcgBitmap.decodeFile(realFile, imgDto.imgv);
				if (bitmap != null) {
					imgDto.setBitmap(bitmap, LoadCacheAniType.FILE);
					// The DTO keeps the decoded bitmap unless onEdit replaces it; the value onEdit
					// returns is what later loads get from memory.
					if (callback != null)
						bitmap = callback.onEdit(imgDto);
					if (bitmap != null)
						MemoryCache.getInstance().put(String.valueOf(imgDto.getTag().hashCode()), bitmap);
				}
			} else {
				// The download target is the file-cache entry named by the tag's hash code, so it
				// is located even when the cache type skips reading it.
				File tempFile = FileCache.getInstance(activity).getFile(String.valueOf(imgDto.getTag().hashCode()));
				if (imgDto.getCacheType() == LoadCacheAniType.ALL || imgDto.getCacheType() == LoadCacheAniType.FILE)
					bitmap = RcgBitmap.decodeFile(tempFile, imgDto.imgv);
				if (bitmap != null)
					imgDto.setBitmap(bitmap, LoadCacheAniType.FILE);
				// ===========2. make sure only one the same image is being downloaded at one
				// time
				else if (WebImgLoderMg.getInstance().put(imgDto.getTag(), this)) {
					// ===========3. load from the web
					if (new HttpServiceToUsingHttpUrlConnection(activity, imgDto.getUrl()).download(tempFile)) {
						// ===========4. update imgView
						bitmap = RcgBitmap.decodeFile(tempFile, imgDto.imgv);
						// With cache type null or DOWN the file only serves this decode and is
						// deleted; otherwise it stays for later loads.
						if (imgDto.getCacheType() == null || imgDto.getCacheType() == LoadCacheAniType.DOWN)
							FileCache.getInstance(activity).clear(String.valueOf(imgDto.getTag().hashCode()));
						if (bitmap != null) {
							imgDto.setBitmap(bitmap, LoadCacheAniType.DOWN);
							if (callback != null)
								bitmap = callback.onEdit(imgDto);
							if (bitmap != null)
								MemoryCache.getInstance().put(String.valueOf(imgDto.getTag().hashCode()), bitmap);
						}
					}
					// ===========5. commit the image downloading
					WebImgLoderMg.getInstance().commit(imgDto.getTag());
				} else {
					// Reached when another loader already claimed this tag. The claimer commits
					// whether or not its download worked, which ends this pause().
					pause();
					// ===========1. load in cache first =========================================================================================================================
					bitmap = MemoryCache.getInstance().get(String.valueOf(imgDto.getTag().hashCode()));
					// After waiting, memory and then the temp file are read regardless of cache
					// type.
					if (bitmap != null)
						imgDto.setBitmap(bitmap, LoadCacheAniType.MEMORY);
					else {
						// ===========2. load in local file =========================================================================================================================
						bitmap = RcgBitmap.decodeFile(tempFile, imgDto.imgv);
						if (bitmap != null)
							imgDto.setBitmap(bitmap, LoadCacheAniType.FILE);
					}
				}
			}
		}
		imgDto.log(tag);
		// Results are delivered on the UI thread; with a null activity nothing is delivered and
		// progress is not dismissed.
		if (this.activity != null)
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					if (callback != null) {
						String vtag = (String) imgDto.imgv.getTag();
						// onLoad runs only if the view's tag still equals this request's tag, so a
						// view reused for another position or URL ignores this stale result.
						if (!TextUtils.isEmpty(vtag) && vtag.equals(imgDto.getTag()))
							callback.onLoad(imgDto);
					}
					Log.d(tag, "=============== WebImgLoader end ======================");
				}
			});
	}

	private void showProgress() {
		// Progress is shown before loading starts. With a RelativeLayout set, a ProgressBar is
		// attached; otherwise the callback's showProgress is used and the dialog it returns is
		// ignored.
		if (this.activity != null && (this.progressDialogType == ProgressDialogType.ABLE || this.progressDialogType == ProgressDialogType.ATTACHABLE))
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						if (progressBarAttachedRl == null)
							callback.showProgress(activity);
						else
							callback.attachProgressBarAt(progressBarAttachedRl);
					}
				}
			});
	}

	private void dismissProgress() {
		// Called on the UI thread from the Runnable that run() posts.
		if ((this.progressDialogType == ProgressDialogType.ABLE || this.progressDialogType == ProgressDialogType.DETACHABLE) && this.callback != null) {
			if (progressBarAttachedRl == null)
				this.callback.dismissProgress();
			else
				this.callback.removeProgressBarAt(progressBarAttachedRl);
		}
	}
}
