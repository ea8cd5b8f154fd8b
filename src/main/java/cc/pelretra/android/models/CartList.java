/*
 * Turns a cart response object into totals and a list of line items. The constructor reads the
 * "total" object first, then each entry of "goods_list" into a Goods record. Parsing stops at the
 * first missing or unconvertible key and prints the error, keeping whatever was set before. A bad
 * line item therefore leaves the totals filled but the list partial, and a bad total leaves the
 * list empty.
 */
package cc.pelretra.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartList extends JSONModel{

    /**
     * Starts empty and is only appended to by the constructor, so a failed parse yields an empty
     * or partial list rather than null.
     */
    private List<Goods> goodsList = new ArrayList<Goods>();
    private String goods_price;
    private String market_price;
    private String saving;
    private String save_rate;
    /**
     * Unlike the other totals, which are kept as display strings, this is read as a number and
     * narrowed from double to float.
     */
    private float goods_amount;
    private int real_goods_count;
    private int virtual_goods_count;

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * A missing "total" object throws before "goods_list" is read, so no line items are parsed
     * either.
     */
    public CartList(JSONObject jsonObject){
        super(jsonObject);
        try {
            JSONObject totalObject = jsonObject.getJSONObject("total");
            setGoods_price(totalObject.getString("goods_price"));
            setMarket_price(totalObject.getString("market_price"));
            setSaving(totalObject.getString("saving"));
            setSave_rate(totalObject.getString("save_rate"));
            // getDouble then a float cast: 12.34 as double becomes roughly 12.34f, losing
            // precision past about seven significant digits.
            setGoods_amount((float) totalObject.getDouble("goods_amount"));
            setReal_goods_count(totalObject.getInt("real_goods_count"));
            setVirtual_goods_count(totalObject.getInt("virtual_goods_count"));

            JSONArray jsonArray = jsonObject.getJSONArray("goods_list");

            // Each Goods is added only after all 22 of its keys are read, so a line item with any
            // key missing is dropped whole and later items are never reached.
            for (int i = 0; i < jsonArray.length() ; i++) {
                JSONObject goodsJSON = jsonArray.getJSONObject(i);
                Goods goods = new Goods();
                goods.rec_id = goodsJSON.getInt("rec_id");
                goods.user_id = goodsJSON.getInt("user_id");
                goods.session_id = goodsJSON.getString("session_id");
                goods.goods_id = goodsJSON.getInt("goods_id");
                goods.goods_sn = goodsJSON.getString("goods_sn");
                goods.product_id = goodsJSON.getInt("product_id");
                goods.goods_name = goodsJSON.getString("goods_name");
                goods.market_price = goodsJSON.getString("market_price");
                goods.goods_price = goodsJSON.getString("goods_price");
                goods.goods_number = goodsJSON.getInt("goods_number");
                goods.goods_attr = goodsJSON.getString("goods_attr");
                goods.is_real = goodsJSON.getInt("is_real");
                goods.extension_code = goodsJSON.getString("extension_code");
                goods.parent_id = goodsJSON.getInt("parent_id");
                goods.rec_type = goodsJSON.getInt("rec_type");
                goods.is_gift = goodsJSON.getInt("is_gift");
                goods.is_shipping = goodsJSON.getInt("is_shipping");
                goods.can_handsel = goodsJSON.getInt("can_handsel");
                goods.goods_attr_id = goodsJSON.getString("goods_attr_id");
                goods.pid = goodsJSON.getInt("pid");
                goods.subtotal = goodsJSON.getString("subtotal");
                goods.goods_thumb = goodsJSON.getString("goods_thumb");
                goodsList.add(goods);
            }

        } catch (JSONException e) {
            // The exception is printed and swallowed, so callers get an object whose fields past
            // the failure point keep their defaults: null for strings, 0 for numbers.
            e.printStackTrace();
        }
    }


    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getSaving() {
        return saving;
    }

    public void setSaving(String saving) {
        this.saving = saving;
    }

    public String getSave_rate() {
        return save_rate;
    }

    public void setSave_rate(String save_rate) {
        this.save_rate = save_rate;
    }

    public float getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(float goods_amount) {
        this.goods_amount = goods_amount;
    }

    public int getReal_goods_count() {
        return real_goods_count;
    }

    public void setReal_goods_count(int real_goods_count) {
        this.real_goods_count = real_goods_count;
    }

    public int getVirtual_goods_count() {
        return virtual_goods_count;
    }

    public void setVirtual_goods_count(int virtual_goods_count) {
        this.virtual_goods_count = virtual_goods_count;
    }

    /**
     * One cart line, copied field by field from a "goods_list" entry with the same key names;
     * prices and subtotal stay strings as sent.
     */
    public static class Goods{
        public int rec_id ;
        public int user_id ;
        public String session_id ;
        public int goods_id ;
        public String goods_sn ;
        public int product_id ;
        public String goods_name ;
        public String market_price ;
        public String goods_price ;
        public int goods_number ;
        public String goods_attr ;
        public int is_real ;
        public String extension_code ;
        public int parent_id ;
        public int rec_type ;
        public int is_gift ;
        public int is_shipping ;
        public int can_handsel ;
        public String goods_attr_id ;
        public int pid ;
        public String subtotal ;
        public String goods_thumb ;
    }

}
