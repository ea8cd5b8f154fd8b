/*
 * Search tab with a keyword box, a search button and a fixed ranked list of ten preset keywords. A
 * typed keyword and a tapped list item both start GoodsListActivity with that keyword and
 * IS_SEARCH set to true, so the product list runs as a search. The list reads the arrays field
 * directly, and the item click handler indexes the same array by position.
 */
package cc.pelretra.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelretra.android.activity.GoodsListActivity;
import cc.pelretra.android.utils.StringUtils;
import cc.pelretra.android.utils.UIHelper;

public class SearchFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private SearchItemAdapter searchItemAdapter;
	/**
	 * Preset keywords; their order decides the rank number shown on each row and the badge
	 * background.
	 */
	private String[] arrays = new String[] { "飞机杯", "按摩棒", "润滑", "制服", "裙装",
			"避孕", "阳具", "延时", "自慰", "穿戴" };
	private EditText keywordsEt;
	private Button search_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search, null);

		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		searchItemAdapter = new SearchItemAdapter();
		listView.setAdapter(searchItemAdapter);

		keywordsEt = (EditText) view.findViewById(R.id.keywords_et);
		search_btn = (Button) view.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);

		return view;
	}

	/**
	 * Row count equals the length of arrays. getItem and getItemId return placeholders because the
	 * click handler reads arrays by position itself.
	 */
	private class SearchItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrays.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			ListViewItem listViewItem = null;
			// Recycled rows carry their ListViewItem holder in the tag, so the findViewById
			// lookups run only when a row is first inflated.
			if (convertView != null) {
				rowView = convertView;
				listViewItem = (ListViewItem) rowView.getTag();
			} else {
				rowView = getActivity().getLayoutInflater().inflate(
						R.layout.search_item, null);
				listViewItem = new ListViewItem();
				listViewItem.labelTv = (TextView) rowView
						.findViewById(R.id.label_tv);
				listViewItem.numberTv = (TextView) rowView
						.findViewById(R.id.number_tv);
				rowView.setTag(listViewItem);
			}

			// Ranks are 1-based: position 0 shows "1", position 9 shows "10".
			listViewItem.numberTv.setText(String.valueOf(position + 1));
			listViewItem.labelTv.setText(arrays[position]);

			// Positions 0, 1 and 2 get their own badge backgrounds and all later rows share the
			// fourth. Every branch sets a background, so a recycled row cannot keep an earlier
			// row's badge.
			if (position == 0) {
				listViewItem.numberTv.setBackgroundResource(R.drawable.bg_search_item_1);
			} else if (position == 1) {
				listViewItem.numberTv.setBackgroundResource(R.drawable.bg_search_item_2);
			} else if (position == 2) {
				listViewItem.numberTv.setBackgroundResource(R.drawable.bg_search_item_3);
			} else {
				listViewItem.numberTv.setBackgroundResource(R.drawable.bg_search_item_4);
			}
			return rowView;
		}
	}

	/**
	 * View holder stored in each row's tag.
	 */
	private class ListViewItem {
		public TextView labelTv;
		public TextView numberTv;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			// 搜索
			String keywords = keywordsEt.getText().toString();
			// Empty input shows a tip and starts nothing.
			if (StringUtils.isNullOrEmpty(keywords)) {
				UIHelper.showTip(getActivity(),"关键词不能为空!");
			} else {
				Intent intent = new Intent(getActivity(), GoodsListActivity.class);
				intent.putExtra(GoodsListActivity.KEYWORDS, keywords);
				intent.putExtra(GoodsListActivity.IS_SEARCH, true);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 搜索
		Intent intent = new Intent(getActivity(), GoodsListActivity.class);
		// Position maps straight into arrays because this list adds no header rows.
		intent.putExtra(GoodsListActivity.KEYWORDS, arrays[position]);
		intent.putExtra(GoodsListActivity.IS_SEARCH, true);
		startActivity(intent);
	}
}
