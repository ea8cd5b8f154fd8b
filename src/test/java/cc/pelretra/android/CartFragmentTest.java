/*
 * Robolectric tests for the cart tab of the main activity. Goods are put into the session's cart
 * through the JSON service, and the tests then check the tab's empty tip, count, total, rows, row
 * taps, deletion, checkout and call button through its views. Each step changes the same session
 * cart, so the order of steps inside a test matters. Checks that depend on a server reply poll
 * with the inherited waitFor instead of asserting at once. Other test classes reuse addToCart to
 * fill the cart.
 */
package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelretra.android.activity.GoodsDetailsActivity;
import cc.pelretra.android.activity.GoodsOrderActivity;
import cc.pelretra.android.config.BroadcastNames;
import cc.pelretra.android.models.AddToCart;
import cc.pelretra.android.models.ShippingInfo;
import cc.pelretra.android.service.JSONServiceImpl;

import java.util.Collections;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CartFragmentTest extends ShopTestCase {

	/** Adds goods to the session's cart as the details screen does. */
	static void addToCart(android.content.Context context, int goodsId, int number) {
		// The goods parameter is a JSON object with no spec values, quick and parent both "0", and
		// id and number sent as strings; for example, goodsId 2 and number 2 give "goods_id":"2"
		// and "number":"2".
		String goods = "{\"spec\":[],\"quick\":\"0\",\"goods_id\":\"" + goodsId + "\",\"number\":\"" + number + "\",\"parent\":\"0\"}";
		AddToCart added = (AddToCart) call(callback -> new JSONServiceImpl().addToCart(context,
				Collections.singletonList(new NameValuePair("goods", goods)), callback));
		// Any error code other than 0 fails the calling test here, before any screen is checked.
		assertEquals(0, added.getError());
	}

	/** The text of a view of the cart's bottom bar or tip, not of a row. */
	private static String text(MainActivity main, int id) {
		// The bottom bar is taken as the parent of the order button, so ids on the bar are looked
		// up there first; ids outside it, such as the empty-cart tip, fall back to a search of the
		// whole activity.
		View bar = (View) main.findViewById(R.id.cart_order_btn).getParent();
		View view = bar.findViewById(id) != null ? bar.findViewById(id) : main.findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Asks the adapter for a fresh view of the row instead of reading a child of the ListView, so
	 * the row can be read even when it has not been laid out.
	 */
	private static View row(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.list_view);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void cartShowsTheSessionCartAndDeletesRows() throws Exception {
		// GOTO_INDEX 2 opens the main activity on the cart tab.
		MainActivity main = MainActivityTest.launch(new Intent().putExtra(MainActivity.GOTO_INDEX, 2));
		waitFor(() -> text(main, R.id.cart_tip_tv).equals("购物车还是空空的，还不去逛逛!"));
		assertTrue(main.findViewById(R.id.cart_tip_view).isShown());

		// Two of goods 2 and one of goods 6 make the count 3 and the total 287.00. After the goods
		// 2 row is deleted, 61.00 remains, so goods 2 costs (287 - 61) / 2 = 113 each.
		addToCart(main, 2, 2);
		addToCart(main, 6, 1);
		// Nothing on screen reloads after direct service calls; this broadcast is what makes the
		// shown cart fetch again.
		main.sendBroadcast(new Intent(BroadcastNames.CART_CHANGE));
		waitFor(() -> main.findViewById(R.id.cart_info_view).isShown());
		assertEquals("购物车共有3件商品", text(main, R.id.cart_desc_tv));
		assertEquals("￥287.00元", text(main, R.id.goods_price_tv));
		assertEquals(2, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
		View first = row(main, 0);
		assertEquals("样品男性02", ((TextView) first.findViewById(R.id.goods_name_tv)).getText().toString());
		assertEquals("×2", ((TextView) first.findViewById(R.id.goods_number_tv)).getText().toString());

		// Tapping a row must open the details screen with that row's goods id as GOODS_ID.
		first.findViewById(R.id.cart_item_view).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(2, details.getIntExtra("GOODS_ID", 0));

		first.findViewById(R.id.del_btn).performClick();
		waitFor(() -> text(main, R.id.cart_desc_tv).equals("购物车共有1件商品"));
		assertEquals("￥61.00元", text(main, R.id.goods_price_tv));

		// Shown again after another tab, the cart reloads.
		addToCart(main, 6, 4);
		main.findViewById(R.id.index_tab).performClick();
		waitFor(() -> !main.findViewById(R.id.cart_info_view).isShown());
		main.findViewById(R.id.cart_tab).performClick();
		waitFor(() -> text(main, R.id.cart_desc_tv).equals("购物车共有5件商品"));
	}

	@Test
	public void checkoutOpensTheOrderWithShippingOrShowsFailure() throws Exception {
		// The goods are added before launch, so the cart shows them on its first load without any
		// broadcast.
		addToCart(app, 3, 1);
		MainActivity main = MainActivityTest.launch(new Intent().putExtra(MainActivity.GOTO_INDEX, 2));
		waitFor(() -> main.findViewById(R.id.cart_info_view).isShown());
		main.findViewById(R.id.cart_order_btn).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent order = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsOrderActivity.class.getName(), order.getComponent().getClassName());
		ShippingInfo shipping = (ShippingInfo) order.getSerializableExtra(GoodsOrderActivity.SHIPPING_INFO);
		// The amount of 150 and the postage of 10 come from the server's shipping reply and are
		// passed to the order screen as a serializable extra.
		assertEquals(150f, shipping.getGoods_amount(), 0.001f);
		assertEquals(10f, shipping.getPostage(), 0.001f);

		// With the shop stopped, the same button must show the failure toast and start nothing.
		// The earlier intent was already taken by getNextStartedActivity, so any new start would
		// show up in peek.
		shop.stop();
		main.findViewById(R.id.cart_order_btn).performClick();
		waitFor(() -> "获取数据失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shadowOf(main).peekNextStartedActivity() != null);
	}

	@Test
	public void callButtonCallsTheShop() throws Exception {
		MainActivity main = MainActivityTest.launch(new Intent().putExtra(MainActivity.GOTO_INDEX, 2));
		// The call button must dial the shop's number directly with ACTION_CALL.
		main.findViewById(R.id.service_btn).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
