/*
 * Parses an order-details reply into strings for the order header, statuses, delivery details and
 * preformatted amounts, plus one GoodsItem per entry of goods_items. Every read uses a throwing
 * getter. The constructor catches the first JSONException and logs it, and later fields stay
 * unset.
 */
package cc.pelretra.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsModel extends JSONModel {
    private static final long serialVersionUID = 1L;
    private String order_sn;
    private String order_status;
    private String pay_status;
    private String shipping_status;
    private String consignee;
    private String tel;
    private String address;
    private String formated_goods_amount;
    private String formated_shipping_fee;
    private String formated_total_fee;
    /**
     * Starts empty, so getGoodsItems never returns null, even when parsing stops early.
     */
    private List<GoodsItem> goodsItems = new ArrayList<GoodsItem>();

    public OrderDetailsModel(JSONObject jsonObject) {
        super(jsonObject);
        // Fields are read in this fixed order and the first missing key ends parsing. Example:
        // without tel, order_sn through consignee are set, while tel, address, the amounts and all
        // items stay null or empty.
        try {
            order_sn = jsonObject.getString("order_sn");
            order_status = jsonObject.getString("order_status");
            pay_status = jsonObject.getString("pay_status");
            shipping_status = jsonObject.getString("shipping_status");
            consignee = jsonObject.getString("consignee");
            tel = jsonObject.getString("tel");
            address = jsonObject.getString("address");
            // The amounts are kept as the server formatted them; nothing here computes with them.
            formated_goods_amount = jsonObject.getString("formated_goods_amount");
            formated_shipping_fee = jsonObject.getString("formated_shipping_fee");
            formated_total_fee = jsonObject.getString("formated_total_fee");
            JSONArray itemArray = jsonObject.getJSONArray("goods_items");
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemJSON = itemArray.getJSONObject(i);
                GoodsItem goodsItem = new GoodsItem();
                // Android's getString turns a numeric JSON value into its text, so goods_number
                // and subtotal are strings whether the server sends numbers or text.
                goodsItem.goods_name = itemJSON.getString("goods_name");
                goodsItem.sn = itemJSON.getString("sn");
                goodsItem.goods_number = itemJSON.getString("goods_number");
                goodsItem.subtotal = itemJSON.getString("subtotal");
                goodsItems.add(goodsItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getPay_status() {
        return pay_status;
    }

    public String getShipping_status() {
        return shipping_status;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getFormated_goods_amount() {
        return formated_goods_amount;
    }

    public String getFormated_shipping_fee() {
        return formated_shipping_fee;
    }

    public String getFormated_total_fee() {
        return formated_total_fee;
    }

    public List<GoodsItem> getGoodsItems() {
        return goodsItems;
    }

    /**
     * One line of the order, with public text fields filled by the constructor above.
     */
    public static class GoodsItem {
        public String goods_name;
        public String sn;
        public String goods_number;
        public String subtotal;
    }
}
