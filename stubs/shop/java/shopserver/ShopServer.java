/*
 * Stand-in for the shop's PHP API server, which cannot be had here: a small working replacement
 * that answers every path the app calls under Urls.BASE_HOST (api/...). Its goods, categories,
 * ads, comments, users and postage rates are read from shop-data.json on the class path; sessions
 * (by cookie), carts, logged-in users, new users and orders live in memory. Every answer is
 * computed from that data and the request. It listens on 127.0.0.1; point the app's LAST_HOST
 * preference at getBaseUrl().
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private int nextRecId = 1;

    private static class Session {
        final String id;
        final List<JSONObject> cart = new ArrayList<>();
        JSONObject user;

        Session(String id) {
            this.id = id;
        }
    }

    private interface Handler {
        Object answer(Map<String, String> params, Session session) throws Exception;
    }

    /** Starts on 127.0.0.1 at the given port; 0 takes a free one. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    private ShopServer(int port) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        addHandlers();
        server.createContext("/", this::handle);
        server.start();
    }

    /** The scheme and host to put in the app's LAST_HOST preference. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith("/api/") ? path.substring("/api/".length()) : "";
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Session session = session(exchange);
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object answer = null;
            if (name.startsWith("images/")) {
                type = "image/png";
                answer = placeholderPng(path);
            } else if (name.startsWith("help/")) {
                type = "text/html; charset=utf-8";
                answer = helpPage(name.substring("help/".length()));
            } else if (handlers.containsKey(name)) {
                synchronized (this) {
                    answer = handlers.get(name).answer(params, session);
                }
                if (answer instanceof String) {
                    type = "text/html; charset=utf-8";
                }
                // An unknown order answers with an empty body, as a bad id or token does.
                answer = answer == null ? new byte[0] : answer;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or malformed parameter: the app takes its failure path on an empty body.
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private void addHandlers() {
        handlers.put("index_ad.php", (p, s) -> ads());
        handlers.put("goods_list.php", (p, s) -> goodsList(p));
        handlers.put("goods_info.php", (p, s) -> goodsInfo(goods(p.get("goods_id"))));
        handlers.put("goods_desc.php", (p, s) -> descPage(goods(p.get("goods_id"))));
        handlers.put("goods_comment.php", (p, s) -> comments(p));
        handlers.put("add_cart.php", (p, s) -> addCart(new JSONObject(p.get("goods")), s));
        handlers.put("cart_list.php", (p, s) -> cartList(p, s));
        handlers.put("shipping.php", (p, s) -> shipping(s));
        handlers.put("login.php", (p, s) -> login(p, s));
        handlers.put("register.php", (p, s) -> register(p));
        handlers.put("submit_order.php", (p, s) -> submitOrder(p, s));
        handlers.put("user_order_list.php", (p, s) -> userOrders(tokens.get(p.get("token"))));
        handlers.put("order_info.php", (p, s) -> orderInfo(p));
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private synchronized Session session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(session.id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session.id + "; path=/");
        return session;
    }

    private String url(String path) {
        return getBaseUrl() + "/api/" + path;
    }

    private static String money(double value) {
        return String.format("￥%.2f元", value);
    }

    private JSONObject goods(String id) throws JSONException {
        JSONArray all = data.getJSONArray("goods");
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getInt("goods_id")).equals(id)) {
                return all.getJSONObject(i);
            }
        }
        throw new JSONException("no goods " + id);
    }

    private int catId(JSONObject g) throws JSONException {
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getString(i).equals(g.getString("cat"))) {
                return i + 1;
            }
        }
        return 0;
    }

    private JSONObject ads() throws JSONException {
        JSONArray ads = new JSONArray();
        JSONArray source = data.getJSONArray("ads");
        for (int i = 0; i < source.length(); i++) {
            JSONObject ad = source.getJSONObject(i);
            ads.put(new JSONObject().put("ad_desc", ad.getString("ad_desc"))
                    .put("link_goods", String.valueOf(ad.get("link_goods")))
                    .put("path", url("images/ad_" + (i + 1) + ".png")));
        }
        return new JSONObject().put("ads", ads);
    }

    private JSONObject goodsList(Map<String, String> p) throws JSONException {
        String keywords = p.getOrDefault("keywords", "");
        boolean search = "search".equals(p.get("type"));
        String sort = p.getOrDefault("sort", "sort_order");
        String key = sort.equals("shop_price") ? "shop_price" : sort.equals("goods_id") ? "goods_id"
                : sort.equals("last_update") ? "last_update" : "sort_order";
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("goods");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (search ? g.getString("name").contains(keywords) : keywords.isEmpty() || g.getString("cat").equals(keywords)) {
                found.add(g);
            }
        }
        Comparator<JSONObject> order = Comparator.comparingDouble(g -> g.optDouble(key));
        found.sort("asc".equals(p.get("order")) ? order : order.reversed());
        int pageIndex = Integer.parseInt(p.getOrDefault("page_index", "1"));
        int pageCount = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JSONArray goods = new JSONArray();
        for (int i = (pageIndex - 1) * PAGE_SIZE; i < Math.min(found.size(), pageIndex * PAGE_SIZE); i++) {
            JSONObject g = found.get(i);
            goods.put(new JSONObject().put("goods_id", g.getInt("goods_id")).put("goods_name", g.getString("name"))
                    .put("cat_id", catId(g))
                    .put("market_price", money(g.getDouble("market_price")))
                    .put("shop_price", money(g.getDouble("shop_price"))).put("type", 0)
                    .put("goods_thumb", url("images/thumb_" + g.getInt("goods_id") + ".png"))
                    .put("sales_count", g.getInt("sales_count"))
                    .put("comment_count", g.getJSONArray("comments").length()));
        }
        return new JSONObject().put("page_index", pageIndex).put("page_size", PAGE_SIZE).put("page_count", pageCount)
                .put("goods", goods).put("cat", search ? new JSONArray() : data.getJSONArray("categories"));
    }

    private JSONObject goodsInfo(JSONObject g) throws JSONException {
        JSONArray images = new JSONArray();
        for (int i = 0; i < g.getInt("images"); i++) {
            images.put(url("images/goods_" + g.getInt("goods_id") + "_" + i + ".png"));
        }
        JSONArray specs = new JSONArray();
        JSONArray source = g.getJSONArray("specification");
        for (int i = 0; i < source.length(); i++) {
            JSONObject spec = source.getJSONObject(i);
            JSONArray values = new JSONArray();
            for (int j = 0; j < spec.getJSONArray("values").length(); j++) {
                JSONObject v = spec.getJSONArray("values").getJSONObject(j);
                values.put(new JSONObject(v.toString()).put("format_price",
                        v.getString("price").isEmpty() ? "" : money(specPrice(v))));
            }
            specs.put(new JSONObject().put("name", spec.getString("name")).put("attr_type", spec.getInt("attr_type"))
                    .put("values", values));
        }
        return new JSONObject().put("goods_id", String.valueOf(g.getInt("goods_id")))
                .put("cat_id", String.valueOf(catId(g)))
                .put("goods_sn", g.getString("sn")).put("goods_name", g.getString("name"))
                .put("click_count", String.valueOf(g.getInt("click_count")))
                .put("market_price", money(g.getDouble("market_price"))).put("shop_price", money(g.getDouble("shop_price")))
                .put("shop_price_simple", g.getDouble("shop_price")).put("goods_brand", g.getString("brand"))
                .put("properties", g.getJSONArray("properties")).put("images", images).put("specification", specs);
    }

    /** A spec value's addition to the shop price; an empty price adds nothing. */
    private static double specPrice(JSONObject value) throws JSONException {
        return value.getString("price").isEmpty() ? 0 : Double.parseDouble(value.getString("price"));
    }

    private static String descPage(JSONObject g) throws JSONException {
        return "<html><body><h3>" + g.getString("name") + "</h3><p>" + g.getString("desc") + "</p></body></html>";
    }

    private JSONObject comments(Map<String, String> p) throws JSONException {
        JSONArray source = goods(p.get("goods_id")).getJSONArray("comments");
        int pageIndex = Integer.parseInt(p.getOrDefault("pageIndex", "1"));
        int pageSize = Integer.parseInt(p.getOrDefault("pageSize", "20"));
        JSONArray comments = new JSONArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(source.length(), pageIndex * pageSize); i++) {
            comments.put(new JSONObject().put("username", source.getJSONArray(i).getString(0))
                    .put("content", source.getJSONArray(i).getString(1)));
        }
        return new JSONObject().put("page_index", pageIndex)
                .put("page_count", (source.length() + pageSize - 1) / pageSize).put("comments", comments);
    }

    private JSONObject addCart(JSONObject request, Session session) throws JSONException {
        JSONObject g;
        try {
            g = goods(request.getString("goods_id"));
        } catch (JSONException e) {
            return new JSONObject().put("error", 1).put("message", "商品不存在");
        }
        int number = Integer.parseInt(request.getString("number"));
        if (number < 1) {
            return new JSONObject().put("error", 1).put("message", "商品数量有误");
        }
        double price = g.getDouble("shop_price");
        List<String> labels = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < request.getJSONArray("spec").length(); i++) {
            chosen.add(request.getJSONArray("spec").getString(i));
        }
        JSONArray specs = g.getJSONArray("specification");
        for (int i = 0; i < specs.length(); i++) {
            JSONArray values = specs.getJSONObject(i).getJSONArray("values");
            for (int j = 0; j < values.length(); j++) {
                JSONObject v = values.getJSONObject(j);
                if (chosen.contains(v.getString("id"))) {
                    price += specPrice(v);
                    labels.add(specs.getJSONObject(i).getString("name") + ":" + v.getString("label"));
                    ids.add(v.getString("id"));
                }
            }
        }
        for (JSONObject rec : session.cart) {
            if (rec.getInt("goods_id") == g.getInt("goods_id") && rec.getString("goods_attr_id").equals(String.join(",", ids))) {
                rec.put("goods_number", rec.getInt("goods_number") + number);
                return new JSONObject().put("error", 0);
            }
        }
        session.cart.add(new JSONObject().put("rec_id", nextRecId++).put("goods_id", g.getInt("goods_id"))
                .put("price", price).put("goods_number", number).put("goods_attr", String.join(" ", labels))
                .put("goods_attr_id", String.join(",", ids)));
        return new JSONObject().put("error", 0);
    }

    private static double cartAmount(Session session) throws JSONException {
        double amount = 0;
        for (JSONObject rec : session.cart) {
            amount += rec.getDouble("price") * rec.getInt("goods_number");
        }
        return amount;
    }

    private JSONObject cartList(Map<String, String> p, Session session) throws JSONException {
        if ("delete".equals(p.get("act"))) {
            session.cart.removeIf(rec -> String.valueOf(rec.optInt("rec_id")).equals(p.get("id")));
        }
        JSONArray list = new JSONArray();
        double market = 0;
        int pieces = 0;
        for (JSONObject rec : session.cart) {
            JSONObject g = goods(String.valueOf(rec.getInt("goods_id")));
            int number = rec.getInt("goods_number");
            market += g.getDouble("market_price") * number;
            pieces += number;
            list.put(new JSONObject().put("rec_id", rec.getInt("rec_id"))
                    .put("user_id", session.user == null ? 0 : session.user.getInt("user_id"))
                    .put("session_id", session.id).put("goods_id", g.getInt("goods_id")).put("goods_sn", g.getString("sn"))
                    .put("product_id", 0).put("goods_name", g.getString("name"))
                    .put("market_price", money(g.getDouble("market_price"))).put("goods_price", money(rec.getDouble("price")))
                    .put("goods_number", number).put("goods_attr", rec.getString("goods_attr")).put("is_real", 1)
                    .put("extension_code", "").put("parent_id", 0).put("rec_type", 0).put("is_gift", 0)
                    .put("is_shipping", 0).put("can_handsel", 0).put("goods_attr_id", rec.getString("goods_attr_id"))
                    .put("pid", 0).put("subtotal", money(rec.getDouble("price") * number))
                    .put("goods_thumb", url("images/thumb_" + g.getInt("goods_id") + ".png")));
        }
        double amount = cartAmount(session);
        JSONObject total = new JSONObject().put("goods_price", money(amount)).put("market_price", money(market))
                .put("saving", money(market - amount))
                .put("save_rate", market == 0 ? "0%" : Math.round((market - amount) * 100 / market) + "%")
                .put("goods_amount", amount).put("real_goods_count", pieces).put("virtual_goods_count", 0);
        return new JSONObject().put("total", total).put("goods_list", list);
    }

    private JSONObject shipping(Session session) throws JSONException {
        return new JSONObject(data.getJSONObject("shipping").toString()).put("goods_amount", cartAmount(session));
    }

    private JSONObject login(Map<String, String> p, Session session) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(p.get("username")) && user.getString("password").equals(p.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, user);
                session.user = user;
                return new JSONObject().put("error", 0).put("user_id", user.getInt("user_id"))
                        .put("username", user.getString("username")).put("token", token);
            }
        }
        return new JSONObject().put("error", 1).put("message", "用户名或密码错误");
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String username = p.getOrDefault("username", "");
        if (username.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
            return new JSONObject().put("error", 1).put("message", "用户名和密码不能为空");
        }
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) {
                return new JSONObject().put("error", 1).put("message", "用户名已被注册");
            }
        }
        JSONObject user = new JSONObject().put("user_id", users.length() + 1).put("username", username)
                .put("password", p.get("password"));
        users.put(user);
        return new JSONObject().put("error", 0).put("user_id", user.getInt("user_id")).put("username", username);
    }

    private JSONObject submitOrder(Map<String, String> p, Session session) throws JSONException {
        if (session.user == null) {
            return new JSONObject().put("error", 1).put("message", "请先登录");
        }
        if (session.cart.isEmpty()) {
            return new JSONObject().put("error", 1).put("message", "购物车是空的");
        }
        for (String field : new String[] { "consignee", "mobile", "province", "city", "district", "address", "pay" }) {
            if (p.getOrDefault(field, "").isEmpty()) {
                return new JSONObject().put("error", 1).put("message", "收货信息不完整");
            }
        }
        JSONObject rates = data.getJSONObject("shipping");
        double amount = cartAmount(session);
        boolean cod = p.get("pay").equals("cod");
        double postage = amount >= rates.getDouble(cod ? "cod_and_free_postage" : "online_and_free_postage") ? 0
                : rates.getDouble(cod ? "cod_price" : "postage");
        JSONArray items = new JSONArray();
        for (JSONObject rec : session.cart) {
            JSONObject g = goods(String.valueOf(rec.getInt("goods_id")));
            items.put(new JSONObject().put("goods_name", g.getString("name")).put("sn", g.getString("sn"))
                    .put("goods_number", String.valueOf(rec.getInt("goods_number")))
                    .put("subtotal", String.format("%.2f", rec.getDouble("price") * rec.getInt("goods_number"))));
        }
        Date now = new Date();
        int orderId = orders.size() + 1;
        JSONObject order = new JSONObject().put("order_id", String.valueOf(orderId))
                .put("order_sn", new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%05d", orderId))
                .put("user_id", session.user.getInt("user_id"))
                .put("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now))
                .put("order_status", "未确认").put("pay_status", cod ? "货到付款" : "未付款").put("shipping_status", "未发货")
                .put("consignee", p.get("consignee")).put("tel", p.get("mobile")).put("address", p.get("address"))
                .put("formated_goods_amount", money(amount)).put("formated_shipping_fee", money(postage))
                .put("formated_total_fee", money(amount + postage)).put("goods_items", items);
        orders.add(order);
        session.cart.clear();
        return new JSONObject().put("error", 0).put("order_sn", order.getString("order_sn")).put("order_id", orderId);
    }

    private JSONObject userOrders(JSONObject user) throws JSONException {
        if (user == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            if (order.getInt("user_id") == user.getInt("user_id")) {
                list.put(new JSONObject().put("order_sn", order.getString("order_sn"))
                        .put("total_fee", order.getString("formated_total_fee")).put("order_time", order.getString("order_time"))
                        .put("order_status", order.getString("order_status")).put("order_id", order.getString("order_id")));
            }
        }
        return new JSONObject().put("orders", list);
    }

    private JSONObject orderInfo(Map<String, String> p) throws JSONException {
        JSONObject user = tokens.get(p.get("apiKey"));
        for (JSONObject order : orders) {
            if (user != null && String.valueOf(user.getInt("user_id")).equals(p.get("userId"))
                    && order.getInt("user_id") == user.getInt("user_id") && order.getString("order_id").equals(p.get("orderId"))) {
                return order;
            }
        }
        return null;
    }

    private static String helpPage(String name) {
        if (name.equals("cod.html")) {
            return "<html><body><h3>货到付款</h3><p>送货上门，收货时付款。</p></body></html>";
        }
        return name.equals("privacy.html") ? "<html><body><h3>隐私保护</h3><p>包装不显示商品名称。</p></body></html>" : null;
    }

    /** A solid square in a colour taken from the image's name. */
    private static byte[] placeholderPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
