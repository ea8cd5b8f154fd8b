/*
 * Drives PullToRefreshListView with synthetic touch events. It follows the header through its
 * states (hidden, pull, release, refreshing and back) by reading its state text and top padding.
 * The header is the adapter's position 0, so setAdapter is expected to wrap the two-item adapter
 * with it. refreshes counts calls to the listener.
 */
package cc.pelretra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cc.pelretra.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private PullToRefreshListView list;
	private View header;
	private int refreshes;

	@Before
	public void createList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setOnRefreshListener(() -> refreshes++);
		header = list.getAdapter().getView(0, null, list);
	}

	private void touch(int action, float y) {
		// Times and x are all 0; only the action and y matter here. Recycling returns the event to
		// MotionEvent's pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 0, y, 0);
		list.onTouchEvent(event);
		event.recycle();
	}

	private String state() {
		return ((TextView) header.findViewById(R.id.state_tv)).getText().toString();
	}

	@Test
	public void pullPastTheHeaderHeightRefreshesUntilComplete() {
		int height = header.getMeasuredHeight();
		assertTrue(height > 0);
		// A top padding of minus the header's height keeps it just out of view.
		assertEquals(-height, header.getPaddingTop());
		touch(MotionEvent.ACTION_DOWN, 0);
		assertEquals("下拉可以刷新...", state());
		// A third of the finger's way shows: past the height, release refreshes.
		touch(MotionEvent.ACTION_MOVE, 3 * height + 30);
		assertEquals("松开可以刷新...", state());
		// Worked for a 60 px header: 3*60+30 = 210, and 210*0.333 = 69.93, cut to 69, minus 60
		// gives padding 9, past the height. 3*60-30 = 150 gives 49, which is under 60, so the
		// state falls back to pull.
		assertEquals((int) ((3 * height + 30) * 0.333f) - height, header.getPaddingTop());
		touch(MotionEvent.ACTION_MOVE, 3 * height - 30);
		assertEquals("下拉可以刷新...", state());
		touch(MotionEvent.ACTION_MOVE, 3 * height + 30);
		touch(MotionEvent.ACTION_UP, 3 * height + 30);
		assertEquals("正在刷新...", state());
		assertEquals(1, refreshes);
		assertEquals(0, header.getPaddingTop());

		// A second pull while refreshing neither changes the state nor calls the listener again;
		// only onRefreshComplete ends the refresh.
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_UP, 0);
		assertEquals("正在刷新...", state());
		list.onRefreshComplete();
		assertEquals("下拉可以刷新...", state());
		assertEquals(-height, header.getPaddingTop());
		assertEquals(1, refreshes);
	}

	@Test
	public void shortPullCollapsesWithoutRefreshAndRequestRefreshCallsAtOnce() {
		int height = header.getMeasuredHeight();
		touch(MotionEvent.ACTION_DOWN, 0);
		// A pull of one header height shows only a third of it, so release collapses the header
		// without refreshing.
		touch(MotionEvent.ACTION_MOVE, height);
		touch(MotionEvent.ACTION_UP, height);
		assertEquals(0, refreshes);
		assertEquals(-height, header.getPaddingTop());

		// requestRefresh skips the gesture: it calls the listener at once, shows the spinner and
		// hides the arrow.
		list.requestRefresh();
		assertEquals(1, refreshes);
		assertEquals("正在刷新...", state());
		assertEquals(View.VISIBLE, header.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.pull_to_refresh_image).getVisibility());
	}
}
