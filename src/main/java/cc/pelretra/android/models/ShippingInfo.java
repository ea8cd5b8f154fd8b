/*
 * Holds shipping and price figures parsed from a JSON object as floats. The constructor reads five
 * numeric keys with getDouble and narrows each to float. A missing key stops at that point: fields
 * set before it keep their values, the rest stay 0, and the error is printed.
 */
package cc.pelretra.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingInfo extends JSONModel {

	private static final long serialVersionUID = 5011743024235042605L;

	private float goods_amount;
	private float cod_price;
	private float cod_and_free_postage;
	private float online_and_free_postage;
	private float postage;
	
	
	
	
	public float getGoods_amount() {
		return goods_amount;
	}

	public void setGoods_amount(float goods_amount) {
		this.goods_amount = goods_amount;
	}

	public float getCod_price() {
		return cod_price;
	}

	public void setCod_price(float cod_price) {
		this.cod_price = cod_price;
	}

	public float getCod_and_free_postage() {
		return cod_and_free_postage;
	}

	public void setCod_and_free_postage(float cod_and_free_postage) {
		this.cod_and_free_postage = cod_and_free_postage;
	}

	public float getOnline_and_free_postage() {
		return online_and_free_postage;
	}

	public void setOnline_and_free_postage(float online_and_free_postage) {
		this.online_and_free_postage = online_and_free_postage;
	}

	public float getPostage() {
		return postage;
	}

	public void setPostage(float postage) {
		this.postage = postage;
	}

	
	/**
	 * Every value here is numeric, so a field that was never parsed is 0, not null; callers cannot
	 * tell a missing key from a real zero.
	 */
	public ShippingInfo(JSONObject jsonObject){
        super(jsonObject);
        try {
			// goods_amount is read last, so it is the first figure lost if any earlier key is
			// absent.
			setCod_price((float)jsonObject.getDouble("cod_price"));
			setCod_and_free_postage((float)jsonObject.getDouble("cod_and_free_postage"));
			setOnline_and_free_postage((float)jsonObject.getDouble("online_and_free_postage"));
			setPostage((float)jsonObject.getDouble("postage"));
			setGoods_amount((float)jsonObject.getDouble("goods_amount"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        
       
	}
	
	
	
		
	
	
}
