/*
 * Registration reply. The error code and message are read with optInt and optString, so missing
 * fields become 0 and the empty string.
 */
package cc.pelretra.android.models;

import org.json.JSONObject;

public class RegisterModel extends JSONModel {
    private static final long serialVersionUID = 1L;
    private int error;
    private String message;

    public RegisterModel(JSONObject jsonObject) {
        super(jsonObject);
        error = jsonObject.optInt("error");
        message = jsonObject.optString("message");
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
