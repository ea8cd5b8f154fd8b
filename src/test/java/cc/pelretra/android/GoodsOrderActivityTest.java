/*
 * Tests for the order screen, which receives a ShippingInfo built here from JSON rather than
 * fetched. The tests check the region spinners that fill one another, the check for a complete
 * address, placing an order while logged in, the server's refusal when not logged in, and postage
 * that depends on the pay method and its free-postage threshold. choose selects a spinner item by
 * name and runs the main looper, so the selection has taken effect before the next step.
 */
package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.pelretra.android.activity.GoodsOrderActivity;
import cc.pelretra.android.config.BroadcastNames;
import cc.pelretra.android.models.CartList;
import cc.pelretra.android.models.LoginModel;
import cc.pelretra.android.models.ShippingInfo;
import cc.pelretra.android.service.JSONServiceImpl;

import java.util.Arrays;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GoodsOrderActivityTest extends ShopTestCase {

	private GoodsOrderActivity open(ShippingInfo shipping) {
		Intent intent = new Intent(app, GoodsOrderActivity.class).putExtra(GoodsOrderActivity.SHIPPING_INFO, shipping);
		return Robolectric.buildActivity(GoodsOrderActivity.class, intent).setup().get();
	}

	private static ShippingInfo shipping(float goodsAmount) throws Exception {
		// Online postage is 10 and cash-on-delivery postage is 15; these become free from 199 and
		// 299 respectively. Only the goods amount varies between tests.
		return new ShippingInfo(new JSONObject().put("goods_amount", goodsAmount).put("postage", 10).put("cod_price", 15)
				.put("online_and_free_postage", 199).put("cod_and_free_postage", 299));
	}

	private static String text(GoodsOrderActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void choose(GoodsOrderActivity activity, int spinnerId, String name) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(name)) {
				spinner.setSelection(i);
				// Runs the callbacks queued on the main looper, which is where the selection is
				// handled and the next spinner gets loaded.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A name that is not in the spinner fails the test, with the name as the message.
		throw new AssertionError(name);
	}

	@Test
	public void orderIsPlacedWithRegionsAndPayThenTheCartEmpties() throws Exception {
		// The order is placed while logged in; serverRefusalIsShown covers the same submit without
		// a login.
		LoginModel login = (LoginModel) call(callback -> new JSONServiceImpl().login(app,
				Arrays.asList(new NameValuePair("username", "tester"), new NameValuePair("password", "secret")), callback));
		assertEquals(0, login.getError());
		CartFragmentTest.addToCart(app, 5, 1);
		GoodsOrderActivity activity = open(shipping(224));

		Spinner province = (Spinner) activity.findViewById(R.id.province_spinner);
		// Provinces come in a fixed order of three. Choosing one fills the city spinner, and
		// choosing a city fills the district spinner, so each wait has to finish before the next
		// choice.
		assertEquals(3, province.getCount());
		assertEquals("北京", province.getItemAtPosition(0).toString());
		choose(activity, R.id.province_spinner, "广东");
		Spinner city = (Spinner) activity.findViewById(R.id.city_spinner);
		waitFor(() -> city.getCount() == 2 && city.getItemAtPosition(1).toString().equals("深圳"));
		choose(activity, R.id.city_spinner, "深圳");
		Spinner district = (Spinner) activity.findViewById(R.id.distinct_spinner);
		waitFor(() -> district.getCount() == 2 && district.getItemAtPosition(0).toString().equals("南山区"));

		((EditText) activity.findViewById(R.id.consignee_et)).setText("张三");
		((EditText) activity.findViewById(R.id.phone_et)).setText("13800000000");
		// The address is still empty, so submitting must only show the incomplete-information
		// toast and keep the screen open.
		activity.findViewById(R.id.submit_btn).performClick();
		assertEquals("请填写完整的收货信息!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.address_et)).setText("科技路1号");
		activity.findViewById(R.id.cod_btn).performClick();
		activity.findViewById(R.id.submit_btn).performClick();
		waitFor(activity::isFinishing);
		// Only the start of the order number is checked.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("订单提交成功,订单号:20"));
		// The order must send the cart-change broadcast, and afterwards the session's cart must
		// hold no goods.
		assertEquals(BroadcastNames.CART_CHANGE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		CartList cart = (CartList) call(callback -> new JSONServiceImpl().cartList(app, null, callback));
		assertEquals(0, cart.getReal_goods_count());
	}

	@Test
	public void postageIsFreeFromEachPayMethodsThreshold() throws Exception {
		float[][] cases = { // goods amount, online postage, cash-on-delivery postage
				{ 198, 10, 15 }, { 199, 0, 15 }, { 298, 0, 15 }, { 299, 0, 0 } };
		// Worked case: 198 gives online postage 10 for a total of 208.0. At 199 online postage is
		// free while cash on delivery still costs 15 (total 214.0); 299 frees both. Float
		// concatenation makes "￥" + 10f + "元" read "￥10.0元".
		for (float[] c : cases) {
			GoodsOrderActivity activity = open(shipping(c[0]));
			assertEquals("￥" + c[1] + "元", text(activity, R.id.postage_price_tv));
			assertEquals("￥" + (c[0] + c[1]) + "元", text(activity, R.id.total_price_tv));
			activity.findViewById(R.id.cod_btn).performClick();
			assertEquals("￥" + c[2] + "元", text(activity, R.id.postage_price_tv));
			assertEquals("￥" + (c[0] + c[2]) + "元", text(activity, R.id.total_price_tv));
			// Switching back to online pay must restore the online postage.
			activity.findViewById(R.id.alipay_btn).performClick();
			assertEquals("￥" + c[1] + "元", text(activity, R.id.postage_price_tv));
		}
	}

	@Test
	public void serverRefusalIsShown() throws Exception {
		CartFragmentTest.addToCart(app, 5, 1);
		GoodsOrderActivity activity = open(shipping(224));
		((EditText) activity.findViewById(R.id.consignee_et)).setText("张三");
		((EditText) activity.findViewById(R.id.phone_et)).setText("13800000000");
		((EditText) activity.findViewById(R.id.address_et)).setText("科技路1号");
		// Submitting is only meaningful once the regions have loaded, so the test waits for a
		// selected district. There is no login in this test, so the server's refusal must show as
		// a toast and the screen must stay open.
		waitFor(() -> ((Spinner) activity.findViewById(R.id.distinct_spinner)).getSelectedItem() != null);
		activity.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}
}
