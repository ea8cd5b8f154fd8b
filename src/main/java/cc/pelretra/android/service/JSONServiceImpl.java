/*
 * Runs each request as a task on ThreadManager's pool and hands its result back through one shared
 * Handler. Every method follows the same path: fetch the response text with
 * HttpHelper.getHttpData, parse it into a JSONObject and then into one model class, then post a
 * Runnable that calls either onSuccess with the model or onFail. Methods with a fixed endpoint
 * read it from Urls, while goodsList, goodsInfo, orderList and orderInfo take the URL from the
 * caller. The handler, set when the instance is built, is the only state the methods share.
 */
package cc.pelretra.android.service;

import android.content.Context;
import android.os.Handler;

import cc.pelretra.android.config.Urls;
import cc.pelretra.android.models.AdModel;
import cc.pelretra.android.models.AddToCart;
import cc.pelretra.android.models.CartList;
import cc.pelretra.android.models.CommentList;
import cc.pelretra.android.models.GoodsInfo;
import cc.pelretra.android.models.GoodsList;
import cc.pelretra.android.models.LoginModel;
import cc.pelretra.android.models.OrderDetailsModel;
import cc.pelretra.android.models.RegisterModel;
import cc.pelretra.android.models.ShippingInfo;
import cc.pelretra.android.models.SubmitOrder;
import cc.pelretra.android.models.UserOrderList;
import cc.pelretra.android.utils.HttpHelper;
import cc.pelretra.android.utils.StringUtils;
import cc.pelretra.android.utils.ThreadManager;

import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method returns at once, and the request, parsing and callback happen later. Callers must
 * not expect the callback to have run when the method returns.
 */
public class JSONServiceImpl implements JSONService {

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so every
     * onSuccess and onFail runs on that thread. Building the service on a thread with no Looper
     * throws a RuntimeException.
     */
    private Handler handler = new Handler();

    @Override
    public void loadAdas(final Context context, final List<NameValuePair> params, final JSONCallback jsonCallback) {
        // The HTTP call and the JSON parsing run inside this pool task, not in the caller's code.
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {

                // The endpoint is fixed to Urls.AD_URL, and params are passed through as given.
                String result = HttpHelper.getHttpData(context, Urls.AD_URL, params);
                boolean success = false;
                AdModel model = null;

                // A result that StringUtils.isNullOrEmpty rejects skips parsing. success stays
                // false, so onFail is posted.
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // Both new JSONObject and the AdModel constructor can throw JSONException.
                        // For example, a body of [1,2] is a JSON array, so JSONObject rejects it
                        // and the callback becomes onFail.
                        model = new AdModel(new JSONObject(result));
                        // Set only after both parses finish, so a true success always comes with a
                        // non-null model.
                        success = true;
                    } catch (JSONException e) {
                        // The exception is only printed. The caller learns of it only through
                        // onFail, without details.
                        e.printStackTrace();
                    }
                }
                // Copied into final locals because the anonymous Runnable below can only capture
                // final variables, and model and success are reassigned above.
                final AdModel localModel = model;
                final boolean localSuccess = success;
                // Posting moves the callback onto the handler's thread, and the pool task ends
                // right after posting.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of the two callback methods runs for each request that
                        // reaches this point.
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as loadAdas, except the URL comes from the caller instead of Urls.
     */
    @Override
    public void goodsList(final Context context, final String url, final List<NameValuePair> pairList, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Both url and pairList are forwarded unchanged to HttpHelper.
                String result = HttpHelper.getHttpData(context, url, pairList);
                boolean success = false;
                GoodsList model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // onSuccess receives this GoodsList typed as JSONModel, so a receiver
                        // needing GoodsList members must cast it back.
                        model = new GoodsList(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final GoodsList localModel = model;
                final boolean localSuccess = success;
                // The post happens whether parsing worked or not, so the callback always learns
                // the outcome.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same shape as goodsList with a caller-given URL, but the body is parsed into a GoodsInfo.
     */
    @Override
    public void goodsInfo(final Context context, final String url, final List<NameValuePair> pairList, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getHttpData(context, url, pairList);
                boolean success = false;
                GoodsInfo model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // A JSONException here, whether from malformed text or from the GoodsInfo
                        // constructor, leaves success false and model null.
                        model = new GoodsInfo(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final GoodsInfo localModel = model;
                final boolean localSuccess = success;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // localSuccess, not a null check on localModel, picks the branch; the two
                        // always agree.
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches from the fixed Urls.COMMENT_LIST endpoint and parses the body into a CommentList.
     */
    @Override
    public void comments(final Context context, final List<NameValuePair> params, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getHttpData(context, Urls.COMMENT_LIST, params);
                boolean success = false;
                CommentList model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // If the text is not a JSON object or the CommentList constructor rejects
                        // it, the catch below keeps success false.
                        model = new CommentList(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final CommentList localModel = model;
                final boolean localSuccess = success;
                // The CommentList, or the failure, reaches the caller on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends params to Urls.ADD_CART. A parsed AddToCart reaches onSuccess whatever the server
     * reported inside it, because only empty text or a JSONException counts as failure here.
     */
    @Override
    public void addToCart(final Context context, final List<NameValuePair> params, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getHttpData(context, Urls.ADD_CART, params);
                boolean success = false;
                AddToCart model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // The AddToCart constructor decides which fields must be present; a
                        // JSONException from it turns into onFail.
                        model = new AddToCart(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final AddToCart localModel = model;
                final boolean localSuccess = success;
                // The result is delivered the same way as in the other methods.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads Urls.CART_LIST with params and parses the body into a CartList.
     */
    @Override
    public void cartList(final Context context, final List<NameValuePair> params, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getHttpData(context, Urls.CART_LIST, params);
                boolean success = false;
                CartList model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // The cart contents are taken from this JSONObject; parse failures end in
                        // onFail.
                        model = new CartList(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final CartList localModel = model;
                final boolean localSuccess = success;
                // The CartList reaches onSuccess typed as JSONModel.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests Urls.SHIPPING with params and parses the response into a ShippingInfo.
     */
    @Override
    public void shipping(final Context context, final List<NameValuePair> params, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getHttpData(context, Urls.SHIPPING, params);
                boolean success = false;
                ShippingInfo model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // The response must be a JSON object the ShippingInfo constructor accepts;
                        // otherwise success stays false.
                        model = new ShippingInfo(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final ShippingInfo localModel = model;
                final boolean localSuccess = success;
                // The ShippingInfo, or onFail, is posted to the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends params to Urls.LOGIN. onSuccess means only that the response parsed into a LoginModel;
     * whether the login itself was accepted is not checked here.
     */
    @Override
    public void login(final Context context, final List<NameValuePair> params, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getHttpData(context, Urls.LOGIN, params);
                boolean success = false;
                LoginModel model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // A JSONException from JSONObject or LoginModel ends in onFail, the same
                        // as an empty response.
                        model = new LoginModel(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final LoginModel localModel = model;
                final boolean localSuccess = success;
                // The caller's login handling runs on the handler's thread, not in the pool task.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends params to Urls.SUBMT_ORDER and parses the reply into a SubmitOrder.
     */
    @Override
    public void submitOrder(final Context context, final List<NameValuePair> params, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getHttpData(context, Urls.SUBMT_ORDER, params);
                boolean success = false;
                SubmitOrder model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // As in addToCart, success reflects parsing only, not any order status
                        // held in the reply.
                        model = new SubmitOrder(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final SubmitOrder localModel = model;
                final boolean localSuccess = success;
                // The SubmitOrder, or onFail, reaches the caller through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the caller-given URL with no parameter list and parses the reply into a
     * UserOrderList.
     */
    @Override
    public void orderList(final Context context, final String url, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // null stands for no parameter pairs, because this method has no list to forward.
                String result = HttpHelper.getHttpData(context, url, null);
                boolean success = false;
                UserOrderList model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // A reply that is not a JSON object, or that UserOrderList rejects, ends
                        // in onFail.
                        model = new UserOrderList(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final UserOrderList localModel = model;
                final boolean localSuccess = success;
                // The UserOrderList, or onFail, is posted to the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as orderList, but the reply is parsed into an OrderDetailsModel.
     */
    @Override
    public void orderInfo(final Context context, final String url, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // As in orderList, null is passed because there are no parameter pairs.
                String result = HttpHelper.getHttpData(context, url, null);
                boolean success = false;
                OrderDetailsModel model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // The OrderDetailsModel constructor's JSONException is caught below and
                        // turns into onFail.
                        model = new OrderDetailsModel(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final OrderDetailsModel localModel = model;
                final boolean localSuccess = success;
                // The OrderDetailsModel, or onFail, reaches the caller through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends params to Urls.REGISTER and parses the reply into a RegisterModel.
     */
    @Override
    public void register(final Context context, final List<NameValuePair> params, final JSONCallback jsonCallback) {
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.getHttpData(context, Urls.REGISTER, params);
                boolean success = false;
                RegisterModel model = null;
                if (!StringUtils.isNullOrEmpty(result)) {
                    try {
                        // As with login, a reply that parses counts as success even if it reports
                        // that registration was refused.
                        model = new RegisterModel(new JSONObject(result));
                        success = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final RegisterModel localModel = model;
                final boolean localSuccess = success;
                // The RegisterModel, or onFail, is posted to the handler's thread, ending the pool
                // task.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The branch runs on the handler's thread, where the caller's code can act
                        // on the RegisterModel.
                        if (localSuccess) {
                            jsonCallback.onSuccess(localModel);
                        } else {
                            jsonCallback.onFail();
                        }
                    }
                });
            }
        });
    }
}
