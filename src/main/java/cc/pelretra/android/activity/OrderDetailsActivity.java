/*
 * Shows one order's details: onCreate binds every label, reads the order-info URL from the
 * launching Intent and starts loadOrderDetails. That request's success callback fills the header
 * labels, appends one block of rows per goods item through setGoodsItems, and then swaps the
 * progress view for the main view. On failure only the progress view is hidden and a tip is shown,
 * so the main view keeps whatever visibility the layout gives it. The back button finishes the
 * activity.
 */
package cc.pelretra.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.models.OrderDetailsModel;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.utils.DisplayUtil;
import cc.pelretra.android.utils.UIHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OrderDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes the full request URL; UserOrderListActivity
	 * fills it with the order-info URL for the tapped order.
	 */
	public static  final String URL = "URL";

	private View main_view;
	private LinearLayout goods_items_warp;
	private View progress_view;
	private TextView consignee_tv;
	private TextView tel_tv;
	private TextView address_tv;
	private TextView order_sn_tv;
	private TextView order_status_tv;
	private TextView pay_status_tv;
	private TextView shipping_status_tv;
	private TextView formated_goods_amount_tv;
	private TextView formated_shipping_fee_tv;
	private TextView formated_total_fee_tv;

	private View backBtn;

	/**
	 * Read once in onCreate from the URL extra and used only by loadOrderDetails; it is null if
	 * the caller did not put the extra.
	 */
	private String url;

	private JSONService jsonService = new JSONServiceImpl();

	
	/**
	 * Each lifecycle callback forwards to the analytics agent after calling the superclass, so
	 * session timing follows the activity's visible period.
	 */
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
		setContentView(R.layout.order_details);
		main_view = findViewById(R.id.main_view);
		goods_items_warp = (LinearLayout) findViewById(R.id.goods_items_warp);
		progress_view = findViewById(R.id.progress_view);
		consignee_tv = (TextView) findViewById(R.id.consignee_tv);
		tel_tv = (TextView) findViewById(R.id.tel_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		order_sn_tv = (TextView) findViewById(R.id.order_sn_tv);
		order_status_tv = (TextView) findViewById(R.id.order_status_tv);
		pay_status_tv = (TextView) findViewById(R.id.pay_status_tv);
		shipping_status_tv = (TextView) findViewById(R.id.shipping_status_tv);
		formated_goods_amount_tv = (TextView) findViewById(R.id.formated_goods_amount_tv);
		formated_shipping_fee_tv = (TextView) findViewById(R.id.formated_shipping_fee_tv);
		formated_total_fee_tv = (TextView) findViewById(R.id.formated_total_fee_tv);

		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		// Must be read before loadOrderDetails runs, because the request uses this field.
		url = this.getIntent().getStringExtra(URL);

		loadOrderDetails();

	}

	/**
	 * Appends rather than replaces: nothing clears goods_items_warp first, so a second call would
	 * stack new rows under the old ones.
	 */
	@SuppressWarnings("deprecation")
	private void setGoodsItems(List<OrderDetailsModel.GoodsItem> goodsItems) {
		// Sizes are given in dp and turned into pixels for the current screen: 5dp of padding on
		// each text row and a 2dp-high separator.
		int padding = DisplayUtil.dip2px(this, 5);
		int height = DisplayUtil.dip2px(this, 2);
		// Each item adds five children (name, item number, quantity, subtotal, separator), so
		// three items give fifteen children in order.
		for (int i = 0; i < goodsItems.size(); i++) {
			OrderDetailsModel.GoodsItem goodsItem = goodsItems.get(i);
			TextView tv1 = new TextView(this);
			tv1.setText("商品名:" + goodsItem.goods_name);
			tv1.setTextColor(getResources().getColor(R.color.txt_dark));
			tv1.setPadding(padding, padding, padding, padding);
			TextView tv2 = new TextView(this);
			tv2.setText("货号:" + goodsItem.sn);
			tv2.setTextColor(getResources().getColor(R.color.txt_dark));
			tv2.setPadding(padding, padding, padding, padding);
			TextView tv3 = new TextView(this);
			tv3.setText("商品数量:X" + goodsItem.goods_number);
			tv3.setTextColor(getResources().getColor(R.color.txt_dark));
			tv3.setPadding(padding, padding, padding, padding);
			TextView tv4 = new TextView(this);
			tv4.setText("商品总价:" + goodsItem.subtotal + "元");
			tv4.setTextColor(getResources().getColor(R.color.txt_dark));
			tv4.setPadding(padding, padding, padding, padding);
			View line = new View(this);
			line.setBackgroundColor(0xffe1e0e0);
			goods_items_warp.addView(tv1);
			goods_items_warp.addView(tv2);
			goods_items_warp.addView(tv3);
			goods_items_warp.addView(tv4);
			goods_items_warp.addView(line);
			// The layout params are read only after addView, because the LinearLayout gives the
			// bare View its own LinearLayout.LayoutParams when it is added. That makes the cast
			// valid, and the width and height are then overridden to a full-width, 2px-equivalent
			// line.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = height;
			line.setLayoutParams(layoutParams);
		}
	}

	private void loadOrderDetails() {
		jsonService.orderInfo(this, url, new JSONCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {
				// The service is expected to deliver an OrderDetailsModel for this request; any
				// other JSONModel subtype would throw ClassCastException here.
				OrderDetailsModel orderDetailsModel = (OrderDetailsModel) jsonModel;
				order_sn_tv.setText("订单号:" + orderDetailsModel.getOrder_sn());
				order_status_tv.setText("订单状态:"
						+ orderDetailsModel.getOrder_status());
				pay_status_tv.setText("付款状态:"
						+ orderDetailsModel.getPay_status());
				shipping_status_tv.setText("配送状态:"
						+ orderDetailsModel.getShipping_status());
				consignee_tv.setText("姓名:" + orderDetailsModel.getConsignee());
				tel_tv.setText("电话:" + orderDetailsModel.getTel());
				address_tv.setText("地址:" + orderDetailsModel.getAddress());
				formated_goods_amount_tv.setText("商品总价:"
						+ orderDetailsModel.getFormated_goods_amount());
				formated_shipping_fee_tv.setText("配送费用:"
						+ orderDetailsModel.getFormated_shipping_fee());
				formated_total_fee_tv.setText("订单总价:"
						+ orderDetailsModel.getFormated_total_fee());

				// The goods rows are built before main_view is shown, so the view appears already
				// filled.
				setGoodsItems(orderDetailsModel.getGoodsItems());
				progress_view.setVisibility(View.GONE);
				main_view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFail() {
				progress_view.setVisibility(View.GONE);
				UIHelper.showTip(OrderDetailsActivity.this, "订单加载失败!");
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		}
	}

}
