// Stand-in for the app's backend (test code, not shipped): area L of server.md (shop): /getSurroundProduct,
// /productTypeList, /productTypeDetail, /searchProduct, /productDetail, /getBuyHelp, /shoppingCartList,
// /addShoppingCart, /editShoppingCart, /delShoppingCart, /addOrder, /queryPayOrderStatus, /myServeOrder,
// /myServeOrderDetail, /orderEvaluation.
// Records: merchants {merchantId, merchantName, basePrice, feeRelationNum, gardens[]}, productTypes {id, typeName,
// image?}, products {id, merchantId, typeId, name, ..., images[paths], status, hot, sale, sort}, buyHelp {id,
// question, answer}, carts {id, userId, gardenId, productId, quantity}, serveOrders {serveOrderId, orderCode, userId,
// gardenId, merchantId, status, payType, consignee, address, phone, orderDate, deliveryTimeFirst, deliveryTimeEnd,
// courier, dispatchingAmount, products [{id, productId, productName, privilegePrice, quantity}], changes [{id,
// createDate, currentStatus}], speedScore, attitudeScore, evaluations [{productId, qualityScore, content}]},
// payments {outerOrderCode, userId, payType, totalFee, orderIds[], tradeStatus (0 paid, 1 unpaid), payTime}.
// The pay SDKs are stand-ins that never pay: a payment becomes paid only through markPaid, a call of the test's own.
package com.tq.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShopPaths {

    private ShopPaths() {
    }

    static void register(StubServer server) {
        server.route("/getSurroundProduct", ShopPaths::getSurroundProduct);
        server.route("/productTypeList", ShopPaths::productTypeList);
        server.route("/productTypeDetail", ShopPaths::productTypeDetail);
        server.route("/searchProduct", ShopPaths::searchProduct);
        server.route("/productDetail", ShopPaths::productDetail);
        server.route("/getBuyHelp", ShopPaths::getBuyHelp);
        server.route("/shoppingCartList", ShopPaths::shoppingCartList);
        server.route("/addShoppingCart", ShopPaths::addShoppingCart);
        server.route("/editShoppingCart", ShopPaths::editShoppingCart);
        server.route("/delShoppingCart", ShopPaths::delShoppingCart);
        server.route("/addOrder", ShopPaths::addOrder);
        server.route("/queryPayOrderStatus", ShopPaths::queryPayOrderStatus);
        server.route("/myServeOrder", ShopPaths::myServeOrder);
        server.route("/myServeOrderDetail", ShopPaths::myServeOrderDetail);
        server.route("/orderEvaluation", ShopPaths::orderEvaluation);
    }

    /** The products offered in the garden (their merchant serves it), by sort order. */
    static List<JSONObject> gardenProducts(Store s, String gardenId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.table("products")) {
            JSONObject m = s.find("merchants", "merchantId", Store.str(p, "merchantId"));
            if (Models.servesGarden(m, gardenId)) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingInt((JSONObject p) -> Store.num(p, "sort", 0))
                .thenComparing(p -> Store.text(p, "id")));
        return out;
    }

    /** The garden's products that are listed (on sale or sold out; off the shelf is status 1). */
    private static List<JSONObject> listedProducts(Store s, String gardenId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : gardenProducts(s, gardenId)) {
            if (Store.num(p, "status", 0) != 1) {
                out.add(p);
            }
        }
        return out;
    }

    /** The first product of the garden with the flag ("hot" or "sale") that is not off the shelf, or null. */
    static JSONObject firstFlagged(Store s, String gardenId, String flag) {
        for (JSONObject p : listedProducts(s, gardenId)) {
            if (Store.flag(p, flag)) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject getSurroundProduct(Call c) throws Exception {
        Store s = c.store();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        JSONArray hot = new JSONArray();
        JSONArray sale = new JSONArray();
        for (JSONObject p : listedProducts(s, gardenId)) {
            if (Store.flag(p, "hot")) {
                hot.put(Models.commodity(s, p, 1));
            }
            if (Store.flag(p, "sale")) {
                sale.put(Models.commodity(s, p, 1));
            }
        }
        return new JSONObject().put("hotProducts", hot).put("saleProducts", sale);
    }

    /** The types that have listed products in the garden, in table order. */
    private static JSONObject productTypeList(Call c) throws Exception {
        Store s = c.store();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        List<JSONObject> listed = listedProducts(s, gardenId);
        JSONArray out = new JSONArray();
        for (JSONObject t : s.table("productTypes")) {
            String typeId = Store.str(t, "id");
            if (listed.stream().anyMatch(p -> typeId.equals(Store.str(p, "typeId")))) {
                JSONObject o = new JSONObject().put("id", typeId).put("typeName", Store.text(t, "typeName"));
                if (Store.str(t, "image") != null) {
                    o.put("image", Models.image(s, Store.str(t, "image")));
                }
                out.put(o);
            }
        }
        return new JSONObject().put("goodsTypes", out);
    }

    /** A type's listed products by sort order, lastId paging; type 2 leaves out the sold-out ones. */
    private static JSONObject productTypeDetail(Call c) throws Exception {
        Store s = c.store();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        String typeId = c.require("productTypeId");
        if (s.find("productTypes", typeId) == null) {
            throw ApiError.notFound("商品分类不存在");
        }
        boolean hideSoldOut = c.intParam("type", 1) == 2;
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : listedProducts(s, gardenId)) {
            if (typeId.equals(Store.str(p, "typeId")) && !(hideSoldOut && Store.num(p, "status", 0) == 2)) {
                all.add(p);
            }
        }
        int pageSize = c.pageSize();
        List<JSONObject> page = Paging.byLastId(all, p -> Store.str(p, "id"), c.param("lastId"), pageSize);
        JSONArray out = new JSONArray();
        for (JSONObject p : page) {
            out.put(Models.commodity(s, p, all.indexOf(p) / pageSize + 1));
        }
        return new JSONObject().put("myProductList", out);
    }

    /** Listed products whose name or description holds the keyword (case-insensitive), pageNo paging. */
    private static JSONObject searchProduct(Call c) throws Exception {
        Store s = c.store();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        String keyword = c.require("importStr").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            throw ApiError.badParam("请输入搜索内容");
        }
        String typeId = c.param("productTypeId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : listedProducts(s, gardenId)) {
            String text = (Store.text(p, "name") + "\n" + Store.text(p, "description")).toLowerCase(Locale.ROOT);
            if (text.contains(keyword) && (typeId == null || typeId.equals(Store.str(p, "typeId")))) {
                found.add(p);
            }
        }
        int pageNo = Math.max(1, c.intParam("pageNo", 1));
        JSONArray out = new JSONArray();
        for (JSONObject p : Paging.byPageNo(found, pageNo, c.pageSize())) {
            out.put(Models.commodity(s, p, pageNo));
        }
        return new JSONObject().put("myProductList", out);
    }

    /** The Product keys at the top level; shoppingCartNum is the quantity in the caller's carts. */
    private static JSONObject productDetail(Call c) throws Exception {
        Store s = c.store();
        JSONObject p = s.find("products", c.require("productId"));
        if (p == null) {
            throw ApiError.notFound("商品不存在");
        }
        String id = Store.str(p, "id");
        int inCart = 0;
        JSONObject user = c.optUser();
        if (user != null) {
            for (JSONObject line : s.findAll("carts", "userId", Store.str(user, "id"))) {
                if (id.equals(Store.str(line, "productId"))) {
                    inCart += Store.num(line, "quantity", 0);
                }
            }
        }
        JSONObject merchant = s.find("merchants", "merchantId", Store.str(p, "merchantId"));
        return new JSONObject()
                .put("id", id)
                .put("images", Models.images(s, Store.strings(p, "images")))
                .put("status", Store.num(p, "status", 0))
                .put("productName", Store.text(p, "name"))
                .put("privilegePrice", Store.dbl(p, "privilegePrice", 0))
                .put("originalPrice", Store.dbl(p, "originalPrice", 0))
                .put("merchantName", Store.text(merchant, "merchantName"))
                .put("introduce", Store.text(p, "introduce"))
                .put("shoppingCartNum", inCart);
    }

    private static JSONObject getBuyHelp(Call c) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject h : c.store().table("buyHelp")) {
            out.put(new JSONObject().put("id", Store.text(h, "id")).put("question", Store.text(h, "question"))
                    .put("answer", Store.text(h, "answer")));
        }
        return new JSONObject().put("buyHelpList", out);
    }

    /** The user's cart lines in the garden, grouped by merchant (groups in the order of their first line). */
    private static JSONObject shoppingCartList(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        JSONObject garden = AppPaths.requireGarden(c);
        String userId = Store.str(user, "id");
        String gardenId = Store.str(garden, "id");
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject line : s.findAll("carts", "userId", userId)) {
            if (!gardenId.equals(Store.str(line, "gardenId"))) {
                continue;
            }
            JSONObject product = s.find("products", Store.str(line, "productId"));
            if (product == null) {
                continue;
            }
            groups.computeIfAbsent(Store.text(product, "merchantId"), k -> new JSONArray())
                    .put(Models.cartItem(s, line));
        }
        JSONArray carts = new JSONArray();
        for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
            JSONObject m = s.find("merchants", "merchantId", e.getKey());
            if (m == null) {
                continue;
            }
            carts.put(Models.putMerchant(new JSONObject(), m).put("productInCarts", e.getValue()));
        }
        return new JSONObject().put("shoppingCarts", carts);
    }

    /** quantity 1..99, else code 1. */
    private static int requireQuantity(Call c) throws ApiError {
        int q = c.requireInt("quantity");
        if (q < 1 || q > 99) {
            throw ApiError.badParam("数量须在1到99之间");
        }
        return q;
    }

    /** Adds to the (user, garden, product) line; the reply is flat Merchant + CartItem with the quantity added. */
    private static JSONObject addShoppingCart(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        JSONObject product = s.find("products", c.require("productId"));
        JSONObject merchant = product == null ? null
                : s.find("merchants", "merchantId", Store.str(product, "merchantId"));
        if (!Models.servesGarden(merchant, gardenId)) {
            throw ApiError.notFound("商品不存在");
        }
        if (Store.num(product, "status", 0) != 0) {
            throw ApiError.badState("商品已下架或售罄");
        }
        int quantity = requireQuantity(c);
        String userId = Store.str(user, "id");
        JSONObject line = null;
        for (JSONObject l : s.findAll("carts", "userId", userId)) {
            if (gardenId.equals(Store.str(l, "gardenId"))
                    && Store.text(product, "id").equals(Store.str(l, "productId"))) {
                line = l;
            }
        }
        if (line == null) {
            line = new JSONObject();
            Store.set(line, "id", s.newId("carts", "ci"));
            Store.set(line, "userId", userId);
            Store.set(line, "gardenId", gardenId);
            Store.set(line, "productId", Store.str(product, "id"));
            Store.set(line, "quantity", 0);
            s.table("carts").add(line);
        }
        Store.set(line, "quantity", Math.min(99, Store.num(line, "quantity", 0) + quantity));
        JSONObject reply = Models.putMerchant(new JSONObject(), merchant);
        JSONObject item = Models.cartItem(s, line);
        for (Iterator<String> keys = item.keys(); keys.hasNext();) {
            String key = keys.next();
            reply.put(key, item.get(key));
        }
        return reply.put("quantity", quantity);
    }

    /** The caller's cart line named by id, or code 2. */
    private static JSONObject ownLine(Store s, JSONObject user, String id) throws ApiError {
        JSONObject line = s.find("carts", id);
        if (line == null || !Store.text(user, "id").equals(Store.str(line, "userId"))) {
            throw ApiError.notFound("购物车中没有该商品");
        }
        return line;
    }

    private static JSONObject editShoppingCart(Call c) throws Exception {
        JSONObject user = c.user();
        JSONObject line = ownLine(c.store(), user, c.require("id"));
        Store.set(line, "quantity", requireQuantity(c));
        return null;
    }

    private static JSONObject delShoppingCart(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        List<String> ids = c.ids("ids");
        if (ids.isEmpty()) {
            throw ApiError.badParam();
        }
        s.table("carts").removeIf(l -> ids.contains(Store.str(l, "id"))
                && Store.text(user, "id").equals(Store.str(l, "userId")));
        return null;
    }

    /**
     * One order per merchant of the chosen lines and one payment for them all; the lines leave the cart.
     * Code 21 when a line is gone, not the caller's, of another garden, or its product is no longer on sale.
     */
    private static JSONObject addOrder(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        String userId = Store.str(user, "id");
        JSONObject garden = AppPaths.requireGarden(c);
        String gardenId = Store.str(garden, "id");
        int payType = c.requireInt("payType");
        List<String> cartIds = c.ids("cartIds");
        String consignee = c.param("consignee");
        String phone = c.param("phone");
        String address = c.param("address");
        String first = c.param("deliveryTimeFirst");
        String end = c.param("deliveryTimeEnd");
        if ((payType != 0 && payType != 1) || cartIds.isEmpty() || consignee == null || phone == null
                || address == null || Store.parseCompact(first) < 0 || Store.parseCompact(end) < 0) {
            throw ApiError.badParam();
        }
        Map<String, List<JSONObject>> byMerchant = new LinkedHashMap<>();
        for (String id : cartIds) {
            JSONObject line = s.find("carts", id);
            JSONObject product = line == null ? null : s.find("products", Store.str(line, "productId"));
            JSONObject merchant = product == null ? null
                    : s.find("merchants", "merchantId", Store.str(product, "merchantId"));
            if (product == null || !userId.equals(Store.str(line, "userId"))
                    || !gardenId.equals(Store.str(line, "gardenId")) || Store.num(product, "status", 0) != 0
                    || !Models.servesGarden(merchant, gardenId)) {
                throw new ApiError(21, "购物车商品已变动，请重新确认");
            }
            byMerchant.computeIfAbsent(Store.str(merchant, "merchantId"), k -> new ArrayList<>()).add(line);
        }
        String now = s.nowCompact();
        String outerOrderCode = "PO" + s.now() + (s.table("payments").size() + 1);
        double totalFee = 0;
        JSONArray orderIds = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (Map.Entry<String, List<JSONObject>> e : byMerchant.entrySet()) {
            JSONObject merchant = s.find("merchants", "merchantId", e.getKey());
            JSONArray products = new JSONArray();
            double net = 0;
            for (JSONObject line : e.getValue()) {
                JSONObject product = s.find("products", Store.str(line, "productId"));
                double price = Store.dbl(product, "privilegePrice", 0);
                int qty = Store.num(line, "quantity", 1);
                net += price * qty;
                products.put(new JSONObject().put("id", Store.text(line, "id"))
                        .put("productId", Store.text(product, "id")).put("productName", Store.text(product, "name"))
                        .put("privilegePrice", price).put("quantity", qty));
                names.append(names.length() == 0 ? "" : ",").append(Store.text(product, "name"));
            }
            double dispatching = net >= Store.dbl(merchant, "basePrice", 0) ? 0
                    : Store.num(merchant, "feeRelationNum", 0);
            totalFee += net + dispatching;
            String orderId = s.newId("serveOrders", "serveOrderId", "so");
            String orderCode = "SO" + now + orderId.substring(2);
            JSONObject order = new JSONObject()
                    .put("serveOrderId", orderId).put("orderCode", orderCode).put("userId", userId)
                    .put("gardenId", gardenId).put("merchantId", e.getKey()).put("status", 0)
                    .put("payType", payType).put("consignee", consignee).put("address", address)
                    .put("phone", phone).put("orderDate", now).put("deliveryTimeFirst", first)
                    .put("deliveryTimeEnd", end).put("courier", "").put("dispatchingAmount", dispatching)
                    .put("products", products).put("changes", new JSONArray())
                    .put("speedScore", 0).put("attitudeScore", 0);
            addChange(s, order, 0);
            s.table("serveOrders").add(order);
            orderIds.put(orderId);
        }
        totalFee = Math.round(totalFee * 100) / 100.0;
        s.table("payments").add(new JSONObject().put("outerOrderCode", outerOrderCode).put("userId", userId)
                .put("payType", payType).put("totalFee", totalFee).put("orderIds", orderIds)
                .put("tradeStatus", 1).put("payTime", ""));
        s.table("carts").removeIf(l -> cartIds.contains(Store.str(l, "id")));
        JSONObject reply = new JSONObject().put("outerOrderCode", outerOrderCode);
        if (payType == 0) {
            return reply.put("totalFee", totalFee)
                    .put("notifyUrl", "http://127.0.0.1/api/2/queryPayOrderStatus")
                    .put("subject", "社区商城订单").put("body", names.toString());
        }
        String nonceStr = s.randomHex(32);
        String prepayId = "wx" + s.randomHex(24);
        String timestamp = String.valueOf(s.now() / 1000);
        String sign = md5Upper("nonceStr=" + nonceStr + "&prepayid=" + prepayId + "&timestamp=" + timestamp
                + "&key=" + Store.text(s.config(), "paySecret"));
        return reply.put("prepayid", prepayId).put("nonceStr", nonceStr).put("timestamp", timestamp)
                .put("sign", sign);
    }

    private static String md5Upper(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** Appends a status record to the order's changes and sets its status. */
    private static void addChange(Store s, JSONObject order, int status) throws Exception {
        JSONArray changes = order.getJSONArray("changes");
        changes.put(new JSONObject().put("id", Store.text(order, "serveOrderId") + "-" + (changes.length() + 1))
                .put("createDate", s.nowCompact()).put("currentStatus", status));
        order.put("status", status);
    }

    /**
     * Marks the payment paid (its orders go to status 2), as the pay provider's notice would. Called by tests
     * only: the app's paths never pay, and the pay SDK stand-ins answer unpaid. Hold the store's lock when
     * requests may run.
     */
    public static void markPaid(Store s, String outerOrderCode) throws Exception {
        JSONObject payment = s.find("payments", "outerOrderCode", outerOrderCode);
        payment.put("tradeStatus", 0).put("payTime", s.nowCompact());
        for (String orderId : Store.strings(payment, "orderIds")) {
            addChange(s, s.find("serveOrders", "serveOrderId", orderId), 2);
        }
    }

    private static JSONObject queryPayOrderStatus(Call c) throws Exception {
        JSONObject user = c.user();
        JSONObject payment = c.store().find("payments", "outerOrderCode", c.require("outerOrderCode"));
        if (payment == null) {
            throw ApiError.notFound("支付单不存在");
        }
        if (!Store.text(user, "id").equals(Store.str(payment, "userId"))) {
            throw ApiError.notAllowed();
        }
        return new JSONObject().put("tradeStatus", Store.num(payment, "tradeStatus", 1))
                .put("totalFee", Store.dbl(payment, "totalFee", 0)).put("payTime", Store.text(payment, "payTime"));
    }

    /** ServiceOrder JSON of an order record. */
    private static JSONObject serviceOrder(Store s, JSONObject o) throws Exception {
        JSONObject garden = s.garden(Store.str(o, "gardenId"));
        JSONObject merchant = s.find("merchants", "merchantId", Store.str(o, "merchantId"));
        JSONArray products = new JSONArray();
        double net = 0;
        JSONArray lines = o.optJSONArray("products");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = s.find("products", Store.str(line, "productId"));
            JSONObject item = new JSONObject().put("id", Store.text(line, "id"))
                    .put("productId", Store.text(line, "productId"))
                    .put("status", Store.num(product, "status", 1))
                    .put("productName", Store.text(line, "productName"))
                    .put("privilegePrice", Store.dbl(line, "privilegePrice", 0))
                    .put("quantity", Store.num(line, "quantity", 1));
            List<String> imgs = Store.strings(product, "images");
            if (!imgs.isEmpty()) {
                item.put("image", Models.image(s, imgs.get(0)));
            }
            products.put(item);
            net += Store.dbl(line, "privilegePrice", 0) * Store.num(line, "quantity", 1);
        }
        JSONArray changes = new JSONArray();
        JSONArray recs = o.optJSONArray("changes");
        for (int i = 0; recs != null && i < recs.length(); i++) {
            JSONObject r = recs.getJSONObject(i);
            changes.put(new JSONObject().put("id", Store.text(r, "id")).put("orderCode", Store.text(o, "orderCode"))
                    .put("createDate", Store.text(r, "createDate"))
                    .put("currentStatus", Store.num(r, "currentStatus", 0)));
        }
        return new JSONObject()
                .put("serveOrderId", Store.text(o, "serveOrderId")).put("orderCode", Store.text(o, "orderCode"))
                .put("status", Store.num(o, "status", 0)).put("payType", Store.num(o, "payType", 0))
                .put("gardenId", Store.text(o, "gardenId")).put("gardenName", Store.text(garden, "name"))
                .put("consignee", Store.text(o, "consignee")).put("address", Store.text(o, "address"))
                .put("phone", Store.text(o, "phone")).put("orderDate", Store.text(o, "orderDate"))
                .put("deliveryTimeFirst", Store.text(o, "deliveryTimeFirst"))
                .put("deliveryTimeEnd", Store.text(o, "deliveryTimeEnd"))
                .put("merchantId", Store.text(o, "merchantId")).put("merchantName", Store.text(merchant, "merchantName"))
                .put("courier", Store.text(o, "courier"))
                .put("orderNetAmount", Math.round(net * 100) / 100.0)
                .put("dispatchingAmount", Store.dbl(o, "dispatchingAmount", 0))
                .put("products", products).put("changes", changes)
                .put("speedScore", Store.num(o, "speedScore", 0)).put("attitudeScore", Store.num(o, "attitudeScore", 0));
    }

    /** The caller's orders, newest first (order date, then id), lastId paging by serveOrderId. */
    private static JSONObject myServeOrder(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        List<JSONObject> mine = s.findAll("serveOrders", "userId", Store.str(user, "id"));
        mine.sort(Comparator.comparing((JSONObject o) -> Store.text(o, "orderDate"))
                .thenComparingLong(o -> Long.parseLong(Store.text(o, "serveOrderId").substring(2))).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject o : Paging.byLastId(mine, o -> Store.str(o, "serveOrderId"), c.param("lastId"),
                c.pageSize())) {
            out.put(serviceOrder(s, o));
        }
        return new JSONObject().put("myServeOrderList", out);
    }

    /** The caller's order by key ("serveOrderId" or "orderCode"): unknown → 2, another user's → 3. */
    private static JSONObject ownOrder(Call c, String key) throws ApiError {
        JSONObject user = c.user();
        JSONObject o = c.store().find("serveOrders", key, c.require(key));
        if (o == null) {
            throw ApiError.notFound("订单不存在");
        }
        if (!Store.text(user, "id").equals(Store.str(o, "userId"))) {
            throw ApiError.notAllowed();
        }
        return o;
    }

    private static JSONObject myServeOrderDetail(Call c) throws Exception {
        return new JSONObject().put("myServeOrder", serviceOrder(c.store(), ownOrder(c, "serveOrderId")));
    }

    /**
     * Scores for speed, attitude and each product (with its comment); a delivered order (4) becomes 5. The app's
     * rating bars give 2 per star (2..10), so a score is 1..10.
     */
    private static JSONObject orderEvaluation(Call c) throws Exception {
        JSONObject o = ownOrder(c, "orderCode");
        if (Store.num(o, "status", 0) != 4) {
            throw ApiError.badState("该订单不能评价");
        }
        int speed = c.requireInt("speedScore");
        int attitude = c.requireInt("attitudeScore");
        List<String> productIds = c.ids("productIds");
        List<String> scores = c.ids("qualityScores");
        List<String> contents = c.list("contents");
        if (productIds.isEmpty() || productIds.size() != scores.size() || productIds.size() != contents.size()) {
            throw ApiError.badParam();
        }
        JSONArray evaluations = new JSONArray();
        for (int i = 0; i < productIds.size(); i++) {
            int q;
            try {
                q = Integer.parseInt(scores.get(i));
            } catch (NumberFormatException e) {
                throw ApiError.badParam();
            }
            checkScore(q);
            evaluations.put(new JSONObject().put("productId", productIds.get(i)).put("qualityScore", q)
                    .put("content", contents.get(i)));
        }
        checkScore(speed);
        checkScore(attitude);
        o.put("speedScore", speed).put("attitudeScore", attitude).put("evaluations", evaluations);
        addChange(c.store(), o, 5);
        return null;
    }

    private static void checkScore(int score) throws ApiError {
        if (score < 1 || score > 10) {
            throw ApiError.badParam("评分须在1到10之间");
        }
    }
}
