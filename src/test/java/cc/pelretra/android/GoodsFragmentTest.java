/*
 * Tests for the home tab of the main activity, which is launched without GOTO_INDEX. The tests
 * check that the server's ads become a rotating pager whose pages open their goods, that the
 * rotation timer thread ends when the activity is destroyed, that the category shortcuts and the
 * all-categories list open the goods list with the right keyword, and that the service button
 * dials the home tab's number. That number ends in 1, unlike the cart's.
 */
package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cc.pelretra.android.activity.AllCatActivity;
import cc.pelretra.android.activity.GoodsDetailsActivity;
import cc.pelretra.android.activity.GoodsListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GoodsFragmentTest extends ShopTestCase {

	@Test
	public void adsBecomeRotatingPagesWithImagesThatOpenTheirGoods() throws Exception {
		MainActivity main = MainActivityTest.launch(new Intent());
		ViewPager pager = (ViewPager) main.findViewById(R.id.ad_content);
		// The pager is filled only after the ad reply arrives, so the test waits until the adapter
		// holds 3 pages.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The rotation moves to the next page at once, then every 5 seconds.
		waitFor(() -> pager.getCurrentItem() == 1 && pager.getChildCount() == 3);
		// Waits until every page's ImageView holds a bitmap 120 pixels wide, the width expected
		// from the served ad images.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView image = (ImageView) pager.getChildAt(i).findViewById(R.id.ad_iv);
				if (((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 120) {
					return false;
				}
			}
			return true;
		});
		// The third ad has an empty goods link, so tapping it opens nothing.
		Set<Integer> opened = new HashSet<Integer>();
		// Pages are clicked in child order. A null intent means the page opened nothing, and the
		// set makes the final check independent of which page shows first.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			if (intent != null) {
				assertEquals(GoodsDetailsActivity.class.getName(), intent.getComponent().getClassName());
				opened.add(intent.getIntExtra("GOODS_ID", 0));
			}
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), opened);
	}

	@Test
	public void adRotationStopsWhenTheActivityIsDestroyed() {
		// Threads are captured before the launch, so only "Timer-" threads started by this
		// activity are counted; java.util.Timer gives its threads this name by default. Exactly
		// one such thread must exist.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.ad_content);
		waitFor(() -> pager.getAdapter().getCount() == 3);
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		assertEquals(1, timers.size());
		// Destroying the activity must cancel the timer, so its thread has to end and not keep
		// rotating pages.
		controller.destroy();
		waitFor(() -> !timers.get(0).isAlive());
	}

	@Test
	public void shortcutsOpenTheirKeywordOrAllCategories() throws Exception {
		MainActivity main = MainActivityTest.launch(new Intent());
		// ids and keywords are paired by index; each shortcut must open the goods list with its
		// own keyword as KEYWORDS.
		int[] ids = { R.id.nan, R.id.nv, R.id.yanshi, R.id.shuangren, R.id.fushi, R.id.runhua, R.id.tt };
		String[] keywords = { "男性用品", "女性用品", "延时助情", "双人情趣", "情趣内衣", "性爱润滑", "避孕安全" };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(GoodsListActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(keywords[i], intent.getStringExtra(GoodsListActivity.KEYWORDS));
		}
		// The category button's intent is taken and discarded here, so startNext afterwards starts
		// the one from the "all" button.
		main.findViewById(R.id.cat_btn).performClick();
		assertEquals(AllCatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.all).performClick();
		AllCatActivity allCat = startNext(main, AllCatActivity.class);

		ListView list = (ListView) allCat.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		// The category list has 7 entries, and position 3 holds the same keyword as the fourth
		// shortcut.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("双人情趣", list.getAdapter().getItem(3));
		list.performItemClick(null, 3, 0);
		GoodsListActivity goodsList = startNext(allCat, GoodsListActivity.class);
		assertEquals("双人情趣", goodsList.getIntent().getStringExtra(GoodsListActivity.KEYWORDS));
	}

	@Test
	public void serviceButtonCallsTheShop() throws Exception {
		MainActivity main = MainActivityTest.launch(new Intent());
		main.findViewById(R.id.service_btn).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000001", call.getDataString());
	}
}
