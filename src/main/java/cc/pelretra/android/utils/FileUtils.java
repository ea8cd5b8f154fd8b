package cc.pelretra.android.utils;

public class FileUtils {
	/**
	 * The part of a URL after its last slash.
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
