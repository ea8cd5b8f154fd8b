/*
 * Tests for the goods list screen. open starts it with a keyword and a search flag. rows and
 * column read the list without the pull-to-refresh header and footer, and price turns a shown
 * price into a float. The tests cover paging with the load-more button, retrying a failed page,
 * the three sort buttons, switching category through the grid, and search mode. pointAt rewrites
 * the stored host, so later requests go to a different address.
 */
package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cc.pelretra.android.activity.GoodsDetailsActivity;
import cc.pelretra.android.activity.GoodsListActivity;
import cc.pelretra.android.config.AppSharedPreferencesInfo;
import cc.pelretra.android.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsListActivityTest extends ShopTestCase {

	private GoodsListActivity open(String keywords, boolean search) {
		Intent intent = new Intent(app, GoodsListActivity.class).putExtra(GoodsListActivity.KEYWORDS, keywords)
				.putExtra(GoodsListActivity.IS_SEARCH, search);
		return Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
	}

	private static PullToRefreshListView list(GoodsListActivity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.list_view);
	}

	/** The goods rows, without the list's header and footer. */
	private static int rows(GoodsListActivity activity) {
		PullToRefreshListView list = list(activity);
		// The adapter count includes header and footer views. For example, 10 goods with one
		// header and one footer give 12 entries and 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static List<String> column(GoodsListActivity activity, int id) {
		PullToRefreshListView list = list(activity);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Starts after the headers, so index 0 of the result is the first goods row.
		for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + rows(activity); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static float price(String text) {
		// Removes the currency sign and unit, for example turning "￥76.0元" into 76.0. Any other
		// text left over makes parseFloat throw.
		return Float.parseFloat(text.replace("￥", "").replace("元", ""));
	}

	@Test
	public void firstPageThenLoadMoreUntilTheLastAndRowOpensDetails() {
		GoodsListActivity activity = open("男性用品", false);
		// The first page holds 10 of the category's 12 goods. A top padding of 0 on the button's
		// footer means it is shown.
		waitFor(() -> rows(activity) == 10);
		assertEquals("男性用品", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
		Button more = (Button) activity.findViewById(R.id.more_btn);
		assertEquals("加载更多", more.getText().toString());
		assertEquals(0, ((View) more.getParent()).getPaddingTop());

		// The second page brings the last 2 goods. With nothing left to load, the footer is hidden
		// by a negative top padding.
		more.performClick();
		waitFor(() -> rows(activity) == 12);
		assertTrue(((View) more.getParent()).getPaddingTop() < 0);

		// Position 1 is the first goods row, the one just after the header.
		list(activity).performItemClick(null, 1, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getIntExtra("GOODS_ID", 0) > 0);
	}

	@Test
	public void failedLoadMoreCanBeRetriedForTheSamePage() {
		GoodsListActivity activity = open("男性用品", false);
		waitFor(() -> rows(activity) == 10);
		Button more = (Button) activity.findViewById(R.id.more_btn);
		// Points the app at port 1 of the local machine, so the load-more request is expected to
		// fail. The button must then be enabled again with its usual label.
		pointAt("http://127.0.0.1:1");
		more.performClick();
		waitFor(() -> more.isEnabled());
		assertEquals("加载更多", more.getText().toString());
		// After the host is restored, the retry must fetch page 2 and not skip it, so the list
		// reaches exactly 12 rows.
		pointAt(shop.getBaseUrl());
		more.performClick();
		waitFor(() -> rows(activity) == 12);
	}

	private void pointAt(String host) {
		// commit stores the value before it returns, so the next click already reads the new host.
		app.getSharedPreferences(AppSharedPreferencesInfo.APP_NAME, Context.MODE_PRIVATE).edit()
				.putString(AppSharedPreferencesInfo.LAST_HOST, host).commit();
	}

	@Test
	public void priceSortFlipsBetweenAscendingAndDescending() {
		GoodsListActivity activity = open("男性用品", false);
		waitFor(() -> rows(activity) == 10);
		// The row count is 10 both before and after the reload, so the wait also needs the first
		// price to fall below 60, which shows that the ascending list has arrived.
		activity.findViewById(R.id.sort_price_btn).performClick();
		waitFor(() -> rows(activity) == 10 && price(column(activity, R.id.shop_price_tv).get(0)) < 60);
		List<String> ascending = column(activity, R.id.shop_price_tv);
		for (int i = 1; i < ascending.size(); i++) {
			assertTrue(ascending.toString(), price(ascending.get(i - 1)) <= price(ascending.get(i)));
		}
		// A second click flips the order to descending, and the first price rising above 200 marks
		// the new list.
		activity.findViewById(R.id.sort_price_btn).performClick();
		waitFor(() -> rows(activity) == 10 && price(column(activity, R.id.shop_price_tv).get(0)) > 200);
		assertDescending(column(activity, R.id.shop_price_tv));
		// 加载更多 goes on in the order shown: page 2 of the descending order, the two lowest prices.
		activity.findViewById(R.id.more_btn).performClick();
		waitFor(() -> rows(activity) == 12);
		assertDescending(column(activity, R.id.shop_price_tv));
	}

	/**
	 * Equal neighbouring prices are allowed; only a rise from one row to the next fails.
	 */
	private static void assertDescending(List<String> prices) {
		for (int i = 1; i < prices.size(); i++) {
			assertTrue(prices.toString(), price(prices.get(i - 1)) >= price(prices.get(i)));
		}
	}

	@Test
	public void otherSortKeysReloadInDescendingOrder() {
		GoodsListActivity activity = open("男性用品", false);
		waitFor(() -> rows(activity) == 10);
		List<String> byDefault = column(activity, R.id.goods_name_tv);
		activity.findViewById(R.id.sort_hot_btn).performClick();
		// goods_id descending: the newest ids, 12 down to 3, of the twelve in this category; the
		// default order also starts with 12, but goes on with 7.
		waitFor(() -> column(activity, R.id.goods_name_tv).get(1).equals("样品男性11"));
		assertEquals("样品男性12", column(activity, R.id.goods_name_tv).get(0));
		assertEquals("样品男性03", column(activity, R.id.goods_name_tv).get(9));
		// The default button must bring back exactly the first list, compared as a whole in order.
		activity.findViewById(R.id.sort_default_btn).performClick();
		waitFor(() -> column(activity, R.id.goods_name_tv).equals(byDefault));
	}

	@Test
	public void categoryGridSwitchesTheCategory() {
		GoodsListActivity activity = open("男性用品", false);
		waitFor(() -> rows(activity) == 10);
		View catBtn = activity.findViewById(R.id.cat_btn);
		// The grid stays hidden until the category button is tapped. Position 1 is the second
		// category, and choosing it must hide the grid, change the title and reload.
		GridView grid = (GridView) activity.findViewById(R.id.cat_grid);
		assertEquals(View.VISIBLE, catBtn.getVisibility());
		catBtn.performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		grid.performItemClick(null, 1, 0);
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals("女性用品", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
		// The new category holds 2 goods, which fit on one page, so the load-more footer is hidden
		// at once.
		waitFor(() -> rows(activity) == 2);
		assertTrue(((View) activity.findViewById(R.id.more_btn).getParent()).getPaddingTop() < 0);
	}

	@Test
	public void searchListsNamesWithTheKeywordWithoutSortBarOrCategories() {
		// With search set, the screen lists names that contain the keyword and hides both the sort
		// bar and the category button.
		GoodsListActivity activity = open("女性", true);
		waitFor(() -> rows(activity) == 2);
		assertEquals(View.GONE, activity.findViewById(R.id.sort_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.cat_btn).getVisibility());
		for (String name : column(activity, R.id.goods_name_tv)) {
			assertTrue(name, name.contains("女性"));
		}
	}
}
