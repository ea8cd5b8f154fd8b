/*
 * Drives the person tab of MainActivity, and the screens it opens, against the ShopServer that
 * ShopTestCase starts before each test. It covers login and logout, registration through
 * JSONServiceImpl, the order list and order details, the help pages and the call button. UI tests
 * reach the tab through personTab, then move from screen to screen with startNext, which builds
 * the activity the previous screen asked for. Anything the server answers is awaited with waitFor;
 * checks the app makes before any request are asserted at once. Users, carts and orders live in
 * that test's own server, which is stopped afterwards.
 */
package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.pelretra.android.activity.LoginActivity;
import cc.pelretra.android.activity.OrderDetailsActivity;
import cc.pelretra.android.activity.UserOrderListActivity;
import cc.pelretra.android.activity.WebActivity;
import cc.pelretra.android.config.AppSharedPreferencesInfo;
import cc.pelretra.android.models.LoginModel;
import cc.pelretra.android.models.RegisterModel;
import cc.pelretra.android.models.SubmitOrder;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.session.SessionManager;
import cc.pelretra.android.session.UserSession;
import cc.pelretra.android.ui.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonFragmentTest extends ShopTestCase {

	/**
	 * Opens the person tab and runs the main looper until login_btn can be found, so each test
	 * starts with the fragment's views attached.
	 */
	private MainActivity personTab() throws Exception {
		MainActivity main = MainActivityTest.launch(new Intent());
		main.findViewById(R.id.person_tab).performClick();
		waitFor(() -> main.findViewById(R.id.login_btn) != null);
		return main;
	}

	/**
	 * Fills both fields on an already started LoginActivity and presses its button without
	 * waiting. The caller chooses what to wait for: an empty field is expected to fail at once,
	 * while a real attempt waits for the server.
	 */
	private static void logIn(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.username_et)).setText(username);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/**
	 * Form fields for JSONServiceImpl's register and login calls. ShopServer reads them by exactly
	 * these names and treats a missing one as blank.
	 */
	private static List<NameValuePair> user(String username, String password) {
		return Arrays.asList(new NameValuePair("username", username), new NameValuePair("password", password));
	}

	@Test
	public void loginKeepsTheSessionAndShowsTheUserName() throws Exception {
		MainActivity main = personTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
		main.findViewById(R.id.login_btn).performClick();
		LoginActivity login = startNext(main, LoginActivity.class);

		// An empty password is expected to be refused before any request, so the toast is asserted
		// without waitFor.
		logIn(login, "tester", "");
		assertEquals("用户名和密码不能为空!", ShadowToast.getTextOfLatestToast());
		// A wrong password reaches login.php, which answers error 1 with this message. The app is
		// expected to toast it and keep the login screen open.
		logIn(login, "tester", "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// The test expects tester/secret to match a user in the server's data. A successful login
		// gets a fresh random token, which is why the stored APIKEY is compared with the session's
		// token and not with a fixed string.
		logIn(login, "tester", "secret");
		waitFor(login::isFinishing);
		UserSession session = SessionManager.getInstance(app).getSession();
		assertEquals("tester", session.getUserName());
		// The login must also be persisted: user id 1 and the token are expected in the app's
		// shared preferences, not only in the in-memory session.
		SharedPreferences preferences = app.getSharedPreferences(AppSharedPreferencesInfo.APP_NAME, Context.MODE_PRIVATE);
		assertEquals(1, preferences.getInt(AppSharedPreferencesInfo.USERID, 0));
		assertEquals(session.getToken(), preferences.getString(AppSharedPreferencesInfo.APIKEY, null));
		// The person tab updates after LoginActivity finishes, so the name view is awaited before
		// it is read.
		waitFor(() -> main.findViewById(R.id.username_tv).isShown());
		assertEquals("tester", ((TextView) main.findViewById(R.id.username_tv)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void logoutAsksThenForgetsTheSession() throws Exception {
		MainActivity main = personTab();
		// With no session, the logout button sends the user to LoginActivity instead of asking for
		// confirmation.
		main.findViewById(R.id.logout_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Saving a session directly skips the server login; with a user present, logout is
		// expected to ask first.
		SessionManager.getInstance(app).saveSession(new UserSession(1, "tester", "token"));
		main.findViewById(R.id.logout_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出登录?", shadowOf(dialog).getMessage().toString());
		// Confirming must clear both the session and the USERID and APIKEY preferences. The login
		// button becoming visible again shows that the tab has refreshed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.findViewById(R.id.login_btn).getVisibility() == View.VISIBLE);
		assertNull(SessionManager.getInstance(app).getSession());
		SharedPreferences preferences = app.getSharedPreferences(AppSharedPreferencesInfo.APP_NAME, Context.MODE_PRIVATE);
		assertFalse(preferences.contains(AppSharedPreferencesInfo.USERID));
		assertFalse(preferences.contains(AppSharedPreferencesInfo.APIKEY));
	}

	@Test
	public void registeredUserCanLogInAndANameIsTakenOnce() {
		// No screen is involved here. call blocks on waitFor until the callback fires, then
		// returns the parsed model.
		JSONServiceImpl service = new JSONServiceImpl();
		RegisterModel registered = (RegisterModel) call(callback -> service.register(app, user("newcomer", "pw1"), callback));
		assertEquals(0, registered.getError());
		LoginModel login = (LoginModel) call(callback -> service.login(app, user("newcomer", "pw1"), callback));
		assertEquals(0, login.getError());
		assertEquals("newcomer", login.getUsername());

		// ShopServer's register appends the new user to the users array it loaded, so a second
		// registration of the same name in this test is refused. The next test's server reloads
		// shop-data.json, so the name is free again there.
		RegisterModel taken = (RegisterModel) call(callback -> service.register(app, user("newcomer", "pw2"), callback));
		assertEquals(1, taken.getError());
		assertEquals("用户名已被注册", taken.getMessage());
		// An empty username hits the server's blank-field check. That check also answers error 1
		// but with another message, so only the error code is asserted.
		RegisterModel empty = (RegisterModel) call(callback -> service.register(app, user("", "pw2"), callback));
		assertEquals(1, empty.getError());
	}

	@Test
	public void myOrdersListTheUsersOrdersAndARowShowsItsDetails() throws Exception {
		MainActivity main = personTab();
		// Without a session, the orders button leads to LoginActivity. getNextStartedActivity
		// removes that intent from the queue, so the later startNext sees only the one from the
		// login button.
		main.findViewById(R.id.order_list_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.login_btn).performClick();
		logIn(startNext(main, LoginActivity.class), "tester", "secret");
		// The test waits for the stored session rather than for the activity to finish, since only
		// the session matters to what follows.
		waitFor(() -> SessionManager.getInstance(app).getSession() != null);
		// submit_order.php refuses a session without a user and an empty cart, so the login and
		// the cart addition must come first. The details below expect a quantity of 2.
		CartFragmentTest.addToCart(app, 4, 2);
		// All seven fields the server requires are filled; any empty one gives error 1. With pay
		// other than cod, the online postage rates apply to the cart total.
		SubmitOrder order = (SubmitOrder) call(callback -> new JSONServiceImpl().submitOrder(app, Arrays.asList(
				new NameValuePair("consignee", "李四"), new NameValuePair("mobile", "13900000000"),
				new NameValuePair("province", "2"), new NameValuePair("city", "52"), new NameValuePair("district", "500"),
				new NameValuePair("address", "长安街1号"), new NameValuePair("pay", "alipay")), callback));
		assertEquals(0, order.getError());

		main.findViewById(R.id.order_list_btn).performClick();
		UserOrderListActivity orders = startNext(main, UserOrderListActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.list_view);
		// The adapter counts the pull-to-refresh header as position 0. One order therefore gives a
		// count of 2, and the order row is position 1.
		waitFor(() -> list.getAdapter().getCount() == 1 + 1);
		View row = list.getAdapter().getView(1, null, list);
		// The server builds order_sn from the date in yyyyMMdd form followed by the order id
		// padded to five digits. Only the ending of the row's text is compared.
		assertTrue(((TextView) row.findViewById(R.id.order_sn_tv)).getText().toString().endsWith(order.getOrder_sn()));
		// submitOrder stores every new order with this unconfirmed status.
		assertEquals("未确认", ((TextView) row.findViewById(R.id.order_status_tv)).getText().toString());

		// Tapping the row's wrapper opens OrderDetailsActivity. main_view becomes visible only
		// once the details have loaded, hence the wait.
		row.findViewById(R.id.order_warp_view).performClick();
		OrderDetailsActivity details = startNext(orders, OrderDetailsActivity.class);
		waitFor(() -> details.findViewById(R.id.main_view).getVisibility() == View.VISIBLE);
		assertEquals("订单号:" + order.getOrder_sn(), ((TextView) details.findViewById(R.id.order_sn_tv)).getText().toString());
		assertEquals("姓名:李四", ((TextView) details.findViewById(R.id.consignee_tv)).getText().toString());
		// The server computes this as the cart amount plus postage, where postage is 0 once the
		// amount reaches the free-postage threshold. Its money helper then formats the sum with
		// two decimals.
		assertEquals("订单总价:￥374.00元", ((TextView) details.findViewById(R.id.formated_total_fee_tv)).getText().toString());
		LinearLayout items = (LinearLayout) details.findViewById(R.id.goods_items_warp);
		// Each goods item puts several text views into goods_items_warp. The name is expected at
		// child 0 and the quantity at child 2.
		assertEquals("商品名:样品男性04", ((TextView) items.getChildAt(0)).getText().toString());
		assertEquals("商品数量:X2", ((TextView) items.getChildAt(2)).getText().toString());
	}

	@Test
	public void badTokenOrKeyShowsTheFailureTips() {
		Intent list = new Intent(app, UserOrderListActivity.class).putExtra(UserOrderListActivity.URL,
				"http://203.0.113.10/api/user_order_list.php?token=bad");
		// Both screens are built straight from an intent whose URL carries credentials no login
		// handed out. The list is expected to show its no-orders toast rather than fail.
		org.robolectric.Robolectric.buildActivity(UserOrderListActivity.class, list).setup();
		waitFor(() -> "当前我还没有订单".equals(ShadowToast.getTextOfLatestToast()));
		Intent details = new Intent(app, OrderDetailsActivity.class).putExtra(OrderDetailsActivity.URL,
				"http://203.0.113.10/api/order_info.php?userId=1&apiKey=bad&orderId=1");
		OrderDetailsActivity activity = org.robolectric.Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get();
		// For the details screen, a failed load must give the failure toast and leave main_view
		// hidden.
		waitFor(() -> "订单加载失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, activity.findViewById(R.id.main_view).getVisibility());
	}

	@Test
	public void helpPagesOpenUnderTheirTitles() throws Exception {
		MainActivity main = personTab();
		// buttons and pages pair up by index: each click should open WebActivity titled
		// pages[i][0], loading a URL that ends in pages[i][1]. startNext takes one started intent
		// per click, so the pairs must stay in click order.
		int[] buttons = { R.id.payment_btn, R.id.privacy_btn };
		String[][] pages = { { "货到付款", "/help/cod.html" }, { "隐私保护", "/help/privacy.html" } };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			WebActivity web = startNext(main, WebActivity.class);
			assertEquals(pages[i][0], ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
			String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
			// The URL doubles as the assertion message, so a failure shows what was actually
			// loaded.
			assertTrue(url, url.endsWith(pages[i][1]));
		}
	}

	@Test
	public void customerButtonCallsTheShop() throws Exception {
		MainActivity main = personTab();
		// ACTION_CALL rather than ACTION_DIAL is expected, so the number is called with no dialer
		// step in between.
		main.findViewById(R.id.customer_btn).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}
}
