/*
 * Tests for the goods details screen. open starts it for a goods id and waits until the bottom bar
 * is visible, which marks the end of loading. spec finds a spec choice button by its label
 * anywhere in the nested spec layout. The tests cover the shown fields, how spec choices change
 * the price, the number check before adding to the cart, the follow-up dialog, the description and
 * comment pages, the failure tip for an unknown id, and the call button.
 */
package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.pelretra.android.activity.GoodsCommentActivity;
import cc.pelretra.android.activity.GoodsDescActivity;
import cc.pelretra.android.activity.GoodsDetailsActivity;
import cc.pelretra.android.models.CartList;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailsActivityTest extends ShopTestCase {

	static GoodsDetailsActivity open(int goodsId) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra(GoodsDetailsActivity.GOODS_ID, goodsId);
		// setup returns before the details arrive, so the bottom view turning VISIBLE is the sign
		// that the load is done.
		GoodsDetailsActivity activity = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		waitFor(() -> activity.findViewById(R.id.goods_bottom_view).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static String text(GoodsDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The spec value button with this label. */
	private static Button spec(ViewGroup group, String label) {
		// Depth-first search in child order: a matching Button is returned as soon as it is
		// reached, and null comes back when no button in the tree has this label. When a nested
		// group holds the match, that group is searched twice, once to test and once to return.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals(label)) {
				return (Button) child;
			}
			if (child instanceof ViewGroup && spec((ViewGroup) child, label) != null) {
				return spec((ViewGroup) child, label);
			}
		}
		return null;
	}

	@Test
	public void detailsShowTheGoodsAndSpecChoicesChangeThePrice() {
		GoodsDetailsActivity activity = open(1);
		assertEquals("商品详情(1)", text(activity, R.id.title_tv));
		assertEquals("样品男性01", text(activity, R.id.goods_name_tv));
		assertEquals("￥96.00元", text(activity, R.id.market_price_tv));
		assertEquals("SN0001", text(activity, R.id.goods_sn_tv));
		assertEquals("10", text(activity, R.id.sell_num_tv));
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.gallery_warp_view)).getChildCount());
		LinearLayout props = (LinearLayout) activity.findViewById(R.id.props_warp);
		assertEquals("材质:硅胶", ((TextView) props.getChildAt(0)).getText().toString());
		assertEquals("产地:中国", ((TextView) props.getChildAt(1)).getText().toString());
		// The first value of the single choice starts chosen; its empty price adds nothing.
		assertEquals("￥76.0元", text(activity, R.id.shop_price_tv));

		// Price trace: the base is 76. "紫色" adds 5 (81), and "粉色" replaces it in the same single
		// choice (76). The multi-choice values "电池" and "礼盒" add up to 104, and unchecking "电池"
		// leaves 96, so "礼盒" adds 20 and "电池" adds 8.
		ViewGroup specs = (ViewGroup) activity.findViewById(R.id.spec_props_warp);
		spec(specs, "紫色").performClick();
		assertEquals("￥81.0元", text(activity, R.id.shop_price_tv));
		spec(specs, "粉色").performClick();
		assertEquals("￥76.0元", text(activity, R.id.shop_price_tv));
		spec(specs, "电池").performClick();
		spec(specs, "礼盒").performClick();
		assertEquals("￥104.0元", text(activity, R.id.shop_price_tv));
		spec(specs, "电池").performClick();
		assertEquals("￥96.0元", text(activity, R.id.shop_price_tv));
		// Three values a row: the fourth multi-choice value starts a second row padded with two fillers.
		assertEquals(3, ((ViewGroup) spec(specs, "礼盒").getParent()).getChildCount());
	}

	@Test
	public void addToCartSendsNumberAndSpecsThenOffersTheCart() {
		GoodsDetailsActivity activity = open(1);
		ViewGroup specs = (ViewGroup) activity.findViewById(R.id.spec_props_warp);
		spec(specs, "紫色").performClick();
		spec(specs, "收纳袋").performClick();
		EditText number = (EditText) activity.findViewById(R.id.number_et);
		// Zero, non-numeric text, empty text, and 99999999999 (past the int maximum of 2147483647)
		// must each give the same refusal toast.
		for (String bad : new String[] { "0", "abc", "", "99999999999" }) {
			number.setText(bad);
			activity.findViewById(R.id.cart_btn).performClick();
			assertEquals("你输入的商品数量有问题", ShadowToast.getTextOfLatestToast());
		}
		number.setText("2");
		activity.findViewById(R.id.cart_btn).performClick();
		waitFor(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));

		// The cart is read back through the service. A quantity of 2 at 93.00 each means the bag
		// choice adds 93 - 81 = 12 on top of the purple price, and the attribute text lists both
		// choices in spec order.
		CartList cart = (CartList) call(callback -> new JSONServiceImpl().cartList(app, null, callback));
		assertEquals(2, cart.getReal_goods_count());
		assertEquals("￥93.00元", cart.getGoodsList().get(0).goods_price);
		assertEquals("颜色:紫色 配件:收纳袋", cart.getGoodsList().get(0).goods_attr);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("加入购物车成功", shadowOf(dialog).getMessage().toString());
		// The dialog's negative button must finish the details screen and open the main activity
		// on the cart tab, GOTO_INDEX 2.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(activity::isFinishing);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(2, main.getIntExtra(MainActivity.GOTO_INDEX, 0));
	}

	@Test
	public void descriptionButtonOpensTheGoodsPageUnderItsName() {
		GoodsDetailsActivity activity = open(2);
		activity.findViewById(R.id.goods_desc_btn).performClick();
		// startNext is inherited; it is used here to get the description activity that the button
		// started.
		GoodsDescActivity desc = startNext(activity, GoodsDescActivity.class);
		assertEquals("样品男性02", ((TextView) desc.findViewById(R.id.title_tv)).getText().toString());
		String url = shadowOf((android.webkit.WebView) desc.findViewById(R.id.web_view)).getLastLoadedUrl();
		// Only the end of the URL is checked, because the host part depends on where the app is
		// pointed.
		assertTrue(url, url.endsWith("/goods_desc.php?goods_id=2"));
	}

	@Test
	public void commentsComeAPageAtATime() {
		GoodsDetailsActivity activity = open(1);
		activity.findViewById(R.id.goods_comment_btn).performClick();
		GoodsCommentActivity comments = startNext(activity, GoodsCommentActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) comments.findViewById(R.id.list_view);
		// The adapter holds two entries beyond the 20 comments of the first page, with one of them
		// before the first comment, which is why position 1 is comment 1.
		waitFor(() -> list.getAdapter().getCount() == 20 + 2);
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("买家01", ((TextView) first.findViewById(R.id.username_tv)).getText().toString());
		assertEquals("第1条评价：样品不错。", ((TextView) first.findViewById(R.id.content_tv)).getText().toString());
		Button more = (Button) comments.findViewById(R.id.more_btn);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		// The next page adds three comments, for 23 in all. After the last page, the footer
		// holding the more button is pushed up by a negative top padding.
		waitFor(() -> list.getAdapter().getCount() == 23 + 2);
		assertTrue(((View) more.getParent()).getPaddingTop() < 0);
	}

	@Test
	public void unknownGoodsShowsTheFailureTip() {
		// open is not used here, because for goods 999 the bottom bar is never shown and its wait
		// would not end.
		Intent intent = new Intent(app, GoodsDetailsActivity.class).putExtra(GoodsDetailsActivity.GOODS_ID, 999);
		GoodsDetailsActivity activity = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		waitFor(() -> "加载失败!".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the progress view and the goods content both end up GONE.
		assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.goods_center_view).getVisibility());
	}

	@Test
	public void telButtonCallsTheShop() {
		GoodsDetailsActivity activity = open(1);
		activity.findViewById(R.id.tel_btn).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
