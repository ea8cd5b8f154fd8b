/*
 * Home screen with an auto-rotating ad carousel above category buttons, plus a button for all
 * categories and a call button. loadAds fetches the ads each time the view is created and inflates
 * one page per ad into adViews, which AdAdapter serves to the ViewPager. It then starts a Timer
 * that advances the page. The timer runs on its own thread, so it computes the next index there
 * and posts the page change through the Handler. onPageSelected lights the matching dot, and the
 * category buttons open either the goods list filtered by a keyword or the all-categories screen.
 */
package cc.pelretra.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.pelretra.android.activity.AllCatActivity;
import cc.pelretra.android.activity.GoodsDetailsActivity;
import cc.pelretra.android.activity.GoodsListActivity;
import cc.pelretra.android.models.AdModel;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.NameValuePair;

public class GoodsFragment extends Fragment implements
		ViewPager.OnPageChangeListener,OnClickListener{
	private View nan,nv,yanshi,shuangren,fushi,runhua,tt,all,service_btn,catBtn;
	/**
	 * Pages shared by the adapter, the ad click handlers and the timer; loadAds only appends to
	 * it.
	 */
	private List<View> adViews = new ArrayList<View>();
	private AdAdapter adAdapter = new AdAdapter();
	private ViewPager viewPager;
	private Timer adTimer;
	private JSONService jsonService = new JSONServiceImpl();
	private Drawable defaultDrawable;
	private BitmapManager bitmapManager = new BitmapManager();
	private LinearLayout dots;
	/**
	 * Created with the fragment, so posted runnables run on that thread; the timer thread uses it
	 * because the pager must be changed from the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Sends an empty parameter list. On failure nothing happens: no pages are added and no
	 * rotation starts.
	 */
	private void loadAds(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		jsonService.loadAdas(getActivity(), params, new JSONCallback() {
			@Override
			public void onSuccess(JSONModel jsonModel) {
				final AdModel adModel = (AdModel) jsonModel;
				Activity activity = getActivity();
				// The response can arrive after the fragment has lost its activity; in that case
				// no pages are inflated.
				if(activity != null){
					for(int i=0;i<adModel.getAdItems().size();i++){
						// Kept in a final local so each page's click handler and image refer to
						// its own ad.
						final AdModel.AdItem ai = adModel.getAdItems().get(i);
						View ad_view = activity.getLayoutInflater().inflate(R.layout.ad_view,null);
						ad_view.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),GoodsDetailsActivity.class);
								// link_goods is parsed only on click; an ad whose link is empty or
								// not a number opens nothing.
								try {
									intent.putExtra(GoodsDetailsActivity.GOODS_ID, Integer.parseInt(ai.link_goods));
								} catch (NumberFormatException e) {
									return;
								}
								startActivity(intent);
							}
						});
						ImageView img = (ImageView) ad_view.findViewById(R.id.ad_iv);
						bitmapManager.loadBitmap(ai.path, img, defaultDrawable);
						adViews.add(ad_view);
					}
				}
				adAdapter.notifyDataSetChanged();
				viewPager.setVisibility(View.VISIBLE);
				// Cancelling any earlier timer keeps a single rotation running when ads are loaded
				// more than once.
				if (adTimer != null) {
					adTimer.cancel();
				}
				// Rotate the ad pages every 5 seconds, wrapping back after the last page
				adTimer = new Timer();
				adTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// With 3 ads and page 2 showing, index becomes 3 and wraps to 0; with no
						// ads it is always 0.
						int index = viewPager.getCurrentItem() + 1;
						if (index >= adViews.size()) {
							index = 0;
						}
						final int item = index;
						handler.post(new Runnable() {
							@Override
							public void run() {
								viewPager.setCurrentItem(item);
							}
						});
					}
				}, 0, 5000);
			}
			@Override
			public void onFail() {}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded before loadAds runs, so the ad images have a placeholder while they download.
		defaultDrawable = getResources().getDrawable(R.drawable.loading);
		View view = inflater.inflate(R.layout.goods,null);
		dots = (LinearLayout) view.findViewById(R.id.dots);
		catBtn = view.findViewById(R.id.cat_btn);
		catBtn.setOnClickListener(this);
		service_btn = view.findViewById(R.id.service_btn);
		service_btn.setOnClickListener(calllistener);
		viewPager = (ViewPager) view.findViewById(R.id.ad_content);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adAdapter);
		nan = view.findViewById(R.id.nan);
		nv = view.findViewById(R.id.nv);
		yanshi = view.findViewById(R.id.yanshi);
		shuangren = view.findViewById(R.id.shuangren);
		fushi = view.findViewById(R.id.fushi);
		runhua = view.findViewById(R.id.runhua);
		tt = view.findViewById(R.id.tt);
		all = view.findViewById(R.id.all);
		nan.setOnClickListener(this);
		nv.setOnClickListener(this);
		yanshi.setOnClickListener(this);
		shuangren.setOnClickListener(this);
		fushi.setOnClickListener(this);
		runhua.setOnClickListener(this);
		tt.setOnClickListener(this);
		all.setOnClickListener(this);
		loadAds();
		return view;
	}
	
	/**
	 * The rotation stops with the view; onCreateView loads the ads and starts it again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adTimer != null) {
			adTimer.cancel();
		}
	}

	/**
	 * The pages are prebuilt views, so instantiateItem only attaches adViews at that position and
	 * returns the same view as the page key, and isViewFromObject compares by identity. Saving and
	 * restoring do nothing, so no pager state is carried across.
	 */
	private class AdAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View view, int position, Object obj) {
			((ViewPager) view).removeView(adViews.get(position));
		}

		@Override
		public int getCount() {
			return adViews.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(adViews.get(position), 0);
			return adViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	@Override
	public void onPageSelected(int index) {
		// Every child of the dots layout is cast to ImageView in page order, and only the child
		// whose position equals the selected index gets the lit drawable.
		for(int i=0;i<dots.getChildCount();i++){
			ImageView iv = (ImageView) dots.getChildAt(i);
			if(index == i){
				iv.setImageResource(R.drawable.dot_on);
			}else{
				iv.setImageResource(R.drawable.dot_off);
			}
		}
	}
	/**
	 * Places a call to a fixed service number directly through ACTION_CALL.
	 */
	private OnClickListener calllistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent callIntent = new Intent();
			callIntent.setAction(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:4000000001"));
			startActivity(callIntent);
		}
	};
	private void gotoCatAll() {
		Intent intent = new Intent(getActivity(),AllCatActivity.class);
		startActivity(intent);
	}
	/**
	 * Maps each category button id to a fixed keyword. The all button's keyword only marks it for
	 * the category screen, the same screen cat_btn opens, and any other id leaves keywords null so
	 * nothing opens.
	 */
	@Override
	public void onClick(View v) {
		String keywords = null;
		switch (v.getId()) {
		case R.id.cat_btn:gotoCatAll();break;
		case R.id.nan:keywords = "男性用品";break;
		case R.id.nv:keywords = "女性用品";break;
		case R.id.yanshi:keywords = "延时助情";break;
		case R.id.shuangren:keywords = "双人情趣";break;
		case R.id.fushi:keywords = "情趣内衣";break;
		case R.id.runhua:keywords = "性爱润滑";break;
		case R.id.tt:keywords = "避孕安全";break;
		case R.id.all:keywords = "更多分类";break;
		default:break;
		}
		if(keywords != null){
			if(keywords.equals("更多分类")){
				Intent intent = new Intent(getActivity(),AllCatActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),GoodsListActivity.class);
				intent.putExtra(GoodsListActivity.KEYWORDS, keywords);
				startActivity(intent);
			}
		}
	}
}
