/*
 * Shows the shopping cart as a list fetched from a JSON service, switching between an empty-cart
 * tip panel and a cart panel with the total price and item count. Every refresh goes through
 * loadDatas: on view creation, when the fragment is shown again, on refreshCart, and after a
 * delete. A delete sends the same cart request with extra parameters, so one response both applies
 * the removal and returns the new cart. The adapter reads the shared goodsList field, which
 * loadDatas replaces before notifying the adapter. Row views carry their Goods as a tag, so the
 * click listeners know which item to open or delete.
 */
package cc.pelretra.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelretra.android.activity.GoodsDetailsActivity;
import cc.pelretra.android.activity.GoodsOrderActivity;
import cc.pelretra.android.models.CartList;
import cc.pelretra.android.models.CartList.Goods;
import cc.pelretra.android.models.JSONModel;
import cc.pelretra.android.models.ShippingInfo;
import cc.pelretra.android.service.JSONCallback;
import cc.pelretra.android.service.JSONService;
import cc.pelretra.android.service.JSONServiceImpl;
import cc.pelretra.android.utils.BitmapManager;
import cc.pelretra.android.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class CartFragment extends Fragment implements OnClickListener{
	private JSONService jsonService = new JSONServiceImpl();
	private TextView cartDescTv,cart_tip_tv;
	private TextView goodsPriceTv;
	private Button cartOrder;
	private ListView listView;
	private Drawable loadingDrawable;
	private View view;
	private View cart_tip_view,cart_info_view;
	private View progress_view,service_btn;
	
	/**
	 * Replaced rather than modified by each successful load; it starts empty so the adapter shows
	 * no rows before the first response arrives.
	 */
	private List<Goods> goodsList = new ArrayList<Goods>();
	/**
	 * Attached to each row's item view; reads the Goods that getView stored in the view's tag and
	 * opens the detail screen for its goods_id, or does nothing if the tag is absent.
	 */
	private OnClickListener goodsInfoListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Goods goods = (Goods)v.getTag();
			if(goods != null){
				Intent intent = new Intent(getActivity(),GoodsDetailsActivity.class);
				intent.putExtra(GoodsDetailsActivity.GOODS_ID, goods.goods_id);
				startActivity(intent);
			}
		}
	};
	/**
	 * MainActivity switches tabs by hiding and showing fragments, so this fires each time the cart
	 * tab becomes visible again, and reloading here picks up cart changes made on other screens.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden == false){
			loadDatas(null);
		}
	};
	
	/**
	 * A null params list means a plain fetch, while a non-null list adds request fields such as
	 * the delete action. The progress view stays up until one of the callbacks hides it, and on
	 * failure the previous list and panels are left as they were.
	 */
	private void loadDatas(List<NameValuePair> params){
		cart_tip_tv.setText("正在同步购物车...");
		progress_view.setVisibility(View.VISIBLE);
		jsonService.cartList(getActivity(), params, new JSONCallback() {

			@Override
			public void onSuccess(JSONModel jsonModel) {
				progress_view.setVisibility(View.GONE);
				CartList cartList = (CartList) jsonModel;
				// A count of zero shows only the tip panel; goodsList is not cleared on this
				// branch.
				if(cartList.getReal_goods_count() == 0){
					cart_tip_tv.setText("购物车还是空空的，还不去逛逛!");
					cart_info_view.setVisibility(View.GONE);
					cart_tip_view.setVisibility(View.VISIBLE);
				}else{
					goodsPriceTv.setText(cartList.getGoods_price());
					cartDescTv.setText("购物车共有" + cartList.getReal_goods_count() + "件商品");
					// The new list must be assigned before notifyDataSetChanged, because getCount
					// and getView read goodsList directly.
					goodsList = cartList.getGoodsList();
					adapter.notifyDataSetChanged();
					cart_info_view.setVisibility(View.VISIBLE);
					cart_tip_view.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFail() {
				progress_view.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Deletion reuses the cart request with act=delete and the row's rec_id, not its goods_id, so
	 * a single round trip removes the item and redraws the updated cart.
	 */
	private OnClickListener deleteListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Goods goods = (Goods) v.getTag();
            if(goods != null){
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("act", "delete"));
                params.add(new NameValuePair("id",String.valueOf(goods.rec_id)));
                progress_view.setVisibility(View.VISIBLE);
                loadDatas(params);
            }
        }
    };
    
	/**
	 * Created with the fragment, so it already exists when onCreateView attaches it to the list
	 * and when the first load notifies it.
	 */
	private CartAdapter adapter = new CartAdapter();
	private BitmapManager bitmapManager = new BitmapManager();
	/**
	 * ACTION_CALL places the call to the fixed service number directly instead of opening the
	 * dialer first.
	 */
	private OnClickListener callListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent callIntent = new Intent();
            callIntent.setAction(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:4000000000"));
            startActivity(callIntent);
        }
    };
    
	/**
	 * The view field is set only in onCreateView, so a call that arrives before the cart tab has
	 * built its view does nothing rather than touch unset widgets.
	 */
	public void refreshCart(){
		if(view != null){
			loadDatas(null);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.cart, null);
		service_btn = view.findViewById(R.id.service_btn);
		service_btn.setOnClickListener(callListener);
		cart_tip_tv = (TextView) view.findViewById(R.id.cart_tip_tv);
		cart_tip_view = view.findViewById(R.id.cart_tip_view);
		cart_info_view = view.findViewById(R.id.cart_info_view);
		cartOrder = (Button) view.findViewById(R.id.cart_order_btn);
		cartOrder.setOnClickListener(this);
		goodsPriceTv = (TextView) view.findViewById(R.id.goods_price_tv);
		cartDescTv = (TextView) view.findViewById(R.id.cart_desc_tv);
		// Placeholder that BitmapManager shows while each row thumbnail is still loading.
		loadingDrawable = getResources().getDrawable(R.drawable.loading);
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		progress_view = view.findViewById(R.id.progress_view);
		// First load; later loads come from onHiddenChanged, refreshCart and the delete listener.
		loadDatas(null);
		return view;
	}
	/**
	 * Shows a blocking progress dialog while shipping info loads. A postage of zero or less gets
	 * the same error tip as a failed request, so the order screen only opens with a positive
	 * postage carried in the intent.
	 */
	private void gotoCartOrder(){
		UIHelper.showProgressDialog(getActivity());
		jsonService.shipping(getActivity(), null, new JSONCallback() {
			
			@Override
			public void onSuccess(JSONModel jsonModel) {
				UIHelper.closeProgressDialog();
				ShippingInfo shippingInfo = (ShippingInfo) jsonModel;
				if(shippingInfo.getPostage() > 0){
					Intent intent = new Intent(getActivity(),GoodsOrderActivity.class);
					intent.putExtra(GoodsOrderActivity.SHIPPING_INFO, shippingInfo);
					startActivity(intent);
				}else{
					UIHelper.showTip(getActivity(), "获取数据失败!");
				}
			}
			
			@Override
			public void onFail() {
				UIHelper.closeProgressDialog();
				UIHelper.showTip(getActivity(), "获取数据失败!");
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the order button is routed here; the list rows and the call button have their own
		// listeners.
		switch(v.getId()){
		case R.id.cart_order_btn:
			gotoCartOrder();
			break;
		default:break;
		}
	}
	
	/**
	 * Rows are taken straight from goodsList by position, and getItem and getItemId return fixed
	 * values.
	 */
	private class CartAdapter extends BaseAdapter{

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

		/**
		 * Reuses convertView together with its cached ListViewItem holder when one is given,
		 * otherwise it inflates cart_item and stores a new holder as the tag. Listeners and tags
		 * are set again on every call because a recycled row may previously have shown a different
		 * item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ListViewItem listViewItem = null;
			if(convertView != null){
				view = convertView;
				listViewItem = (ListViewItem) view.getTag();
			}else{
				view = getActivity().getLayoutInflater().inflate(R.layout.cart_item, null);
				listViewItem = new ListViewItem();
				listViewItem.cart_item_view = view.findViewById(R.id.cart_item_view);
				listViewItem.goodsNameTv = (TextView) view.findViewById(R.id.goods_name_tv);
				listViewItem.goodsImageView = (ImageView) view.findViewById(R.id.goods_img_iv);
				listViewItem.goodsPriceTv = (TextView) view.findViewById(R.id.goods_price_tv);
				listViewItem.goodsNumberTv = (TextView) view.findViewById(R.id.goods_number_tv);
				listViewItem.del_btn = view.findViewById(R.id.del_btn);
				view.setTag(listViewItem);
			}
			Goods goods = goodsList.get(position);
			String url = goods.goods_thumb;
			// Called on every bind so that a recycled ImageView is given this row's thumbnail.
			bitmapManager.loadBitmap(url, listViewItem.goodsImageView, loadingDrawable);
			listViewItem.goodsNameTv.setText(goods.goods_name);
			listViewItem.goodsPriceTv.setText(goods.goods_price);
			// The quantity is prefixed with a multiplication sign, so a goods_number of 3 is shown
			// as ×3.
			listViewItem.goodsNumberTv.setText("×" + goods.goods_number);
			listViewItem.del_btn.setTag(goods);
			listViewItem.del_btn.setOnClickListener(deleteListener);
			listViewItem.cart_item_view.setOnClickListener(goodsInfoListener);
			listViewItem.cart_item_view.setTag(goods);
			return view;
		}
		
	}
	/**
	 * Holds a row's subviews so findViewById runs once per inflated row rather than on every bind.
	 */
	private class ListViewItem{
		View cart_item_view;
		TextView goodsNameTv;
		ImageView goodsImageView;
		TextView goodsPriceTv;
		TextView goodsNumberTv;
		View del_btn;
	}

}
