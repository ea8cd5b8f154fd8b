package cc.pelretra.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cc.pelretra.android.config.AppSharedPreferencesInfo;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.service.JSONCallback;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * Starts the stub shop server for each test and points the app's LAST_HOST at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	protected ShopServer shop;
	protected Application app;

	@Before
	public void startShop() throws Exception {
		shop = ShopServer.start(0);
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(AppSharedPreferencesInfo.APP_NAME, Context.MODE_PRIVATE).edit()
				.putString(AppSharedPreferencesInfo.LAST_HOST, shop.getBaseUrl()).commit();
	}

	@After
	public void stopShop() {
		shop.stop();
	}

	/** Runs the main looper until the condition holds; answers come back from the request pool. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Makes one JSONService call and waits for its answer; null when it failed. */
	protected static JSONModel call(Consumer<JSONCallback> request) {
		final JSONModel[] answer = new JSONModel[1];
		final boolean[] done = new boolean[1];
		request.accept(new JSONCallback() {
			@Override
			public void onSuccess(JSONModel result) {
				answer[0] = result;
				done[0] = true;
			}

			@Override
			public void onFail() {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return answer[0];
	}

	/** Starts the activity that an earlier screen asked for, with its intent. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
