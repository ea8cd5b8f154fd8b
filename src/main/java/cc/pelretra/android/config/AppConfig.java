/*
 * Fixed app-wide text values: a phone number string and payment subject and description labels.
 */
package cc.pelretra.android.config;

public class AppConfig {
    public final static String TEL = "4001234567";
    public final static String PAY_SUBJECT = "示例商店";
    public final static String PAY_DESC = "示例商店APP支付";


}
