/*
 * Order submission reply. The error code, message and new order number are read with opt getters,
 * so a missing field gives 0 or the empty string. GoodsOrderActivity shows message when error is
 * nonzero and order_sn otherwise.
 */
package cc.pelretra.android.models;

import org.json.JSONObject;

public class SubmitOrder extends JSONModel {
    private static final long serialVersionUID = 1L;
    private int error;
    private String message;
    private String order_sn;

    public SubmitOrder(JSONObject jsonObject) {
        super(jsonObject);
        error = jsonObject.optInt("error");
        message = jsonObject.optString("message");
        order_sn = jsonObject.optString("order_sn");
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getOrder_sn() {
        return order_sn;
    }
}
