/*
 * Maps a user JSON object onto id, name, points, order count and discount fields. The constructor
 * reads the five keys in order; the first missing or unconvertible one stops parsing, prints the
 * error and leaves the remaining fields at 0 or null.
 */
package cc.pelretra.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends JSONModel {
	private static final long serialVersionUID = -2287896728621070040L;
	private int user_id;
    private String user_name;
    private int pay_points;
    private int order_num;
    private int user_discount;
    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getPay_points() {
        return pay_points;
    }

    public void setPay_points(int pay_points) {
        this.pay_points = pay_points;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public int getUser_discount() {
        return user_discount;
    }

    public void setUser_discount(int user_discount) {
        this.user_discount = user_discount;
    }

    /**
     * Because the exception is swallowed, a UserInfo always comes back built even from an empty
     * object, with user_id 0.
     */
    public UserInfo(JSONObject jsonObject) {
        super(jsonObject);
        try {
            setUser_id(jsonObject.getInt("user_id"));
            // The JSON key is "username" with no underscore, unlike the field name, so a rename
            // must keep the key string as it is.
            setUser_name(jsonObject.getString("username"));
            setPay_points(jsonObject.getInt("pay_points"));
            setOrder_num(jsonObject.getInt("order_num"));
            // Read with getInt, so a fractional discount in the JSON is truncated toward zero: 8.5
            // becomes 8.
            setUser_discount(jsonObject.getInt("user_discount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
