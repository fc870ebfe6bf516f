/*
 * ALog routes debug text through the p overloads to Log.d and error text through the e overloads
 * to Log.e, dropping any message whose tag is null or only whitespace. File logging stays off
 * until enableFile stores a package name. After that, pf and ef call write(String), which resolves
 * the log directory once, creates it and the day's .txt file, then appends through write(String,
 * String). ef first collects error-level logcat output by running the logcat command. The
 * remaining p overloads dump maps, lists, web history, Uri, Bundle, Intent and heap figures
 * between banner lines.
 */
package valtania.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * @file    Log manage class
 *
 */
public class ALog {
	// Default Debug Tag(Show Cat*)
	public static String	TAG		= "adjlog", ETAG = "adjerror";

	public static void p(Object className, String msg) {
		p(className, TAG, msg);
	}

	// Debug Tag
	public static void p(Object className, String TAG, String msg) {
		// The prefix is the simple name of the object's runtime class, so passing a String such as
		// "Main" gives "[ String ]", not "[ Main ]".
		ALog.p(TAG, "[ " + className.getClass().getSimpleName() + " ] " + msg);
	}

	public static void p(String msg) {
		ALog.p(TAG, msg);
	}

	public static void p(String TAG, String msg) {
		// AString.isEmpty trims, so a tag of "  " suppresses the message just like null or "".
		if (!AString.isEmpty(TAG)) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * 
	 * Additional method for error log print only.
	 * 
	 * @param context
	 * @param msg
	 */
	public static void e(Context context, String msg) {
		ALog.e(context, ETAG, msg);
	}

	public static void e(Context context, String TAG, String msg) {
		// The bracketed prefix is the Context's runtime class name, for example the calling
		// Activity subclass.
		ALog.e(TAG, "[ " + context.getClass().getSimpleName() + " ] " + msg);
	}

	public static void e(String msg) {
		ALog.e(ETAG, msg);
	}

	public static void e(String TAG, String msg) {
		if (!AString.isEmpty(TAG)) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * An empty value means file output is off; a set value also becomes the folder name under
	 * external storage.
	 */
	private static String	packageName	= "";

	public static void enableFile(String pkgName) {
		packageName = pkgName;
	}

	/**
	 * write print
	 * 
	 * @param msg
	 */
	public static void pf(String msg) {
		if (!AString.isEmpty(packageName)) {
			// Each entry gets a bracketed timestamp and a trailing newline, so one pf call
			// produces exactly one line in the file.
			write(ADateTime.getStrDate("[yyyy-MM-dd HH:mm:ss] ") + msg + "\n");
		}
	}

	/**
	 * write error print
	 */
	public static void ef() {
		if (!AString.isEmpty(packageName)) {
			// The whole logcat dump from getErrorLog is written as one entry, followed by a single
			// newline.
			write(getErrorLog() + "\n");
		}
	}

	public static void write(String msg) {
		if (!AString.isEmpty(msg)) {
			// This must run before createDir and createFile, because both build their paths from
			// logDirPath.
			setFilePath();
			if (createDir()) {
				String fileName = createFile();
				// createFile returns null on failure, and isEmpty treats that the same as an empty
				// name, so nothing is written.
				if (!AString.isEmpty(fileName)) {
					// createFile returns the full path; write(String, String) expects a name inside logDirPath
					write(new File(fileName).getName(), msg);
				}
			}
		}
	}

	private static String	logDirPath	= "";

	private static void setFilePath() {
		// The path is computed only on the first write and then cached, so a later enableFile call
		// does not move the directory.
		if (AString.isEmpty(logDirPath)) {
			String separator = File.separator;
			logDirPath = separator + "log";
			// With storage mounted, the path becomes <external storage>/<packageName>/log; without
			// it, the path stays at "/log" from the filesystem root.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				logDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + separator
						+ packageName + logDirPath;
			}
		}
	}

	public static boolean createDir() {
		// Starting at true makes an existing directory count as success; mkdirs also creates any
		// missing parent folders.
		boolean bCreate = true;

		File logDir = new File(logDirPath);
		if (!logDir.exists()) {
			bCreate = logDir.mkdirs();
		}
		return bCreate;
	}

	public static String createFile() {
		// There is one file per day named yyyyMMdd.txt, so every write on the same day appends to
		// the same file, and an existing file is returned untouched.
		String fileName = logDirPath + File.separator + ADateTime.getStrDate("yyyyMMdd") + ".txt";

		File newFile = new File(fileName);
		if (!newFile.exists()) {
			try {
				boolean bCreate = newFile.createNewFile();
				if (!bCreate) {
					fileName = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				fileName = null;
			}
		}

		return fileName;
	}

	public static void write(String fileName, String msg) {
		File logFile = new File(logDirPath + File.separator + fileName);
		FileOutputStream fos = null;

		try {
			// The true argument opens in append mode, so earlier entries stay in the file.
			fos = new FileOutputStream(logFile, true);

			if (fos != null) {
				// getBytes uses the platform default charset.
				fos.write(msg.getBytes());
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 *
	 * @return String of error from cache log file.
	 */
	public static String getErrorLog() {
		Process process = null;
		Runtime runtime = Runtime.getRuntime();
		// -d makes logcat print its current buffer and exit instead of streaming, which is what
		// lets the read loop below reach end of stream; "*:E" keeps only error priority and above.
		String cmd[] = { "logcat", "-d", "-v", "time", "System.err","*:E" };

		try {
			process = runtime.exec(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		String info = "";

		try {
			while ((info = br.readLine()) != null) {
				// Lines are appended with no separator, so the whole dump comes back as one
				// unbroken string.
				sb.append(info);
			}
		} catch (Exception e) {
			// reading stops; what was read so far is returned
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	public static void removeAllFile() {
		File temp = new File(logDirPath);
		// listFiles returns null when the path is not a readable directory. Deleting a
		// subdirectory fails unless it is empty.
		File[] files = temp.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.exists()) {
				f.delete();
			}
		}
	}

	public static <T> void p(String TAG, Map<String, T> map) {
		ALog.p(TAG, "****************** Map<String, String> ************************");
		if (map != null) {
			if (map.size() > 0) {
				Iterator<String> iterator = map.keySet().iterator();
				String tmpKey = iterator.next();
				
				// Only the first key's value is checked. The chosen branch formats all entries, in
				// the map's key-set iteration order.
				if (map.get(tmpKey) instanceof File) {
					iterator = map.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						ALog.p(TAG, key + " = " + map.get(key).toString());
					}
				}
				else {
					iterator = map.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						ALog.p(TAG, key + " = " + String.valueOf(map.get(key)));
					}
				}
			}
			else {
				ALog.p(TAG, "map.isEmpty()");
			}
		}
		else {
			ALog.p(TAG, "map = null");
		}
		ALog.p(TAG, "***************************************************************");
	}

	public static <T> void p(String TAG, List<T> list) {
		ALog.p(TAG, "****************** List<String> ************************");
		if (list != null) {
			if (!list.isEmpty()) {
				// Element 0 decides the format, for example "0 = File.getAbsolutePath() :
				// /sdcard/a.txt" for a File list.
				if (list.get(0) instanceof File) {
					for (int i = 0; i < list.size(); ++i) {
						ALog.p(TAG, i + " = File.getAbsolutePath() : " + ((File)list.get(i)).getAbsolutePath());
					}
				}
				else {
					for (int i = 0; i < list.size(); ++i) {
						ALog.p(TAG, i + " = " + String.valueOf(list.get(i)));
					}
				}
			}
			else {
				ALog.p(TAG, "list.isEmpty()");
			}
		}
		else {
			ALog.p(TAG, "list = null");
		}
		ALog.p(TAG, "***************************************************************");
	}
	
	public static void p(String TAG, WebView webView) {
		ALog.p(TAG, "****************** webHistory ************************");
		if (webView != null) {
			WebBackForwardList webHistory = webView.copyBackForwardList();
			if (webHistory != null) {
				for (int i = 0; i < webHistory.getSize(); ++i) {
					// This calls Log.d directly, so the empty-tag check in p(String, String)
					// applies only to the banner lines here.
					Log.d(TAG, i + " = " + webHistory.getItemAtIndex(i).getUrl());
				}
			}
			else {	
				ALog.p(TAG, "WebBackForwardList : null");
			}				
		}
		else {
			ALog.p(TAG, "WebView = null");
		}
		ALog.p(TAG, "***************************************************");
	}
	
	public static void p(String TAG, Uri uri){
		ALog.p(TAG, "******************** Uri **************************");
		
		if (uri != null) {
			// Each Uri part is printed on its own line, and a part the Uri lacks prints as "null".
			ALog.p(TAG, "getPath = " + uri.getPath());
			ALog.p(TAG, "getScheme = " + uri.getScheme());
			ALog.p(TAG, "getHost = " + uri.getHost());
			ALog.p(TAG, "getLastPathSegment = " + uri.getLastPathSegment());
			ALog.p(TAG, "getQuery = " + uri.getQuery());
		}
		else {
			ALog.p(TAG, "Uri = null");
		}
		
		ALog.p(TAG, "***************************************************");
	}
	
	public static void p(String TAG, Bundle bundle){
		ALog.p(TAG, "******************** Bundle **************************");
		
		if (bundle != null) {
			String value;
			Iterator<String> iterator = bundle.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// A null value is logged as "null".
				value = String.valueOf(bundle.get(key));
				ALog.p(TAG, key + " = " + value);
			}
		}
		else {
			ALog.p(TAG, "Bundle = null");
		}
		
		ALog.p(TAG, "***************************************************");
	}
	
	public static void p(String TAG, Intent intent){
		ALog.p(TAG, "******************** Intent **************************");
		
		if (intent != null) {
			// getExtras returns null when the Intent carries no extras, which takes the "bundle =
			// null" branch.
			Bundle bundle = intent.getExtras();
			
			if (bundle != null) {
				String value;
				Iterator<String> iterator = bundle.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					value = String.valueOf(bundle.get(key));
					ALog.p(TAG, key + " = " + value);
				}				
			}
			else {
				ALog.p(TAG, "bundle = null");
			}
		}
		else {
			ALog.p(TAG, "intent = null");
		}
		
		ALog.p(TAG, "***************************************************");
	}
	
	public static void pMemory(String TAG) {
		ALog.p(TAG, "******************** Bundle **************************");
		
		// Dividing by 1048576 (2^20) truncates to whole mebibytes, for example 3,000,000 bytes
		// prints as 2MB.
		ALog.p(TAG, "TOTAL MEMORY : " + Runtime.getRuntime().totalMemory() / 1048576L + "MB");
		ALog.p(TAG, "MAX MEMORY : " + Runtime.getRuntime().maxMemory() / 1048576L + "MB");
		ALog.p(TAG, "FREE MEMORY : " + Runtime.getRuntime().freeMemory() / 1048576L + "MB");
		// Allocation is total minus free, which is the part of the current heap actually in use.
		ALog.p(TAG, "ALLOCATION MEMORY : " + (Runtime.getRuntime().totalMemory() - 
				Runtime.getRuntime().freeMemory()) / 1048576L + "MB");

		ALog.p(TAG, "***************************************************");
	}
}
