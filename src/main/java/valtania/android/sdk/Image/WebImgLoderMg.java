/*
 * Lets only one loader download a given tag at a time. The first put() for a tag stores an empty
 * list and returns true, making that loader the downloader; later puts append and return false.
 * commit() calls play() on each waiter and drops the entry, so the next put starts a fresh
 * download.
 */
package valtania.android.sdk.Image;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebImgLoderMg {
	private static final WebImgLoderMg webImgLoderMg = new WebImgLoderMg();
	private static HashMap<String, List<WebImgLoader>> webImgLoadersMap;

	public WebImgLoderMg() {
		webImgLoadersMap = new HashMap<String, List<WebImgLoader>>();
	}

	public static WebImgLoderMg getInstance() {
		return webImgLoderMg;
	}

	public boolean put(String tag, WebImgLoader imgLoader) {
		boolean flag = false;
		if (!TextUtils.isEmpty(tag) && imgLoader != null) {
			synchronized (webImgLoadersMap) {
				List<WebImgLoader> list = webImgLoadersMap.get(tag);
				if (list == null) {
					list = new ArrayList<WebImgLoader>();
					webImgLoadersMap.put(tag, list);
					flag = true;
				} else
					list.add(imgLoader);
			}
		}
		return flag;
	}

	public void commit(String tag) {
		if (!TextUtils.isEmpty(tag))
			synchronized (webImgLoadersMap) {
				List<WebImgLoader> list = webImgLoadersMap.get(tag);
				if (list != null) {
					for (WebImgLoader webImgLoader : list)
						webImgLoader.play();
					webImgLoadersMap.remove(tag);
				}
			}
	}
}
