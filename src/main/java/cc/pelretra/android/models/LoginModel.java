/*
 * Login reply. Each field is read with optInt or optString, so a missing field becomes 0 or the
 * empty string instead of throwing.
 */
package cc.pelretra.android.models;

import org.json.JSONObject;

public class LoginModel extends JSONModel {
    private static final long serialVersionUID = 1L;
    private int error;
    private String message;
    private int user_id;
    private String username;
    private String token;

    public LoginModel(JSONObject jsonObject) {
        super(jsonObject);
        // A reply without error reads as 0, which LoginActivity treats as a successful login.
        error = jsonObject.optInt("error");
        message = jsonObject.optString("message");
        user_id = jsonObject.optInt("user_id");
        username = jsonObject.optString("username");
        token = jsonObject.optString("token");
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
