/*
 * Names of broadcasts sent when the session or the cart changes.
 */
package cc.pelretra.android.config;

public class BroadcastNames {
    public static final String SESSION_CHANGE = "SESSION_CHANGE";
    public static final String CART_CHANGE = "CART_CHANGE";
}
