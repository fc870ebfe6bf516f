package valtania.android.sdk.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

@SuppressLint("NewApi")
public class UtilLruCache {
	// 메모리 캐시 변수
	public static LruCache memoryCache = null;

	// 메모리 캐시 초기화
	public static void initToLruCache(Context context) {

		if (memoryCache == null) {
			final ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			final int memClass = activityManager.getMemoryClass();

			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = 1024 * 1024 * memClass / 8;

			memoryCache = new LruCache<String, Bitmap>(cacheSize) {

				// 실제 임미지 메모리 크기 확인
				@SuppressLint("NewApi")
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		}
	}

	// 메모리 캐시 비트맵 등록
	// (context, url, 비트맵)
	public static void saveBitmapToMemoryCache(Context context, String key, Bitmap bitmap) {

		if (bitmap != null) {// 비트맵이 정상이면
			// 메모리 캐시 준비
			initToLruCache(context);
			// 메모리 캐시 등록
			memoryCache.put(AString.getFileNameFromPath(key), bitmap);
		}
	}

	// 메모리 캐시 비트맵 읽기 (url)
	public static Bitmap getBitmapFromMemoryCache(String key) {

		// The cache exists only after the first save, so earlier reads give null.
		if (memoryCache != null) {
			// key를 기준으로 메모리 캐시에서 읽어 온다.
			return (Bitmap) memoryCache.get(AString.getFileNameFromPath(key));
		}

		return null;
	}
}
