/*
 * Order form for the cart. It reads a ShippingInfo from the starting intent and fills three
 * chained region spinners from DBOperator. It recomputes postage and total each time a pay button
 * is pressed. Submit requires every text field and a region at each level. It then posts the form
 * through JSONService.submitOrder behind a progress dialog. On an error-free reply it broadcasts
 * CART_CHANGE and closes.
 */
package cc.pelretra.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.config.BroadcastNames;
import cc.pelretra.android.config.CommonString;
import cc.pelretra.android.db.DBOperator;
import cc.pelretra.android.db.Region;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.models.ShippingInfo;
import cc.pelretra.android.models.SubmitOrder;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.utils.StringUtils;
import cc.pelretra.android.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Order form for the cart. Province, city and district come from the region table, each list
 * from the choice above it. Postage follows the pay method: online (alipay) or cash on delivery
 * (cod), each free from its own goods amount on.
 */
public class GoodsOrderActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Extra key for the ShippingInfo. onCreate and choosePay use it without a null check, so the
	 * starting intent must supply it.
	 */
	public static final String SHIPPING_INFO = "SHIPPING_INFO";

	private EditText consigneeEt, phoneEt, addressEt;
	private Spinner provinceSpinner, citySpinner, distinctSpinner;
	private TextView postagePriceTv, totalPriceTv;
	private ShippingInfo shippingInfo;
	/**
	 * Current pay method, "alipay" or "cod". It is sent as the pay parameter and starts as online
	 * payment.
	 */
	private String pay = "alipay";
	private JSONService jsonService = new JSONServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_order);
		// Must be read before choosePay at the end of onCreate, which reads its amounts.
		shippingInfo = (ShippingInfo) getIntent().getSerializableExtra(SHIPPING_INFO);

		consigneeEt = (EditText) findViewById(R.id.consignee_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);
		addressEt = (EditText) findViewById(R.id.address_et);
		provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		citySpinner = (Spinner) findViewById(R.id.city_spinner);
		distinctSpinner = (Spinner) findViewById(R.id.distinct_spinner);
		postagePriceTv = (TextView) findViewById(R.id.postage_price_tv);
		totalPriceTv = (TextView) findViewById(R.id.total_price_tv);

		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.alipay_btn).setOnClickListener(this);
		findViewById(R.id.cod_btn).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);

		provinceSpinner.setOnItemSelectedListener(this);
		citySpinner.setOnItemSelectedListener(this);
		// Provinces are the children of region 1. The spinner reports its first selection to
		// onItemSelected, which then fills the cities and, in turn, the districts.
		setRegions(provinceSpinner, 1);
		choosePay(pay);
	}

	/**
	 * Swaps in a new adapter holding the children of parentId. Region.toString supplies the names
	 * shown.
	 */
	private void setRegions(Spinner spinner, int parentId) {
		ArrayAdapter<Region> adapter = new ArrayAdapter<Region>(this, android.R.layout.simple_spinner_item,
				DBOperator.getregion(parentId));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the province and city spinners have this listener, so any other parent is the city
		// spinner and its choice fills the districts. Example: picking a province whose region is
		// 2 loads the rows with parent 2 into the city spinner.
		int regionId = ((Region) parent.getItemAtPosition(position)).getRegion();
		setRegions(parent == provinceSpinner ? citySpinner : distinctSpinner, regionId);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Postage is zero once the goods amount reaches the chosen method's free-postage threshold,
	 * and the method's own fee otherwise. Example: amount 80, cod threshold 100 and cod price 10
	 * give postage 10 and total 90. Amount 120 gives 0 and 120. Floats print with a decimal point,
	 * as in ￥10.0元.
	 */
	private void choosePay(String pay) {
		this.pay = pay;
		float amount = shippingInfo.getGoods_amount();
		float postage;
		if (pay.equals("cod")) {
			postage = amount >= shippingInfo.getCod_and_free_postage() ? 0 : shippingInfo.getCod_price();
		} else {
			postage = amount >= shippingInfo.getOnline_and_free_postage() ? 0 : shippingInfo.getPostage();
		}
		postagePriceTv.setText("￥" + postage + "元");
		totalPriceTv.setText("￥" + (amount + postage) + "元");
	}

	private void submit() {
		String consignee = consigneeEt.getText().toString();
		String phone = phoneEt.getText().toString();
		String address = addressEt.getText().toString();
		Region province = (Region) provinceSpinner.getSelectedItem();
		Region city = (Region) citySpinner.getSelectedItem();
		Region district = (Region) distinctSpinner.getSelectedItem();
		// getSelectedItem returns null when a spinner's list is empty, such as a city with no
		// districts, so an empty list also blocks submission.
		if (StringUtils.isNullOrEmpty(consignee) || StringUtils.isNullOrEmpty(phone)
				|| StringUtils.isNullOrEmpty(address) || province == null || city == null || district == null) {
			UIHelper.showTip(this, "请填写完整的收货信息!");
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("consignee", consignee));
		params.add(new NameValuePair("mobile", phone));
		// Regions are sent as their ids, not their names.
		params.add(new NameValuePair("province", String.valueOf(province.getRegion())));
		params.add(new NameValuePair("city", String.valueOf(city.getRegion())));
		params.add(new NameValuePair("district", String.valueOf(district.getRegion())));
		params.add(new NameValuePair("address", address));
		params.add(new NameValuePair("pay", pay));
		// Both callbacks close this dialog, so any new outcome path must also call
		// closeProgressDialog.
		UIHelper.showProgressDialog(this);
		jsonService.submitOrder(this, params, new JSONCallback() {
			@Override
			public void onSuccess(JSONModel jsonModel) {
				UIHelper.closeProgressDialog();
				SubmitOrder submitOrder = (SubmitOrder) jsonModel;
				// A nonzero error means the server rejected the order. Its message is shown and
				// the form stays open.
				if (submitOrder.getError() != 0) {
					UIHelper.showTip(GoodsOrderActivity.this, submitOrder.getMessage());
				} else {
					UIHelper.showTip(GoodsOrderActivity.this, "订单提交成功,订单号:" + submitOrder.getOrder_sn());
					// Lets receivers of CART_CHANGE refresh the cart after the order.
					sendBroadcast(new Intent(BroadcastNames.CART_CHANGE));
					finish();
				}
			}

			@Override
			public void onFail() {
				UIHelper.closeProgressDialog();
				UIHelper.showTip(GoodsOrderActivity.this, CommonString.NETWOEK_ERROR);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.alipay_btn:
			choosePay("alipay");
			break;
		case R.id.cod_btn:
			choosePay("cod");
			break;
		case R.id.submit_btn:
			submit();
			break;
		}
	}
}
