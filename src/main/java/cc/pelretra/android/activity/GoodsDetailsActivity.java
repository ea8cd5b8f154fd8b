/*
 * Shows one product's details and lets the user pick specification values and add a quantity to
 * the cart. onCreate binds the views and calls loadDatas, whose success callback fills the text
 * fields, loads the gallery and builds rows of three buttons for each specification group. The
 * parallel lists specBtns and specStates hold every value button and its selected flag; selectSpec
 * updates them and calculatePriceByProps adds the selected prices to the base price. The cart
 * button checks the typed quantity, then addToCart posts the selected value ids as JSON and, on
 * success, opens a dialog that can jump to the main screen.
 */
package cc.pelretra.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cc.pelretra.android.AppManager;
import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.MainActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.config.Urls;
import cc.pelretra.android.models.AddToCart;
import cc.pelretra.android.models.GoodsInfo;
import cc.pelretra.android.models.GoodsInfo.Specification;
import cc.pelretra.android.models.GoodsInfo.SpecificationValue;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.utils.BitmapManager;
import cc.pelretra.android.utils.DisplayUtil;
import cc.pelretra.android.utils.StringUtils;
import cc.pelretra.android.utils.UIHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the phone, cart, description, comment and back buttons itself; specification
 * value buttons use PropClickListener instead.
 */
public class GoodsDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private View goodsCenterView;
	private View goodsBottomView;
	private Button telBtn;
	private Button cartBtn;
	private View goodsDescBtn;
	private View goodsCommentBtn;

	/**
	 * Intent extra key read as an int, so a missing extra gives the goods id "0".
	 */
	public static final String GOODS_ID = "GOODS_ID";
	/**
	 * Dialog id passed to showDialog after a successful add and matched in onCreateDialog.
	 */
	public static final int DIAOG_CART = 1;

	private String goodsId;

	private LinearLayout galleryWarp;

	private TextView titleTv;
	private LinearLayout props_warp;
	private LinearLayout specPropsWarp;
	private TextView goodsNameTv;
	private TextView shopPriceTv;
	private TextView marketPriceTv;
	private TextView goodsSnTv;
	private TextView sellNumTv;

	private EditText number_et;
	private View progress_view;
	private GoodsInfo goodsInfo;

	private PropClickListener propClickListener = new PropClickListener();

	/**
	 * Parallel to specStates: index i of both lists describes the same value button, whose tag
	 * holds its SpecificationValue, so both lists must always be appended together.
	 */
	private List<Button> specBtns = new ArrayList<Button>();
	private List<Boolean> specStates = new ArrayList<Boolean>();

	private JSONService jsonService = new JSONServiceImpl();
	private BitmapManager bitmapManager = new BitmapManager();
	/**
	 * Placeholder drawable passed to BitmapManager with each gallery image.
	 */
	private Drawable defaultDrawable = null;
	private View backBtn;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_details);

		number_et = (EditText) findViewById(R.id.number_et);
		progress_view = findViewById(R.id.progress_view);
		titleTv = (TextView) findViewById(R.id.title_tv);
		goodsCenterView = findViewById(R.id.goods_center_view);
		goodsBottomView = findViewById(R.id.goods_bottom_view);
		telBtn = (Button) findViewById(R.id.tel_btn);
		cartBtn = (Button) findViewById(R.id.cart_btn);
		telBtn.setOnClickListener(this);
		cartBtn.setOnClickListener(this);

		goodsDescBtn = findViewById(R.id.goods_desc_btn);
		goodsCommentBtn = findViewById(R.id.goods_comment_btn);
		goodsDescBtn.setOnClickListener(this);
		goodsCommentBtn.setOnClickListener(this);

		defaultDrawable = getResources().getDrawable(R.drawable.loading);

		specPropsWarp = (LinearLayout) findViewById(R.id.spec_props_warp);
		props_warp = (LinearLayout) findViewById(R.id.props_warp);
		// The int extra is turned into a string because it is sent as a request parameter and as
		// an extra to the description and comment screens.
		goodsId = String.valueOf(getIntent().getIntExtra(GOODS_ID, 0));

		goodsNameTv = (TextView) findViewById(R.id.goods_name_tv);
		marketPriceTv = (TextView) findViewById(R.id.market_price_tv);
		marketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		shopPriceTv = (TextView) findViewById(R.id.shop_price_tv);
		goodsSnTv = (TextView) findViewById(R.id.goods_sn_tv);
		sellNumTv = (TextView) findViewById(R.id.sell_num_tv);

		galleryWarp = (LinearLayout) findViewById(R.id.gallery_warp_view);

		backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		// Called last because its callback writes into the views bound above.
		loadDatas();
	}

	/**
	 * 根据选择的属性计算最终的价格
	 */
	private void calculatePriceByProps() {
		// Starts from the base price and adds each selected value's price; base 100 with selected
		// values of 5 and 10 gives 115.
		float price = goodsInfo.getShopPriceSimple();

		for (int i = 0; i < specStates.size(); i++) {
			boolean state = specStates.get(i);

			if (state) {
				Button btn = specBtns.get(i);
				SpecificationValue sv = (SpecificationValue) btn.getTag();
				price += sv.price;
			}
		}

		// Float concatenation prints a decimal, so 115 shows as "￥115.0元".
		shopPriceTv.setText("￥" + price + "元");
	}

	/**
	 * 选中规格值：单选时取消同类其它值，多选时切换选中状态
	 */
	private void selectSpec(SpecificationValue specificationValue) {
		// Finds every button whose value id equals the clicked one, then applies that value's
		// attr_type rule.
		for (int i = 0; i < specBtns.size(); i++) {
			Button specBtn = specBtns.get(i);
			SpecificationValue sv = (SpecificationValue) specBtn.getTag();
			if (sv.id == specificationValue.id) {
				// Type 1 is single choice: press this value and release every other value of the
				// same group.
				if (sv.attr_type == 1) {
					specBtn.setBackgroundResource(R.drawable.product_detail_color_size_press);
					specStates.set(i, true);

					// 取消同类的
					for (int j = 0; j < specBtns.size(); j++) {
						specBtn = specBtns.get(j);
						SpecificationValue sv2 = (SpecificationValue) specBtn
								.getTag();

						// Group members are found by equal specName; the clicked value itself is
						// skipped so it stays pressed.
						if (specificationValue.specName.equals(sv2.specName)) {
							if (sv2.id != sv.id) {
								specBtn
										.setBackgroundResource(R.drawable.product_detail_color_size_normal);
								specStates.set(j, false);
							}
						}
					}
				} else if (sv.attr_type == 2) {
					// Type 2 is multiple choice: each click flips this value's flag and
					// background.
					boolean newState = !specStates.get(i);
					specStates.set(i, newState);
					Log.i("TAG", "newState=" + newState);

					if (newState) {
						specBtn
								.setBackgroundResource(R.drawable.product_detail_color_size_press);
					} else {
						specBtn
								.setBackgroundResource(R.drawable.product_detail_color_size_normal);
					}
				}
			}
		}
		// The shown price is recomputed after every selection change.
		calculatePriceByProps();
	}

	/**
	 * 加载商品详情数据
	 */
	private void loadDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// goods_id is sent both in the query string and as a parameter.
		params.add(new NameValuePair("goods_id", goodsId));
		jsonService.goodsInfo(this, Urls.GOODS_INFO + "?goods_id=" + goodsId, params,
				new JSONCallback() {
					@Override
					public void onSuccess(JSONModel jsonModel) {
						// Assigned first because selectSpec, called below for preselection, reads
						// goodsInfo through calculatePriceByProps.
						goodsInfo = (GoodsInfo) jsonModel;
						titleTv.setText("商品详情("+goodsInfo.getGoods_id()+")");
						goodsCenterView.setVisibility(View.VISIBLE);
						goodsBottomView.setVisibility(View.VISIBLE);
						progress_view.setVisibility(View.GONE);

						loadImages(goodsInfo.getImages());

						goodsNameTv.setText(goodsInfo.getGoods_name());
						marketPriceTv.setText(goodsInfo.getMarket_price());
						shopPriceTv.setText(goodsInfo.getShop_price());
						goodsSnTv.setText(goodsInfo.getGoods_sn());
						sellNumTv.setText(goodsInfo.getClick_count());

						List<NameValuePair> props = goodsInfo.getProps();
						for (int i = 0; i < props.size(); i++) {
							NameValuePair pair = props.get(i);

							TextView tv = new TextView(
									GoodsDetailsActivity.this);
							tv.setText(pair.getName() + ":" + pair.getValue());
							tv.setTextColor(getResources().getColor(
									R.color.txt_dark));
							props_warp.addView(tv);
							// Layout params are read after addView because the LinearLayout parent
							// supplies default LinearLayout params only when the view is added.
							LinearLayout.LayoutParams params = (LayoutParams) tv
									.getLayoutParams();
							params.topMargin = DisplayUtil.dip2px(
									GoodsDetailsActivity.this, 10);
						}

						List<Specification> specifications = goodsInfo
								.getSpecifications();

						for (int i = 0; i < specifications.size(); i++) {
							Specification specification = specifications.get(i);

							// This local shadows the titleTv field inside the loop; it is the
							// group heading, not the screen title.
							TextView titleTv = new TextView(
									GoodsDetailsActivity.this);
							titleTv.getPaint().setFakeBoldText(true);
							titleTv.setText(specification.name
									+ (specification.attr_type == 2 ? "(多选)"
											: ""));
							titleTv.setTextColor(getResources().getColor(
									R.color.txt_dark));

							specPropsWarp.addView(titleTv);

							LinearLayout lineOfSpecBtns = null;

							for (int j = 0; j < specification.specificationValues
									.size(); j++) {
								// Values are laid out three per row; a new horizontal row is
								// started at columns 0, 3, 6 and so on.
								int mod = j % 3;
								if (mod == 0) {
									lineOfSpecBtns = new LinearLayout(
											GoodsDetailsActivity.this);
									lineOfSpecBtns
											.setOrientation(LinearLayout.HORIZONTAL);

									specPropsWarp.addView(lineOfSpecBtns);
									LinearLayout.LayoutParams params = (LayoutParams) lineOfSpecBtns
											.getLayoutParams();
									params.topMargin = DisplayUtil.dip2px(
											GoodsDetailsActivity.this, 10);
								}

								SpecificationValue sv = specification.specificationValues
										.get(j);

								Button btn = new Button(
										GoodsDetailsActivity.this);
								btn.setTag(sv);
								btn.setText(sv.label);
								btn.setTextColor(getResources().getColor(
										R.color.black));
								btn
										.setBackgroundResource(R.drawable.product_detail_color_size_normal);

								lineOfSpecBtns.addView(btn);

								// Added to both lists before selectSpec runs, so the id lookup
								// there can find this button.
								specBtns.add(btn);
								specStates.add(false);

								btn.setOnClickListener(propClickListener);

								// The first value of each single-choice group is preselected, so
								// the shown price includes it from the start.
								if (j == 0
										&& sv.attr_type == 1) {
									selectSpec(sv);
								}

								LinearLayout.LayoutParams params = (LayoutParams) btn
										.getLayoutParams();
								params.weight = 1;
								params.width = 0;
								params.height = LayoutParams.WRAP_CONTENT;
								// Only columns 0 and 1 get a 3px right margin, leaving the last
								// column flush with the row edge.
								if (mod == 0 || mod == 1) {
									params.rightMargin = 3;
								}

								// On the last value, empty weighted views pad the final row to
								// three columns; with 4 values, leftCount is 1 and two fillers
								// take columns 1 and 2, only the first getting a margin.
								if ((specification.specificationValues.size() - 1) == j) {
									int leftCount = specification.specificationValues
											.size()
											% 3;
									if (leftCount != 0) {
										int needCount = 3 - leftCount;
										for (int n = 0; n < needCount; n++) {
											View emptyBtn = new View(
													GoodsDetailsActivity.this);
											lineOfSpecBtns.addView(emptyBtn);

											LinearLayout.LayoutParams params1 = (LayoutParams) emptyBtn
													.getLayoutParams();
											params1.weight = 1;
											params1.width = 0;
											params1.height = LayoutParams.WRAP_CONTENT;
											// A filler's own column is leftCount + n.
											if (leftCount + n < 2) {
												params1.rightMargin = 3;
											}
										}
									}
								}

							}

						}
					}

					@Override
					public void onFail() {
						// On failure the spinner goes away but the center and bottom views stay
						// hidden.
						progress_view.setVisibility(View.GONE);
						UIHelper.showTip(GoodsDetailsActivity.this, "加载失败!");
					}
				});
	}

	/**
	 * 加载详情图片
	 */
	private void loadImages(List<String> images) {
		// Each image gets a square 150dp slot in the horizontal gallery.
		int length = DisplayUtil.dip2px(this, 150);

		for (int i = 0; i < images.size(); i++) {
			ImageView imageView = new ImageView(this);

			imageView.setMinimumHeight(length);
			imageView.setMinimumHeight(length);
			imageView.setMaxHeight(length);
			imageView.setMaxWidth(length);
			imageView.setAdjustViewBounds(true);
			galleryWarp.addView(imageView);

			LinearLayout.LayoutParams params = (LayoutParams) imageView
					.getLayoutParams();
			params.width = length;
			params.height = length;
			params.leftMargin = 5;
			params.topMargin = 5;
			params.bottomMargin = 5;

			// Only the last image gets a right margin, so every gap, including the end one, is
			// 5px.
			if (i == (images.size() - 1)) {
				params.rightMargin = 5;
			}

			bitmapManager.loadBitmap(images.get(i), imageView, defaultDrawable);
		}
	}

	/**
	 * 加入购物车
	 */
	private void addToCart(int number) {
		try {
			JSONObject goodsJSON = new JSONObject();

			JSONArray attrs = getSelectedAttributes();
			goodsJSON.put("spec", attrs);
			// "quick" is "1" only when at least one value id is selected, e.g. spec [12] gives
			// quick "1" and spec [] gives "0".
			goodsJSON.put("quick", attrs.length() > 0 ? "1" : "0");
			goodsJSON.put("goods_id", goodsId);
			goodsJSON.put("number", String.valueOf(number));
			goodsJSON.put("parent", "0");

			String jsonString = goodsJSON.toString();
			Log.i("TAG", jsonString);

			// The progress dialog opens only after the JSON is built; a JSONException skips both
			// the request and the dialog.
			UIHelper.showProgressDialog(this);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("goods", jsonString));
			jsonService.addToCart(this, params, new JSONCallback() {
				@Override
				public void onSuccess(JSONModel jsonModel) {
					UIHelper.closeProgressDialog();
					AddToCart addToCart = (AddToCart) jsonModel;

					// An error value of 1 means the server refused; any other value counts as
					// success.
					if (addToCart.getError() == 1) {
						UIHelper.showTip(GoodsDetailsActivity.this, "添加出现错误!");
					} else {
						UIHelper.showTip(GoodsDetailsActivity.this, "添加成功!");
						// Through the Activity managed-dialog mechanism, onCreateDialog builds
						// this dialog on first use and later calls show the same instance.
						showDialog(DIAOG_CART);
					}

				}

				@Override
				public void onFail() {
					UIHelper.closeProgressDialog();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到已经选择的商品属性的ID集合
	 */
	private JSONArray getSelectedAttributes() {
		// Collects the ids of selected values in list order, which follows the order the groups
		// and values were built.
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < specStates.size(); i++) {
			boolean state = specStates.get(i);
			if (state) {
				Button specBtn = specBtns.get(i);
				SpecificationValue sv = (SpecificationValue) specBtn.getTag();
				jsonArray.put(sv.id);
			}
		}

		return jsonArray;
	}

	/**
	 * 商品规格属性点击监听器
	 */
	private class PropClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SpecificationValue specificationValue = (SpecificationValue) v
					.getTag();
			selectSpec(specificationValue);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIAOG_CART:
			// The neutral button has no listener and only closes the dialog; the negative button
			// leaves for the main screen.
			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
					"加入购物车成功").setNeutralButton("在看看", null).setNegativeButton(
					"去购物车结算", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// All tracked activities are finished before MainActivity starts with
							// GOTO_INDEX 2, so back does not return here.
							AppManager.getAppManager().finishAllActivity();

							Intent mainIntent = new Intent(
									GoodsDetailsActivity.this,
									MainActivity.class);
							mainIntent.putExtra(MainActivity.GOTO_INDEX, 2);
							startActivity(mainIntent);
						}
					}).create();
			// Not cancelable, so the user must pick one of the two buttons.
			dialog.setCancelable(false);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tel_btn:
			Intent callIntent = new Intent();
			callIntent.setAction(Intent.ACTION_CALL);
			// ACTION_CALL places the call directly instead of opening the dialer.
			callIntent.setData(Uri.parse("tel:4000000000"));
			startActivity(callIntent);
			break;
		case R.id.cart_btn:
			String number = number_et.getText().toString();
			// The isInt check comes first so parseInt is never reached for text like "abc"; "0" or
			// "-3" also show the tip.
			if (!StringUtils.isInt(number) || Integer.parseInt(number) <= 0) {
				UIHelper.showTip(this, "你输入的商品数量有问题");
			} else {
				int n = Integer.parseInt(number);
				addToCart(n);
			}

			break;
		case R.id.goods_desc_btn:
			Intent intent = new Intent(this, GoodsDescActivity.class);
			intent.putExtra(GoodsDescActivity.GOODS_ID, goodsId);
			// The name is added only once details have loaded; before that only the id is passed.
			if (goodsInfo != null) {
				intent.putExtra(GoodsDescActivity.GOODS_NAME, goodsInfo.getGoods_name());
			}
			
			startActivity(intent);
			break;
		case R.id.goods_comment_btn:
			Intent commentIntent = new Intent(this, GoodsCommentActivity.class);
			commentIntent.putExtra(GoodsCommentActivity.GOODS_ID, goodsId);
			startActivity(commentIntent);
			break;
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
