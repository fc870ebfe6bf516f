/*
 * Keeps one directory for cached files, shared by all callers through a lazily created single
 * instance. The first context passed picks the location: a packageName/temp folder on mounted
 * external storage, otherwise the app's internal cache directory, created if absent. Lookup,
 * listing and deletion lock on that instance, and a static helper returns a file's bytes as
 * Base64.
 */
package valtania.android.sdk.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileCache {

	private File cacheDir;
	private static FileCache fileCache = null;

	/**
	 * The first call's context fixes the directory; later contexts are ignored.
	 */
	public static FileCache getInstance(Context context) {
		if (fileCache == null) {
			fileCache = new FileCache(context);
		}
		return fileCache;
	}

	private FileCache(Context context) {
		// Find the dir to save cached files
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + context.getPackageName(), "temp");
		} else {
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getCacheDir() {
		return cacheDir;
	}

	public File getFile(String url) {
		synchronized (fileCache) {
			// The argument is used as a relative name under the cache directory.
			return new File(cacheDir, url);
		}
	}

	/**
	 * clear all cache
	 */
	public void clear() {
		synchronized (fileCache) {
			// Only direct children are deleted; File.delete cannot remove a non-empty
			// subdirectory, which stays.
			File[] files = cacheDir.listFiles();
			if (files == null)
				return;
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * clear cache by File Name
	 */
	public void clear(String fileName) {
		synchronized (fileCache) {
			File file = new File(cacheDir, fileName);
			if (file != null && file.exists())
				file.delete();
		}
	}

	public File createTmpFile(String prefix, String suffix) throws IllegalArgumentException, IOException {
		// File.createTempFile needs a prefix of at least three characters, and a null suffix
		// becomes ".tmp".
		return File.createTempFile(prefix, suffix, getCacheDir());
	}
	
	/**
	 * Returns absolute paths of direct entries, or an empty list when the directory cannot be
	 * listed.
	 */
	public List<String> getCacheFiles() {
		synchronized (fileCache) {
			List<String> files = new ArrayList<String>();
			File[] cache = cacheDir.listFiles();
			if (cache == null)
				return files;
			for (File f : cache) {
				if (f.exists()) {
					files.add(f.getAbsolutePath());
				}
			}
			return files;
		}
	}
	
	public static final String fileToStringAtBase64(File file) {
	    String temp = "";
	    FileInputStream fis = null;
	    ByteArrayOutputStream bao = null;
	    
	    try {
	      fis = new FileInputStream(file);
	      bao = new ByteArrayOutputStream();
	      // Reads in 1024-byte chunks until read returns -1, so the whole file is buffered in
	      // memory before encoding.
	      byte[] buf = new byte[1024];
	      int len; 
	      while ((len = fis.read(buf)) != -1) { 
	        bao.write(buf, 0, len); 
	      } 
	      byte[] fileArray = bao.toByteArray();
	      // NO_WRAP keeps the Base64 output on one line; a read failure leaves the result as "".
	      temp = new String(Base64.encodeToString(fileArray, Base64.NO_WRAP));
	      
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      try { 
	        fis.close();
	        bao.close();
	      } catch (Exception e) {
	        e.printStackTrace();
	        // a failed close (or a stream that never opened) yields null
	        temp = null;
	      }
	    }
	    
	    return temp;
	  }
}
