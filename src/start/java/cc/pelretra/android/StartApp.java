package cc.pelretra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.pelretra.android.config.AppSharedPreferencesInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * The app's start under its host, Robolectric: starts the stub shop server, points LAST_HOST at
 * it, launches the manifest's launcher activity, lets the home screen load its ads and writes the
 * screen to target/start-screen.png. Run it with `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer shop = ShopServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(AppSharedPreferencesInfo.APP_NAME, Context.MODE_PRIVATE).edit()
				.putString(AppSharedPreferencesInfo.LAST_HOST, shop.getBaseUrl()).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		ViewPager ads = (ViewPager) activity.findViewById(R.id.ad_content);
		long end = System.currentTimeMillis() + 15000;
		long loaded = 0;
		// Runs the main looper while the ads and then their images arrive.
		while (System.currentTimeMillis() < end && (loaded == 0 || System.currentTimeMillis() < loaded + 2000)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (loaded == 0 && ads.getAdapter().getCount() > 0) {
				loaded = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		// Lets the page turn that the rotation started finish before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println((loaded > 0 ? "Home screen with " + ads.getAdapter().getCount() + " ads: "
				: "Home screen, no ads loaded: ") + file);
		shop.stop();
	}
}
