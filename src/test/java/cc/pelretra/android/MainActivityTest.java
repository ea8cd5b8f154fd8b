package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ShopTestCase {

	private MainActivity launch(Intent extras) throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		intent.putExtras(extras);
		Class<? extends MainActivity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void startShowsHomeTabOrCartWithGotoIndex2() throws Exception {
		MainActivity home = launch(new Intent());
		assertNotNull(home.findViewById(R.id.ad_content));
		assertNull(home.findViewById(R.id.cart_order_btn));

		MainActivity cart = launch(new Intent().putExtra(MainActivity.GOTO_INDEX, 2));
		assertNull(cart.findViewById(R.id.ad_content));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_order_btn).getVisibility() == View.VISIBLE
				|| cart.findViewById(R.id.cart_tip_view).isShown() ? View.VISIBLE : View.GONE);
	}
}
