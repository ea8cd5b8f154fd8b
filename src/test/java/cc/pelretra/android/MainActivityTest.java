/*
 * Tests for the main activity. launch starts whichever launcher activity the manifest names, with
 * extras added, and other test classes use it. The tests check which tab shows at start with and
 * without GOTO_INDEX 2, that a recreated activity holds a single page, that tabs show their own
 * fragment and hide the others, and that the back key asks before exiting and that confirming
 * closes every open activity.
 */
package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cc.pelretra.android.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends ShopTestCase {

	/** Starts the launcher activity that the manifest names. */
	static MainActivity launch(Intent extras) throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// The manifest's launch intent gives the class name. asSubclass throws if that class is
		// not MainActivity or a subclass of it.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras);
		Class<? extends MainActivity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(MainActivity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void startShowsHomeTabOrCartWithGotoIndex2() throws Exception {
		MainActivity home = launch(new Intent());
		assertNotNull(home.findViewById(R.id.ad_content));
		// On the home tab the cart's views have not been created yet, so its order button is not
		// found at all.
		assertNull(home.findViewById(R.id.cart_order_btn));

		MainActivity cart = launch(new Intent().putExtra(MainActivity.GOTO_INDEX, 2));
		assertNull(cart.findViewById(R.id.ad_content));
		assertTrue(cart.findViewById(R.id.cart_tip_tv).isShown());
	}

	@Test
	public void recreatedActivityShowsOnePageAgain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The person tab is shown before the activity is recreated. Afterwards the content must
		// hold one child and the home page must show.
		controller.get().findViewById(R.id.person_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(controller.get().findViewById(R.id.ad_content).isShown());
	}

	@Test
	public void tabsShowTheirFragmentAndHideTheOthers() throws Exception {
		MainActivity main = launch(new Intent());
		main.findViewById(R.id.search_tab).performClick();
		waitFor(() -> main.findViewById(R.id.keywords_et) != null && main.findViewById(R.id.keywords_et).isShown());
		assertFalse(main.findViewById(R.id.ad_content).isShown());

		main.findViewById(R.id.ask_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the ask tab, a view with the keywords id is still shown; this check does not tell
		// which fragment owns it.
		assertTrue(main.findViewById(R.id.keywords_et).isShown());

		main.findViewById(R.id.person_tab).performClick();
		waitFor(() -> main.findViewById(R.id.logout_btn) != null && main.findViewById(R.id.logout_btn).isShown());
		assertFalse(main.findViewById(R.id.keywords_et).isShown());

		main.findViewById(R.id.cart_tab).performClick();
		waitFor(() -> main.findViewById(R.id.cart_order_btn) != null);
		// The views of tabs that have been visited stay findable after switching away, but they
		// must no longer be shown.
		main.findViewById(R.id.index_tab).performClick();
		waitFor(() -> main.findViewById(R.id.ad_content).isShown());
		assertFalse(main.findViewById(R.id.logout_btn).isShown());
		assertFalse(main.findViewById(R.id.cart_tip_tv).isShown());
	}

	@Test
	public void backAsksAndExitClosesEveryActivity() throws Exception {
		MainActivity main = launch(new Intent());
		WebActivity other = Robolectric.buildActivity(WebActivity.class).setup().get();
		// onKeyDown must return true for back, which consumes the key, and only show a
		// confirmation dialog; the activity keeps running until the user confirms.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出APP", shadowOf(dialog).getMessage().toString());
		assertFalse(main.isFinishing());

		// Confirming must finish not only this activity but also the separately built WebActivity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
		assertTrue(other.isFinishing());
	}
}
