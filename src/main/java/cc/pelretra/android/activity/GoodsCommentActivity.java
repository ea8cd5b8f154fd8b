/*
 * Shows paged comments for one product, whose id comes from the GOODS_ID extra. Pull-to-refresh
 * resets to page 1 and sets the refresh flag, while the footer's more button advances pageIndex
 * and disables itself. Both go through loadDatas, whose callback uses the flag to decide whether
 * to clear the list before appending the page, and shows the footer only while more pages remain.
 * The adapter renders the shared comments list.
 */
package cc.pelretra.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.models.CommentList;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.ui.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class GoodsCommentActivity extends BaseActivity implements PullToRefreshListView.OnRefreshListener,AdapterView.OnItemClickListener,View.OnClickListener{
	public static final String GOODS_ID = "GOODS_ID";
	
	private View backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private String goodsId;
	/**
	 * True while a page-1 reload is in flight; the success callback clears the list and resets it.
	 */
	private boolean refresh = false;
	private JSONService jsonService = new JSONServiceImpl();
	/**
	 * 1-based page number sent with each request, 20 comments per page.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private View moreFooter;
	private Button moreBtn;
	private GoodsCommentAdapter commentAdapter = new GoodsCommentAdapter();
	private List<CommentList.Comment> comments = new ArrayList<CommentList.Comment>();
	
	@Override
	public void onPause() {
		super.onPause();
		// Analytics session is paused and resumed together with the activity.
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
		
		this.goodsId = this.getIntent().getStringExtra(GOODS_ID);
		setContentView(R.layout.goods_comment);
		
		moreFooter = this.getLayoutInflater().inflate(R.layout.more_footer, null);
		this.moreBtn = (Button) moreFooter.findViewById(R.id.more_btn);
		this.moreBtn.setOnClickListener(this);
		
		backBtn = this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		pullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.list_view);
		
		// The footer is added before setAdapter, an order ListView requires on older platform
		// versions.
		pullToRefreshListView.addFooterView(moreFooter);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnItemClickListener(this);
		// Footer stays hidden until a response shows that more pages exist.
		pullToRefreshListView.hideFooterView();
		pullToRefreshListView.setAdapter(commentAdapter);
		pullToRefreshListView.requestRefresh();
	}

	public void onRefresh() {
		refresh = true;
		pageIndex =1;
		loadDatas();
	}
	
	/**
	 * Sends goods_id, pageIndex and pageSize to the comments service and treats the response as a
	 * CommentList.
	 */
	private void loadDatas() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("goods_id", goodsId));
			params.add(new NameValuePair("pageIndex", String.valueOf(pageIndex)));
			params.add(new NameValuePair("pageSize", String.valueOf(pageSize)));
			
			jsonService.comments(this, params, new JSONCallback() {
				public void onSuccess(JSONModel jsonModel) {
					pullToRefreshListView.onRefreshComplete();
					CommentList commentList = (CommentList) jsonModel;
					// Only a refresh clears the list; a more-page response appends, so page 2 rows
					// follow page 1.
					if (refresh) {
						refresh = false;
						comments.clear();
					}
					
					// With pageIndex 1 and pageCount 3 the footer appears with the button
					// re-enabled; at page 3 of 3 it is hidden.
					if (commentList.getPageIndex() < commentList.getPageCount() ) {
						moreBtn.setText("查看更多");
						moreBtn.setEnabled(true);
						pullToRefreshListView.showFooterView();
					}else {
						pullToRefreshListView.hideFooterView();
					}
					
					GoodsCommentActivity.this.comments.addAll(commentList.getComments());
					commentAdapter.notifyDataSetChanged();
				}
				public void onFail() {
					pullToRefreshListView.onRefreshComplete();
					// A failed more-page request steps pageIndex back, so the next tap asks for
					// the same page again: tapping at page 2 moves to 3, the failure returns it to
					// 2.
					if (!refresh) {
						pageIndex--;
						moreBtn.setText("查看更多");
						moreBtn.setEnabled(true);
					}
				}
			});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
			
		case R.id.more_btn:
			// Incremented before loading so the request asks for the next page; disabling the
			// button keeps a second tap from skipping a page while one is loading.
			pageIndex ++;
			moreBtn.setText("正在加载更多...");
			moreBtn.setEnabled(false);
			loadDatas();
			break;
		}
	}
	
	
	private class GoodsCommentAdapter extends BaseAdapter {

		public int getCount() {
			return comments.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			ListViewItem listViewItem = null;
			if (convertView != null) {
				rowView = convertView;
				listViewItem = (ListViewItem) rowView.getTag();
			} else {
				listViewItem = new ListViewItem();
				rowView = GoodsCommentActivity.this.getLayoutInflater().inflate(R.layout.goods_comment_item, null);
				listViewItem.usernameTv = (TextView) rowView.findViewById(R.id.username_tv);
				listViewItem.contentTV = (TextView) rowView.findViewById(R.id.content_tv);
				listViewItem.starWarpView = (LinearLayout) rowView.findViewById(R.id.star_warp_view);
				rowView.setTag(listViewItem);
			}
			
			// Rows read comments by position; removeAllViews empties the star container a recycled
			// row may still hold.
			CommentList.Comment comment = comments.get(position);
			listViewItem.usernameTv.setText(comment.username);
			listViewItem.contentTV.setText(comment.content);
			listViewItem.starWarpView.removeAllViews();
			
			return rowView;
		}
	}

	public class ListViewItem {
		public TextView usernameTv;
		public TextView contentTV;
		public LinearLayout starWarpView;
		
	}
}
