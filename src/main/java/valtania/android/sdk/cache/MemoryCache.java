package valtania.android.sdk.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

	/**
	 * Values are soft references, so the collector may clear a bitmap after it was put.
	 */
	private Map<String, SoftReference<Bitmap>> cache;
	private static MemoryCache memoryCache = null;

	public static MemoryCache getInstance() {
		if (memoryCache == null) {
			memoryCache = new MemoryCache();
		}
		return memoryCache;
	}

	private MemoryCache() {
		cache = Collections
				.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	public Bitmap get(String id) {
		if (!cache.containsKey(id)) {
			return null;
		}
		SoftReference<Bitmap> ref = cache.get(id);
		// May return null for a present key whose bitmap was collected, or one cleared meanwhile.
		return ref == null ? null : ref.get();
	}

	public synchronized void put(String id, Bitmap bitmap) {
		// An existing key is replaced only when its bitmap was collected.
		SoftReference<Bitmap> ref = cache.get(id);
		if (ref == null || ref.get() == null)
			cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
