/*
 * Builds every server endpoint as BASE_HOST plus a fixed path, so changing BASE_HOST moves all of
 * them together.
 */
package cc.pelretra.android.config;

public class Urls {
    /**
     * Ends with a slash because each constant below appends a bare path with no leading slash;
     * removing it would join host and file name.
     */
    public static final String BASE_HOST = "http://203.0.113.10/api/";

    public static final String LOGIN = BASE_HOST + "login.php";
    public static final String REGISTER = BASE_HOST + "register.php";

    public static final String GOODS_LIST = BASE_HOST + "goods_list.php";

    public static final String GOODS_DESC = BASE_HOST + "goods_desc.php";

    public static final String GOODS_INFO = BASE_HOST + "goods_info.php";

    public static final String AD_URL = BASE_HOST + "index_ad.php";

    public static final String COMMENT_LIST = BASE_HOST + "goods_comment.php";

    public static final String ADD_CART = BASE_HOST + "add_cart.php";

    public static final String CART_LIST = BASE_HOST + "cart_list.php";
    public static final String SUBMT_ORDER = BASE_HOST + "submit_order.php";
    public static final String USER_ORDER_LIST = BASE_HOST + "user_order_list.php";
    public static final String ORDER_INFO = BASE_HOST + "order_info.php";
    public static final String SHIPPING = BASE_HOST + "shipping.php";

    /**
     * Carries a fixed query parameter, so callers adding more parameters must join them with '&',
     * not '?'.
     */
    public static final String ALIPAY_CALLBACK = BASE_HOST + "c.php?paycode=alipay";
    public static final String PAYMENT = BASE_HOST + "help/cod.html";
    public static final String PRIVACY = BASE_HOST + "help/privacy.html";

}
