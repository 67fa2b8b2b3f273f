// Stand-in for the app's backend (test code, not shipped): builds the JSON objects of server.md section 2
// (User, Image, Shop, Commodity, Merchant, CartItem) from the store's records, with org.json.
package com.tq.stub.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Models {

    private Models() {
    }

    /** User {id, phone, nickName, logo}; absent values are left out. An unknown user gives just its id. */
    public static JSONObject user(Store store, String userId) throws JSONException {
        JSONObject u = store.user(userId);
        JSONObject o = new JSONObject();
        o.put("id", userId == null ? "0" : userId);
        if (u != null) {
            o.put("phone", Store.str(u, "phone"));
            o.put("nickName", Store.str(u, "nickName"));
            o.put("logo", Store.str(u, "logo"));
        }
        return o;
    }

    /** The name shown for a user: the nick name, else the phone with its middle masked. */
    public static String displayName(JSONObject user) {
        String nick = Store.str(user, "nickName");
        if (nick != null) {
            return nick;
        }
        String phone = Store.text(user, "phone");
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** Image {path, width, height}. */
    public static JSONObject image(Store store, String path) throws JSONException {
        int[] wh = store.imageSize(path);
        return new JSONObject().put("path", path).put("width", wh[0]).put("height", wh[1]);
    }

    /** [Image] for a list of paths. */
    public static JSONArray images(Store store, List<String> paths) throws JSONException {
        JSONArray a = new JSONArray();
        for (String p : paths) {
            a.put(image(store, p));
        }
        return a;
    }

    /** Shop (a garden): id, name, addr, phone, modules [{ename}], workTime. */
    public static JSONObject garden(JSONObject garden) throws JSONException {
        return putGarden(new JSONObject(), garden);
    }

    /** Puts the Shop keys of a garden into out (for replies that carry them at the top level). */
    public static JSONObject putGarden(JSONObject out, JSONObject garden) throws JSONException {
        out.put("id", Store.text(garden, "id"));
        out.put("name", Store.text(garden, "name"));
        out.put("addr", Store.text(garden, "addr"));
        out.put("phone", Store.text(garden, "phone"));
        JSONArray modules = new JSONArray();
        for (String m : Store.strings(garden, "modules")) {
            modules.put(new JSONObject().put("ename", m));
        }
        out.put("modules", modules);
        JSONObject wt = garden.optJSONObject("workTime");
        if (wt != null) {
            JSONObject w = new JSONObject();
            for (String k : new String[] {"workDay", "amBTime", "amETime", "pmBTime", "pmETime"}) {
                w.put(k, Store.str(wt, k));
            }
            out.put("workTime", w);
        }
        return out;
    }

    /** Commodity (product list item) for a product record; pageNo is the page it was listed on. */
    public static JSONObject commodity(Store store, JSONObject product, int pageNo) throws JSONException {
        JSONObject merchant = store.find("merchants", "merchantId", Store.str(product, "merchantId"));
        JSONObject o = new JSONObject();
        o.put("id", Store.text(product, "id"));
        o.put("images", images(store, Store.strings(product, "images")));
        o.put("status", Store.num(product, "status", 0));
        o.put("name", Store.text(product, "name"));
        o.put("privilegePrice", Store.dbl(product, "privilegePrice", 0));
        o.put("originalPrice", Store.dbl(product, "originalPrice", 0));
        o.put("merchantName", Store.text(merchant, "merchantName"));
        o.put("description", Store.text(product, "description"));
        o.put("productNum", Store.num(product, "productNum", 0));
        o.put("content", Store.text(product, "content"));
        o.put("qualityScore", Store.num(product, "qualityScore", 0));
        o.put("pageNo", pageNo);
        o.put("remark", Store.text(product, "remark"));
        return o;
    }

    /** Puts the Merchant keys (merchantId, merchantName, basePrice, feeRelationNum) into out. */
    public static JSONObject putMerchant(JSONObject out, JSONObject merchant) throws JSONException {
        out.put("merchantId", Store.text(merchant, "merchantId"));
        out.put("merchantName", Store.text(merchant, "merchantName"));
        out.put("basePrice", Store.dbl(merchant, "basePrice", 0));
        out.put("feeRelationNum", Store.num(merchant, "feeRelationNum", 0));
        return out;
    }

    /** True when the merchant serves the garden. */
    public static boolean servesGarden(JSONObject merchant, String gardenId) {
        return merchant != null && Store.strings(merchant, "gardens").contains(gardenId);
    }

    /** CartItem for a cart line {id, userId, gardenId, productId, quantity}, from the product's current data. */
    public static JSONObject cartItem(Store store, JSONObject line) throws JSONException {
        JSONObject product = store.find("products", Store.str(line, "productId"));
        JSONObject o = new JSONObject();
        o.put("id", Store.text(line, "id"));
        o.put("productId", Store.text(line, "productId"));
        List<String> imgs = Store.strings(product, "images");
        if (!imgs.isEmpty()) {
            o.put("image", image(store, imgs.get(0)));
        }
        o.put("status", Store.num(product, "status", 1));
        o.put("productName", Store.text(product, "name"));
        o.put("privilegePrice", Store.dbl(product, "privilegePrice", 0));
        o.put("quantity", Store.num(line, "quantity", 0));
        return o;
    }
}
