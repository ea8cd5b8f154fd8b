/*
 * Parses the "orders" array of a JSON response into Order records with string fields only. Each
 * entry's five keys are read and the Order is added after all of them succeed. A missing "orders"
 * key or a bad entry stops parsing, keeping the orders already added and printing the error.
 */
package cc.pelretra.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderList extends JSONModel {
    private static final long serialVersionUID = 3599622743650690060L;

    public List<Order> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }

    private List<Order> orderList = new ArrayList<Order>();


    public UserOrderList(JSONObject jsonObject) {
        super(jsonObject);

        try {
            // Without an "orders" key the list stays empty, so an empty list can mean either no
            // orders or a malformed response.
            JSONArray orderListArray = jsonObject.getJSONArray("orders");
            for (int i = 0; i < orderListArray.length(); i++) {
                JSONObject orderObject = orderListArray.getJSONObject(i);
                Order order = new Order();

                order.order_sn = orderObject.getString("order_sn");
                order.total_fee = orderObject.getString("total_fee");
                order.order_time = orderObject.getString("order_time");
                order.order_status = orderObject.getString("order_status");
                order.order_id = orderObject.getString("order_id");
                orderList.add(order);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All five fields, including the id and fee, are kept as strings exactly as the server sends
     * them.
     */
    public static class Order {
        public String order_sn;
        public String order_id;
        public String total_fee;
        public String order_time;
        public String order_status;
    }
}
