/*
 * Declares the asynchronous requests the app makes. Each takes a Context, the request details and
 * a JSONCallback, and returns nothing. Its result arrives only through that callback.
 */
package cc.pelretra.android.service;

import android.content.Context;

import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public interface JSONService {

    /**
     * Unlike goodsList and goodsInfo, the endpoint is fixed by the implementation, so the caller
     * supplies only the parameter pairs.
     */
    void loadAdas(Context context, List<NameValuePair> params, JSONCallback jsonCallback);

    /**
     * The caller supplies the endpoint URL along with the pairs.
     */
    void goodsList(Context context, String url, List<NameValuePair> pairList, JSONCallback jsonCallback);

    void goodsInfo(Context context, String url, List<NameValuePair> pairList, JSONCallback jsonCallback);

    void comments(Context context, List<NameValuePair> params, JSONCallback jsonCallback);

    void addToCart(Context context, List<NameValuePair> params, JSONCallback jsonCallback);

    void cartList(Context context, List<NameValuePair> params, JSONCallback jsonCallback);

    void shipping(Context context, List<NameValuePair> params, JSONCallback jsonCallback);

    void login(Context context, List<NameValuePair> params, JSONCallback jsonCallback);

    void submitOrder(Context context, List<NameValuePair> params, JSONCallback jsonCallback);

    /**
     * Takes a full URL and no parameter list, so everything the request needs must already be in
     * the URL.
     */
    void orderList(Context context, String url, JSONCallback jsonCallback);

    void orderInfo(Context context, String url, JSONCallback jsonCallback);

    void register(Context context, List<NameValuePair> params, JSONCallback jsonCallback);
}
