// Stand-in for the app's backend (test code, not shipped): area L of server.md (shop): /shoppingCartList.
// Records: merchants {merchantId, merchantName, basePrice, feeRelationNum, gardens[]}, products {id, merchantId,
// typeId, name, ..., images[paths], status, hot, sale, sort}, carts {id, userId, gardenId, productId, quantity}.
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShopPaths {

    private ShopPaths() {
    }

    static void register(StubServer server) {
        server.route("/shoppingCartList", ShopPaths::shoppingCartList);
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

    /** The first product of the garden with the flag ("hot" or "sale") that is not off the shelf, or null. */
    static JSONObject firstFlagged(Store s, String gardenId, String flag) {
        for (JSONObject p : gardenProducts(s, gardenId)) {
            if (Store.flag(p, flag) && Store.num(p, "status", 0) != 1) {
                return p;
            }
        }
        return null;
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
}
