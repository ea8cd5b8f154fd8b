/*
 * Lists the shop's category names. onCreate requests page 1 of the goods list with type category,
 * and on success shows the returned cats through an ArrayAdapter. A tap opens GoodsListActivity
 * with the tapped name as its KEYWORDS extra, and the back button finishes the screen.
 */
package cc.pelretra.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.config.Urls;
import cc.pelretra.android.models.GoodsList;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Every category name of the shop; a tap lists that category's goods.
 */
public class AllCatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Starts empty and is replaced by the response list. onItemClick indexes it, so it must stay
	 * the same list the adapter shows.
	 */
	private List<String> cats = new ArrayList<String>();
	private JSONService jsonService = new JSONServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_cat);
		findViewById(R.id.back_btn).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only page 1 is requested, so the list holds just the categories that one response
		// returns.
		params.add(new NameValuePair("page_index", "1"));
		params.add(new NameValuePair("type", "category"));
		jsonService.goodsList(this, Urls.GOODS_LIST, params, new JSONCallback() {
			@Override
			public void onSuccess(JSONModel jsonModel) {
				cats = ((GoodsList) jsonModel).getCats();
				listView.setAdapter(new ArrayAdapter<String>(AllCatActivity.this,
						android.R.layout.simple_list_item_1, cats));
			}

			@Override
			public void onFail() {
				// On failure the list view keeps no adapter and shows nothing.
				UIHelper.showTip(AllCatActivity.this, "获取数据失败!");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsListActivity.class);
		// The adapter was built over cats itself, so a row position maps straight to the same
		// index here.
		intent.putExtra(GoodsListActivity.KEYWORDS, cats.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
