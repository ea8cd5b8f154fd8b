/*
 * Checks CacheHelper's per-key object cache: save, replace, read and delete, plus a corrupt file
 * and leaked file handles.
 */
package cc.pelretra.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedObjectIsReadBackReplacedAndDeleted() {
		// A key never saved reads as null. A second save replaces the first, and deleting an
		// absent key must not throw.
		assertNull(CacheHelper.getObject(context, "KEY"));
		CacheHelper.saveObject(context, "KEY", "first");
		CacheHelper.saveObject(context, "KEY", "second");
		assertEquals("second", CacheHelper.getObject(context, "KEY"));
		CacheHelper.deleteObject(context, "KEY");
		assertNull(CacheHelper.getObject(context, "KEY"));
		CacheHelper.deleteObject(context, "KEY");
	}

	@Test
	public void unreadableFileReadsAsNothing() throws Exception {
		// Writing cacheDir/BROKEN directly relies on CacheHelper keeping each key in a file of
		// that name there. Bytes that are not a saved object must read as null.
		FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "BROKEN"));
		out.write("not an object".getBytes("UTF-8"));
		out.close();
		assertNull(CacheHelper.getObject(context, "BROKEN"));
	}

	@Test
	public void readsLeaveNoFileOpen() {
		CacheHelper.saveObject(context, "KEY", "value");
		// Counts this process's open descriptors through /proc/self/fd, which exists only on
		// Linux. A stream left open per read would add about 50; the margin of 10 allows for
		// unrelated ones.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			CacheHelper.getObject(context, "KEY");
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}
}
