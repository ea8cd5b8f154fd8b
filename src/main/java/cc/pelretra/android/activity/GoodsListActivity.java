/*
 * Shows a paged, sortable list of goods for a category or a search keyword and opens the detail
 * screen for a tapped item. Every load goes through loadDatas, which sends the page, keywords,
 * sort key and order to the goods list URL. Its callback either replaces the list (after a pull or
 * requested refresh) or appends to it (after the footer button), then rebuilds the category grid
 * and shows or hides the footer. The fields pageIndex, refresh, sort and priceOrder are shared
 * between the click handlers and that callback, and are the only state carried between requests.
 */
package cc.pelretra.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.pelretra.android.BaseActivity;
import cc.pelretra.android.R;
import cc.pelretra.android.config.Urls;
import cc.pelretra.android.models.GoodsList;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.ui.PullToRefreshListView;
import cc.pelretra.android.utils.BitmapManager;
import cc.pelretra.android.utils.DisplayUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class GoodsListActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

    public static final String TAG = "GoodsListActivity";
    public static final String KEYWORDS = "KEYWORDS";
    public static final String IS_SEARCH = "IS_SEARCH";
    private View backBtn;//返回按钮
    private View cat_btn; //分类切换按钮
    private GridView gridView; //分类列表
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Backing data for CatAdapter; the load callback clears it only on a refresh, so "load more"
     * pages accumulate here in server order.
     */
    private List<GoodsList.Goods> goodsList = new ArrayList<GoodsList.Goods>();
    private CatAdapter catAdapter;
    private Button button; //加载更多按钮
    private View footerView; //底部加载Item
    private TextView titleTv; //标题内容
    private String catName; //分类名称

    private BitmapManager bitmapManager = new BitmapManager();
    private Drawable loadingDrawable; //默认加载图片

    private View sort_bar; //排序条
    private View sortDefaultBtn, sortHotBtn, sortPriceBtn, sortTimeBtn; //排序按钮

    /**
     * Start offset of the next underline animation; it holds the last target so each slide begins
     * where the previous one stopped.
     */
    private int fromXDelta = 0;
    private int fromYDelta = 0;
    private View tablineView; //排序下划线
    private int tabWidth;
    private int spaceWidth;

    /**
     * Index order matches the sort buttons: 0 default, 1 hot, 2 price, 3 time, as wired in
     * onClick.
     */
    private String[] sortKeyWords = {"sort_order", "goods_id", "shop_price", "last_update"};
    private String sort = sortKeyWords[0];

    private GridCatAdapter gridCatAdapter;

    private String keywords;
    private boolean isSearch = false;//是否为搜索
    JSONService jsonService = new JSONServiceImpl();
    /**
     * One-based page to request; it is overwritten by the page index the server reports after each
     * successful load.
     */
    private int pageIndex = 1;
    /**
     * Only sent when sorting by shop_price; starts at "desc", so the first price-button tap flips
     * it and requests ascending order.
     */
    private String priceOrder = "desc";
    /**
     * Set by onRefresh before a load so the success callback knows to clear the old rows first.
     */
    private boolean refresh = false;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Switches the sort key and slides the underline to the chosen tab; it does not reload, so
     * callers request a refresh afterwards.
     */
    private void setCurrentTab(int index) {
        sort = sortKeyWords[index];
        // Each tab slot is tabWidth plus two gaps wide; with a 1080 px screen, tabWidth is 216 and
        // spaceWidth 27, so index 2 gives 216*2 + 2*27*2 = 540.
        int toXDelta = (tabWidth) * index + 2 * spaceWidth * index; // 目标位置
        // 动画效果
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, fromYDelta);
        animation.setDuration(200);
        // Keeps the underline at the end position after the animation; the view's layout position
        // itself stays at the first tab, which is why offsets are measured from 0.
        animation.setFillAfter(true);

        // 开始动画
        tablineView.startAnimation(animation);
        fromXDelta = toXDelta;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cat_list);

        gridView = (GridView) findViewById(R.id.cat_grid);
        // Picking a category replaces the keywords, resets to the default sort and reloads from
        // page one.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridView.setVisibility(View.GONE);
                keywords = gridCatAdapter.getCat(position);
                titleTv.setText(keywords);
                setCurrentTab(0);
                pullToRefreshListView.requestRefresh();
            }
        });//设置选中事件

        //分类按钮
        cat_btn = findViewById(R.id.cat_btn);
        cat_btn.setOnClickListener(this);

        //给搜索Activity使用
        isSearch = getIntent().getBooleanExtra(IS_SEARCH, false);

        //排序
        sort_bar = findViewById(R.id.sort_bar);

        // Sorting is offered only when browsing a category, not for search results.
        if (isSearch) {
            sort_bar.setVisibility(View.GONE);
        } else {
            sort_bar.setVisibility(View.VISIBLE);
        }

        sortDefaultBtn = findViewById(R.id.sort_default_btn);
        sortHotBtn = findViewById(R.id.sort_hot_btn);
        sortPriceBtn = findViewById(R.id.sort_price_btn);
        sortTimeBtn = findViewById(R.id.sort_time_btn);

        sortDefaultBtn.setOnClickListener(this);
        sortHotBtn.setOnClickListener(this);
        sortPriceBtn.setOnClickListener(this);
        sortTimeBtn.setOnClickListener(this);

        //排序 线条
        tablineView = findViewById(R.id.tab_line_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tablineView.getLayoutParams();
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The screen is split into four equal slots; the underline takes a fifth of the width and
        // sits centered in its slot with one gap of (slot minus underline) / 2 on each side.
        tabWidth = screenWidth / 5;
        // With width 1080: 1080 - 864 = 216, divided by 8 gives a 27 px gap, and 216 + 2*27 = 270
        // is one quarter of the screen.
        spaceWidth = (screenWidth - tabWidth * 4) / 8;
        layoutParams.width = tabWidth;
        layoutParams.leftMargin = spaceWidth;
        tablineView.setLayoutParams(layoutParams);

        loadingDrawable = getResources().getDrawable(R.drawable.loading);
        catAdapter = new CatAdapter();
        //底部Item
        footerView = getLayoutInflater().inflate(R.layout.more_footer, null);
        button = (Button) footerView.findViewById(R.id.more_btn);
        button.setOnClickListener(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        pullToRefreshListView.addFooterView(footerView); //添加底部Item
        pullToRefreshListView.setAdapter(catAdapter);
        // The footer stays hidden until a response reports more pages.
        pullToRefreshListView.hideFooterView();
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(this);

        catName = getIntent().getStringExtra(KEYWORDS);
        titleTv = (TextView) findViewById(R.id.title_tv);
        // A missing extra leaves keywords null and the title unchanged; the first load still runs.
        if (catName != null) {
            titleTv.setText(catName);
            keywords = catName;
        }
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        // Triggers onRefresh, which performs the initial load with refresh set and page 1.
        pullToRefreshListView.requestRefresh();
    }

    /**
     * 读取数据
     */
    private void loadDatas() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("page_index", String.valueOf
                (pageIndex)));
        params.add(new NameValuePair("keywords", keywords));
        params.add(new NameValuePair("sort", sort));
        params.add(new NameValuePair("type", isSearch ? "search" : "category"));
        Log.d(TAG, "keywords=" + keywords);
        // Only the price sort honors the toggled direction; every other sort always asks for
        // descending order.
        if (sort.equals("shop_price")) {
            params.add(new NameValuePair("order", priceOrder));
        } else {
            params.add(new NameValuePair("order", "desc"));
        }

        jsonService.goodsList(this, Urls.GOODS_LIST, params, new JSONCallback() {
            @Override
            public void onSuccess(JSONModel jsonModel) {
                // Stops the pull indicator for both refresh and "load more" responses.
                pullToRefreshListView.onRefreshComplete();
                GoodsList list = (GoodsList) jsonModel;
                if (refresh) {
                    refresh = false;
                    goodsList.clear();
                }
                goodsList.addAll(list.getGoodsList());
                catAdapter.notifyDataSetChanged();

                pageIndex = list.getPageIndex();

                //初始化分类
                if (list.getCats().size() > 0) {
                    gridCatAdapter = new GridCatAdapter(list.getCats());
                    gridView.setAdapter(gridCatAdapter);
                    cat_btn.setVisibility(View.VISIBLE);
                } else {
                    cat_btn.setVisibility(View.GONE);
                }

                // More pages remain while the reported page is below the page count; the button
                // text is reset here because a "load more" click changed it to a loading label.
                if (list.getPageIndex() < list.getPageCount()) {
                    button.setText("加载更多");
                    button.setEnabled(true);
                    //底部添加一项
                    pullToRefreshListView.showFooterView();
                } else {
                    //隐藏
                    pullToRefreshListView.hideFooterView();
                }
            }

            @Override
            public void onFail() {
                pullToRefreshListView.onRefreshComplete();
                // A failed "load more" steps back a page and enables the button again for a retry.
                if (!refresh) {
                    pageIndex--;
                    button.setText("加载更多");
                    button.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: { // 返回
                finish();
                break;
            }
            case R.id.cat_btn: { // 分类切换
                // Toggles the category grid between hidden and shown.
                gridView.setVisibility(View.GONE != gridView.getVisibility() ? View.GONE : View.VISIBLE);
                break;
            }
            case R.id.sort_default_btn: {
                setCurrentTab(0);
                pullToRefreshListView.requestRefresh();
                break;
            }
            case R.id.sort_hot_btn: {
                setCurrentTab(1);
                pullToRefreshListView.requestRefresh();
                break;
            }
            case R.id.sort_price_btn: {
                setCurrentTab(2);
                // Each tap on the price tab flips the direction, so repeated taps alternate asc,
                // desc, asc and so on.
                priceOrder = priceOrder.equals("asc") ? "desc" : "asc";
                pullToRefreshListView.requestRefresh();
                break;
            }
            case R.id.sort_time_btn: {
                setCurrentTab(3);
                pullToRefreshListView.requestRefresh();
                break;
            }
            case R.id.more_btn: { //加载更多
                // The page is advanced before the request; the failure callback steps it back.
                pageIndex++;
                button.setText("正在加载中...");
                // Disabling the button blocks a second click from requesting the same page again
                // while this one is in flight.
                button.setEnabled(false);
                loadDatas();
                Log.i("HEHE", "pageIndex=" + pageIndex);
                break;
            }
        }

    }

    //下拉刷新事件
    @Override
    public void onRefresh() {
        // Called for pull gestures and for every requestRefresh in this class; the flag must be
        // set before loadDatas so the success callback clears the old rows.
        refresh = true;
        pageIndex = 1;
        loadDatas();
    }

    /**
     * 由于第0行为索引，第一行为Item 所以这里减1
     *
     * @param parent   the AdapterView where the click happened
     * @param view     the view within the AdapterView that was clicked
     * @param position the position of the view in the adapter
     * @param id       the row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //需要减1
        position--;
        // After the shift, the header gives -1 and the footer row gives goodsList.size(), so both
        // are rejected and only real goods open the detail screen.
        if (position >= 0 && position < goodsList.size()) {
            GoodsList.Goods goods = goodsList.get(position);
            Intent intent = new Intent(this, GoodsDetailsActivity.class);
            intent.putExtra(GoodsDetailsActivity.GOODS_ID, goods.goods_id);
            startActivity(intent);
        }
    }

    /**
     * Adapter for the goods rows, reading directly from goodsList, so notifyDataSetChanged after
     * each load is enough to redraw.
     */
    private class CatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return goodsList.size();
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
            View rowView;
            ListViewItem listViewItem;
            // Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
            // new row is inflated.
            if (convertView != null) {
                rowView = convertView;
                listViewItem = (ListViewItem) rowView.getTag();
            } else {
                rowView = getLayoutInflater().inflate(R.layout.cat_item, null);
                listViewItem = new ListViewItem();

                listViewItem.salesCountTv = (TextView) rowView
                        .findViewById(R.id.sales_count_tv);
                listViewItem.commentNumTv = (TextView) rowView
                        .findViewById(R.id.comment_count_tv);
                listViewItem.marketPriceTv = (TextView) rowView
                        .findViewById(R.id.market_price_tv);
                listViewItem.shopPriceTv = (TextView) rowView
                        .findViewById(R.id.shop_price_tv);
                listViewItem.goodsNameTv = (TextView) rowView
                        .findViewById(R.id.goods_name_tv);
                listViewItem.goodsImageIv = (ImageView) rowView
                        .findViewById(R.id.goods_img_iv);

                rowView.setTag(listViewItem);
            }
            GoodsList.Goods goods = goodsList.get(position);
            listViewItem.salesCountTv.setText("销售:"+goods.sales_count);
            listViewItem.commentNumTv.setText("评论:"+goods.comment_count);
            listViewItem.goodsNameTv.setText(goods.goods_name);
            // Loads the thumbnail into the row's image view, with loadingDrawable as the
            // placeholder image.
            bitmapManager.loadBitmap(goods.goods_thumb, listViewItem.goodsImageIv, loadingDrawable);
            listViewItem.shopPriceTv.setText(goods.shop_price);
            listViewItem.marketPriceTv.setText(goods.market_price);
            //划线
            listViewItem.marketPriceTv.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            return rowView;
        }
    }

    /**
     * View holder for one goods row, stored as the row view's tag.
     */
    public class ListViewItem {
        public TextView salesCountTv, commentNumTv, marketPriceTv,
                shopPriceTv, goodsNameTv;
        public ImageView goodsImageIv;
    }

    /**
     * Adapter for the category grid; it keeps the name list from the response it was built with,
     * and getCat maps a grid click back to a name.
     */
    private class GridCatAdapter extends BaseAdapter {

        private List<String> names;

        public GridCatAdapter(List<String> names) {
            this.names = names;
        }

        public String getCat(int pos) {
            return names.get(pos);
        }

        @Override
        public int getCount() {
            return names.size();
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
            // A fresh centered white label is built for each call; convertView is not reused.
            TextView textView = new TextView(GoodsListActivity.this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(names.get(position));
            textView.setTextColor(Color.WHITE);
            // Sets a minimum height of 40 dp, converted to pixels for the current screen density.
            textView.setMinHeight(DisplayUtil.dip2px(GoodsListActivity.this, 40));
            return textView;
        }
    }
}
