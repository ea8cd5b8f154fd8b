/*
 * Builds a single goods detail record from a JSON object: scalar fields, a property list, image
 * paths and grouped specification options. The constructor reads the scalar keys first, then the
 * "properties", "images" and "specification" arrays in that order. A missing key stops parsing
 * there, so later collections stay empty. Each SpecificationValue copies its group's name and
 * type, so a chosen value can be handled without its Specification.
 */
package cc.pelretra.android.models;

import cc.pelretra.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo extends JSONModel {
    private String goods_id;
    private String cat_id;
    private String goods_sn;
    private String goods_name;
    private String click_count;
    private String market_price;
    private String shop_price;
    private String goods_brand;
    
    
    /**
     * The numeric form of the shop price, read from "shop_price_simple", while shop_price keeps
     * the display string.
     */
    private float shopPriceSimple;
    
    
    /**
     * Name and value pairs from "properties", kept in the order the array lists them.
     */
    private List<NameValuePair> props = new ArrayList<NameValuePair>();
    

    public List<NameValuePair> getProps() {
		return props;
	}

	public void setProps(List<NameValuePair> props) {
		this.props = props;
	}

	public List<Specification> getSpecifications() {
		return specifications;
	}

	public void setSpecifications(List<Specification> specifications) {
		this.specifications = specifications;
	}
	/**
	 * Declared after the accessors above, but field initializers still run before the constructor
	 * body, so it is never null when the constructor adds to it.
	 */
	private List<Specification> specifications = new ArrayList<Specification>();

    
	public float getShopPriceSimple() {
		return shopPriceSimple;
	}

	public void setShopPriceSimple(float shopPriceSimple) {
		this.shopPriceSimple = shopPriceSimple;
	}

	public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getGoods_sn() {
        return goods_sn;
    }

    public void setGoods_sn(String goods_sn) {
        this.goods_sn = goods_sn;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getClick_count() {
        return click_count;
    }

    public void setClick_count(String click_count) {
        this.click_count = click_count;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getShop_price() {
        return shop_price;
    }

    public void setShop_price(String shop_price) {
        this.shop_price = shop_price;
    }

    public String getGoods_brand() {
        return goods_brand;
    }

    
    public void setGoods_brand(String goods_brand) {
        this.goods_brand = goods_brand;
    }

	
	/**
	 * Image entries from "images", stored as plain strings in array order.
	 */
	private List<String> images = new ArrayList<String>();

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
	
	/**
	 * Key order sets what survives a failure: if "images" is missing, properties are already
	 * filled but images and specifications stay empty.
	 */
	public GoodsInfo(JSONObject jsonObject) {
        super(jsonObject);
        //goods_id; cat_id; goods_sn; goods_name; click_count; market_price; shop_price; goods_brand
        try {
	        setGoods_id(jsonObject.getString("goods_id"));
	        setCat_id(jsonObject.getString("cat_id"));
	        setGoods_sn(jsonObject.getString("goods_sn"));
	        setGoods_name(jsonObject.getString("goods_name"));
	        setClick_count(jsonObject.getString("click_count"));
	        setMarket_price(jsonObject.getString("market_price"));
	        setShop_price(jsonObject.getString("shop_price"));
	        setGoods_brand(jsonObject.getString("goods_brand"));
	        setShopPriceSimple((float)jsonObject.getDouble("shop_price_simple"));
	        JSONArray propertiesArray = jsonObject.getJSONArray("properties");
	        for(int i = 0;i < propertiesArray.length();i++){
	        	JSONObject object = propertiesArray.getJSONObject(i);
	        	// Each property object must have both "name" and "value", or getString throws and
	        	// the rest of parsing is skipped.
	        	NameValuePair nameValuePair = new NameValuePair(object.getString("name"), object.getString("value"));
	        	props.add(nameValuePair);
	        }
	        
	        
	        JSONArray imageArray = jsonObject.getJSONArray("images");
	        for(int i = 0;i < imageArray.length();i++){
	        	images.add(imageArray.getString(i));
	        }
	        
	        JSONArray specificationArray  = jsonObject.getJSONArray("specification");
	        for(int i=0 ;i< specificationArray.length();i++){
	        	JSONObject object = specificationArray.getJSONObject(i);
	        	Specification specification = new Specification();
	        	specification.attr_type = object.getInt("attr_type");
	        	specification.name = object.getString("name");
	        	JSONArray values = object.getJSONArray("values");
	        	// A Specification is added to the list only after all of its values are parsed, so
	        	// a broken value drops its whole group.
	        	for(int j=0 ;j< values.length();j++){
	        		JSONObject sv = values.getJSONObject(j);
	        		SpecificationValue specificationValue = new SpecificationValue();
	        		specificationValue.format_price = sv.getString("format_price");
	        		specificationValue.label = sv.getString("label");
	        		// An empty price string becomes 0. Otherwise Float.parseFloat is used: "12.5"
	        		// gives 12.5f, and text that is not a number throws NumberFormatException,
	        		// which the JSONException handler does not catch.
	        		specificationValue.price = StringUtils.isNullOrEmpty(sv.getString("price")) ? 0:Float.parseFloat(sv.getString("price"));
	        		specificationValue.id = sv.getString("id");
	        		// Copies the group's name and attr_type onto each value, which works because
	        		// both were set on the Specification before this inner loop.
	        		specificationValue.specName = specification.name;
	        		specificationValue.attr_type = specification.attr_type;
	        		specification.specificationValues.add(specificationValue);
	        	}
	        	specifications.add(specification);
	        }	        
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	
	/**
	 * Declared as an inner, non-static class, so each instance is tied to an enclosing GoodsInfo
	 * and is created through one.
	 */
	public class Specification{
		public int attr_type;
		public String name;
		public List<SpecificationValue> specificationValues = new ArrayList<SpecificationValue>();
	}
	public class SpecificationValue{
		public int attr_type;
		public String format_price;
		public String label;
		public float price;
		public String specName;
		public String id;
	}

    
    

}
