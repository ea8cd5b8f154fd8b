/*
 * Stores Serializable objects with Java serialization in files named by the key in the app's cache
 * directory, so each key holds one object that the next save overwrites. getObject returns null
 * when the file is missing or cannot be read back, and deleteObject removes the file. Failures are
 * printed, not thrown.
 */
package cc.pelretra.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheHelper {
	public static final String KEY_COOKIE = "KEY_COOKIE";
	public static final String KEY_USERINFO = "KEY_USERINFO";

	public static void saveObject(Context context, String key, Serializable serializable) {
		// The key is used verbatim as the file name, so a key containing a separator addresses a
		// subdirectory.
		String path = context.getCacheDir().getAbsolutePath() + File.separator + key;
		File file = new File(path);
		try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file))) {
			objectOutputStream.writeObject(serializable);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Serializable getObject(Context context, String key) {
		String path = context.getCacheDir().getAbsolutePath() + File.separator + key;
		File file = new File(path);
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file);
					ObjectInputStream objectInputStream = new ObjectInputStream(in)) {
				return (Serializable) objectInputStream.readObject();
			} catch (Exception e) {
				e.printStackTrace();
				file.deleteOnExit();
			}
		}
		return null;
	}

	public static void deleteObject(Context context, String key) {
		String path = context.getCacheDir().getAbsolutePath() + File.separator + key;
		File file = new File(path);
		try {
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
