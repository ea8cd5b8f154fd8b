/*
 * Add-to-cart reply holding only the error code. optInt gives 0 when the field is missing or not a
 * number.
 */
package cc.pelretra.android.models;

import org.json.JSONObject;

public class AddToCart extends JSONModel {
    private static final long serialVersionUID = 1L;
    private int error;

    public AddToCart(JSONObject jsonObject) {
        super(jsonObject);
        error = jsonObject.optInt("error");
    }

    public int getError() {
        return error;
    }
}
