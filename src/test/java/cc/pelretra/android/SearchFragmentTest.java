/*
 * Checks the search tab: an empty keyword is refused with a toast and starts nothing. A typed
 * keyword or a tapped hot word starts GoodsListActivity in search mode with that word.
 */
package cc.pelretra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cc.pelretra.android.activity.GoodsListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchFragmentTest extends ShopTestCase {

	@Test
	public void keywordOrHotWordSearchesAndEmptyKeywordIsRefused() throws Exception {
		MainActivity main = MainActivityTest.launch(new Intent());
		main.findViewById(R.id.search_tab).performClick();
		waitFor(() -> main.findViewById(R.id.search_btn) != null);

		main.findViewById(R.id.search_btn).performClick();
		assertEquals("关键词不能为空!", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity gives null when nothing was started, which proves the empty
		// search opened no screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		((EditText) main.findViewById(R.id.keywords_et)).setText("样品");
		main.findViewById(R.id.search_btn).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("样品", search.getStringExtra(GoodsListActivity.KEYWORDS));
		assertTrue(search.getBooleanExtra(GoodsListActivity.IS_SEARCH, false));

		ListView hotWords = (ListView) main.findViewById(R.id.list_view);
		assertEquals(10, hotWords.getAdapter().getCount());
		// Position 1 is the second of the ten hot words. The view passed is null, so the listener
		// is expected to read the word by position.
		hotWords.performItemClick(null, 1, 0);
		Intent hot = shadowOf(main).getNextStartedActivity();
		assertEquals("按摩棒", hot.getStringExtra(GoodsListActivity.KEYWORDS));
		assertTrue(hot.getBooleanExtra(GoodsListActivity.IS_SEARCH, false));
	}
}
