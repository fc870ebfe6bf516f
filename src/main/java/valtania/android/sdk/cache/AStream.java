/*
 * Both methods drain the input through copy, which closes the input stream in its finally block
 * even when reading or writing fails; read gathers the bytes in memory and decodes them with
 * AString.CONN_ENCODING, while toWrite streams them into the file and closes the file stream as
 * well.
 */
package valtania.android.sdk.cache;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a stream to text, or writes it to a file. The stream is closed either way.
 */
public class AStream {

	/**
	 * The whole stream as UTF-8 text, or "" when reading fails.
	 */
	public static String read(String tag, InputStream is) {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			copy(is, bao);
			return bao.toString(AString.CONN_ENCODING);
		} catch (IOException e) {
			Log.d(tag, "read : " + e.getMessage());
			return "";
		}
	}

	/**
	 * Saves the stream into file and returns it, or null when writing fails.
	 */
	public static File toWrite(InputStream is, File file) {
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				copy(is, os);
			} finally {
				os.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// A copy that failed partway can leave a partial file, so the file is deleted before
			// null is returned.
			file.delete();
			return null;
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} finally {
			is.close();
		}
	}
}
