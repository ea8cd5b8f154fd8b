/*
 * Parses a paged goods list response into page numbers, optional category strings and Goods
 * records. The constructor reads the optional "cat" array first, then the three page fields, then
 * the "goods" array. Any missing or unconvertible key after "cat" stops parsing there, prints the
 * error and leaves later fields at defaults.
 */
package cc.pelretra.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsList extends JSONModel {
    /**
     * Fixed so the serialized form of this Serializable model stays stable across builds.
     */
    private static final long serialVersionUID = -6077568890708924883L;
    private int pageIndex;
    private int pageSize;
    private int pageCount;
    private List<Goods> goodsList = new ArrayList<Goods>();

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
    
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Filled only when the response has a "cat" key; otherwise it stays empty, not null.
     */
    private List<String> cats = new ArrayList<String>();
    
    
    
    public List<String> getCats() {
		return cats;
	}

	public void setCats(List<String> cats) {
		this.cats = cats;
	}

	public GoodsList(JSONObject jsonObject){
        super(jsonObject);
        try {
            // has() guards this key, so a response without categories still parses. The page and
            // goods keys have no such guard and are required.
            if(jsonObject.has("cat")){
            	JSONArray catArray = jsonObject.getJSONArray("cat");
                for(int i = 0;i < catArray.length();i++){
                	String cat = catArray.getString(i);
                	cats.add(cat);
                }
            }
            
            // Read before "goods", so a page with a broken goods entry still reports its index,
            // size and count.
            setPageIndex(jsonObject.getInt("page_index"));
            setPageSize(jsonObject.getInt("page_size"));
            setPageCount(jsonObject.getInt("page_count"));
        	
            JSONArray goodsJSONS = jsonObject.getJSONArray("goods");
            for(int i=0;i<goodsJSONS.length();i++){
                JSONObject goodsJSON = goodsJSONS.getJSONObject(i);
                Goods goods = new Goods();
                goods.goods_id = goodsJSON.getInt("goods_id");
                goods.goods_name = goodsJSON.getString("goods_name");
                goods.cat_id = goodsJSON.getInt("cat_id");
                goods.market_price = goodsJSON.getString("market_price");
                goods.shop_price = goodsJSON.getString("shop_price");
                goods.type = goodsJSON.getInt("type");
                goods.goods_thumb = goodsJSON.getString("goods_thumb");
                goods.sales_count = goodsJSON.getInt("sales_count");
                goods.comment_count = goodsJSON.getInt("comment_count");
                goodsList.add(goods);
            }

			
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * One goods summary row; prices are kept as the strings the server sends, and ids and counts
     * as ints.
     */
    public static class Goods{
        public int goods_id;
        public String goods_name;
        public int cat_id;
        public String market_price;
        public String shop_price;
        public int type ;
        public String goods_thumb;
        public int sales_count;
        public int comment_count;
    }
}
