/*
 * Lists the signed-in user's orders in a pull-to-refresh list. Each refresh fetches the URL passed
 * in the Intent and refills orderList, which the inner adapter reads. Tapping an order's row
 * builds an order-info URL from the stored user id, the API key and that order's id, then opens
 * OrderDetailsActivity with it. ListViewItem holds a row's views so recycled rows skip the
 * findViewById lookups.
 */
package cc.pelretra.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.config.AppSharedPreferencesInfo;
import cc.pelretra.android.config.Urls;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.models.UserOrderList;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.ui.PullToRefreshListView;
import cc.pelretra.android.utils.UIHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserOrderListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra key carrying the URL that loadDatas requests for the order list.
	 */
	public static final String URL = "URL";

	private PullToRefreshListView pullToRefreshListView;
	private View backBtn;
	private UserOrderAdapter userOrderAdapter = new UserOrderAdapter();
	/**
	 * Shared by loadDatas, which fills it, and UserOrderAdapter, which reads it. It starts empty,
	 * so the list shows no rows until the first response arrives.
	 */
	private List<UserOrderList.Order> orderList = new ArrayList<UserOrderList.Order>();
	private String url;
	private SharedPreferences sharedPreferences;
	/**
	 * Handles taps on a row's wrapper view. The adapter stores the row's Order in that view's tag.
	 * A missing API key becomes an empty string and a missing user id becomes 0, so user id 42 and
	 * order 7 give ORDER_INFO?userId=42&apiKey=<key>&orderId=7.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			UserOrderList.Order order = (UserOrderList.Order) view.getTag();
			String apiKey = sharedPreferences.getString(AppSharedPreferencesInfo.APIKEY, "");
			String userId = String.valueOf(sharedPreferences.getInt(
					AppSharedPreferencesInfo.USERID, 0));
			String url = Urls.ORDER_INFO + "?userId="
					+ userId + "&apiKey=" + apiKey + "&orderId="
					+ order.order_id;
			Intent intent = new Intent(UserOrderListActivity.this,
					OrderDetailsActivity.class);
			intent.putExtra(OrderDetailsActivity.URL, url);
			startActivity(intent);
		}
	};

	private JSONService jsonService = new JSONServiceImpl();

	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_order_list);
		// Opened before the first refresh because clickListener reads the user id and API key from
		// these preferences.
		sharedPreferences = getSharedPreferences(AppSharedPreferencesInfo.APP_NAME,
				Context.MODE_PRIVATE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		pullToRefreshListView.setAdapter(userOrderAdapter);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnItemClickListener(this);
		url = getIntent().getStringExtra(URL);
		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		// Asks the list to start a refresh as soon as the screen is built, so the first load goes
		// through the same refresh path as a user's pull.
		pullToRefreshListView.requestRefresh();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		}
	}

	/**
	 * Both callbacks end the list's refresh indicator first, so it stops whether the request
	 * succeeds or fails.
	 */
	private void loadDatas() {
		jsonService.orderList(this, url, new JSONCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {
				pullToRefreshListView.onRefreshComplete();
				UserOrderList userOrderList = (UserOrderList) jsonModel;
				// refresh is set true in onRefresh before every load, so each successful refresh
				// replaces the list contents instead of appending to them.
				if (refresh) {
					orderList.clear();
				}
				orderList.addAll(userOrderList.getOrderList());
				userOrderAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFail() {
				pullToRefreshListView.onRefreshComplete();
				UIHelper.showTip(UserOrderListActivity.this, "当前我还没有订单");
			}
		});
	}

	/**
	 * Set only in onRefresh and read by loadDatas' success callback to decide whether to clear
	 * orderList.
	 */
	private boolean refresh = false;

	@Override
	public void onRefresh() {
		refresh = true;
		loadDatas();
	}

	@Override
	public void onItemClick(AdapterView<?> parnt, View view, int position,
			long id) {

	}

	private class UserOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView together with the ListViewItem stored in its tag, and inflates and
		 * binds a new holder only when no recycled row exists. The Order is attached to
		 * order_warp_view on every call, so a recycled row always opens the order it now shows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ListViewItem listViewItem;
			if (convertView != null) {
				view = convertView;
				listViewItem = (ListViewItem) view.getTag();
			} else {
				view = getLayoutInflater()
						.inflate(R.layout.order_list_item, null);
				listViewItem = new ListViewItem();
				listViewItem.order_warp_view = view.findViewById(R.id.order_warp_view);
				listViewItem.orderSnTv = (TextView) view.findViewById(R.id.order_sn_tv);
				listViewItem.orderFeeTv = (TextView) view.findViewById(R.id.order_fee_tv);
				listViewItem.orderStatusTv = (TextView) view
						.findViewById(R.id.order_status_tv);
				listViewItem.orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);
				view.setTag(listViewItem);
			}
			UserOrderList.Order order = orderList.get(position);
			listViewItem.order_warp_view.setTag(order);
			listViewItem.order_warp_view.setOnClickListener(clickListener);
			listViewItem.orderSnTv.setText("??????:" + order.order_sn);
			listViewItem.orderFeeTv.setText("???????:" + order.total_fee);
			listViewItem.orderStatusTv.setText(order.order_status);
			listViewItem.orderTimeTv.setText("???????:" + order.order_time);
			return view;
		}
	}

	/**
	 * Row holder stored as the row's tag, so its text views are looked up once per inflated row.
	 */
	public static class ListViewItem {
		public View order_warp_view;
		public TextView orderSnTv;
		public TextView orderFeeTv;
		public TextView orderStatusTv;
		public TextView orderTimeTv;
	}
}
