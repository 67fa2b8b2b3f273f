// Stand-in for the app's backend (test code, not shipped): the paths of repairs (area F of server.md):
// /addMaintenOrder, /maintenOrderList, /maintenOrderInfo, /cancelMaintenOrder, /completeMaintenOrder,
// /evaluateMaintenOrder, /maintenQueue. Records: maintenOrders {id (= orderNo), orderNo, userId, gardenId, desc,
// addr, phone, time, status, imgs[paths], workers[worker phones], rejectReason, costNum, costInfo, evaluateInfo,
// isUrgent, changes[{status, time}]}, workers {gardenId, contact, phone}. Nothing moves an order by itself.
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class RepairPaths {

    private RepairPaths() {
    }

    static void register(StubServer server) {
        server.route("/addMaintenOrder", RepairPaths::addMaintenOrder);
        server.route("/maintenOrderList", RepairPaths::maintenOrderList);
        server.route("/maintenOrderInfo", RepairPaths::maintenOrderInfo);
        server.route("/cancelMaintenOrder", RepairPaths::cancelMaintenOrder);
        server.route("/completeMaintenOrder", RepairPaths::completeMaintenOrder);
        server.route("/evaluateMaintenOrder", RepairPaths::evaluateMaintenOrder);
        server.route("/maintenQueue", RepairPaths::maintenQueue);
    }

    /** Status text sent as a list row's statusDesc. */
    private static String statusText(int status) {
        switch (status) {
            case 1: return "报修单已提交，等待物业受理";
            case 2: return "物业已受理，等待派工";
            case 3: return "已派维修师傅";
            case 4: return "师傅正在维修";
            case 0: return "维修已完成，请确认";
            case 5: return "已确认完成，请评价";
            case -1: return "已评价";
            case -2: return "报修单已取消";
            case -3: return "物业已拒绝受理";
            default: return "";
        }
    }

    private static boolean open(JSONObject order) {
        int st = Store.num(order, "status", 0);
        return st >= 1 && st <= 4;
    }

    /** Newest first: creation time desc, then id desc. */
    private static final Comparator<JSONObject> NEWEST_FIRST = Comparator
            .comparing((JSONObject o) -> Store.text(o, "time"))
            .thenComparing(o -> Store.text(o, "id")).reversed();

    /** The caller's order named by the orderNo parameter: unknown → 2, another user's → 3. */
    private static JSONObject ownOrder(Call c) throws ApiError {
        JSONObject user = c.user();
        JSONObject order = c.store().find("maintenOrders", "orderNo", c.require("orderNo"));
        if (order == null) {
            throw ApiError.notFound("报修单不存在");
        }
        if (!Store.text(user, "id").equals(Store.str(order, "userId"))) {
            throw ApiError.notAllowed();
        }
        return order;
    }

    private static void moveTo(Store s, JSONObject order, int status) throws Exception {
        Store.set(order, "status", status);
        JSONArray changes = order.optJSONArray("changes");
        if (changes == null) {
            changes = new JSONArray();
            order.put("changes", changes);
        }
        changes.put(new JSONObject().put("status", status).put("time", s.nowCompact()));
    }

    /** The garden's open orders created before this one, oldest first. */
    private static List<JSONObject> ordersAhead(Store s, JSONObject order) {
        List<JSONObject> ahead = new ArrayList<>();
        for (JSONObject o : s.findAll("maintenOrders", "gardenId", Store.str(order, "gardenId"))) {
            if (o != order && open(o) && NEWEST_FIRST.compare(o, order) > 0) {
                ahead.add(o);
            }
        }
        ahead.sort(NEWEST_FIRST.reversed());
        return ahead;
    }

    /** The assigned workers as [ContactInfo] (from status 3 on). */
    private static JSONArray workers(Store s, JSONObject order) throws Exception {
        JSONArray out = new JSONArray();
        for (String phone : Store.strings(order, "workers")) {
            JSONObject w = s.find("workers", "phone", phone);
            out.put(new JSONObject().put("contact", Store.text(w, "contact")).put("phone", phone));
        }
        return out;
    }

    /** RepairOrderDetail, plus id (= orderNo). */
    private static JSONObject detail(Store s, JSONObject order) throws Exception {
        JSONObject garden = s.garden(Store.str(order, "gardenId"));
        int status = Store.num(order, "status", 0);
        JSONObject o = new JSONObject()
                .put("id", Store.text(order, "orderNo"))
                .put("orderNo", Store.text(order, "orderNo"))
                .put("gardenName", Store.text(garden, "name"))
                .put("gardenPhone", Store.text(garden, "phone"))
                .put("userPhone", Store.text(order, "phone"))
                .put("addr", Store.text(order, "addr"))
                .put("time", Store.text(order, "time"))
                .put("status", status)
                .put("desc", Store.text(order, "desc"))
                .put("imgs", Models.images(s, Store.strings(order, "imgs")));
        if (status == -3) {
            o.put("rejectReason", Store.text(order, "rejectReason"));
        }
        JSONArray persons = workers(s, order);
        if (persons.length() > 0) {
            o.put("maintenPersons", persons);
        }
        if (status == -1 && order.optJSONObject("evaluateInfo") != null) {
            o.put("evaluateInfo", order.getJSONObject("evaluateInfo"));
        }
        if (order.has("costNum")) {
            o.put("costNum", Store.num(order, "costNum", 0));
            o.put("costInfo", Store.text(order, "costInfo"));
        }
        if (status >= 1 && status <= 3) {
            o.put("queueNo", ordersAhead(s, order).size() + 1);
        }
        return o;
    }

    private static JSONObject addMaintenOrder(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        String desc = c.param("desc");
        String phone = c.param("phone");
        String addr = c.param("addr");
        List<Call.Upload> files = c.files("imgs");
        if ((desc == null || desc.trim().isEmpty()) && files.isEmpty()) {
            throw ApiError.badParam("请描述需要维修的问题或添加图片");
        }
        if (phone == null || addr == null || addr.trim().isEmpty()) {
            throw ApiError.badParam("请填写联系电话和地址");
        }
        JSONObject garden = s.garden(c.require("gardenId"));
        if (garden == null) {
            throw ApiError.notFound("小区不存在");
        }
        String day = s.nowCompact().substring(0, 8);
        String orderNo = "BX" + day + String.format("%03d", Integer.parseInt(
                s.newId("maintenOrders", "orderNo", "BX" + day).substring(10)));
        JSONObject order = new JSONObject()
                .put("id", orderNo)
                .put("orderNo", orderNo)
                .put("userId", Store.str(user, "id"))
                .put("gardenId", Store.str(garden, "id"))
                .put("desc", desc == null ? "" : desc.trim())
                .put("addr", addr.trim())
                .put("phone", phone)
                .put("time", s.nowCompact())
                .put("isSelf", c.intParam("isSelf", 0))
                .put("isUrgent", 0)
                .put("imgs", new JSONArray(c.saveImages("imgs")));
        moveTo(s, order, 1);
        s.table("maintenOrders").add(order);
        if (c.intParam("isSelf", 0) == 0) { // 0 = for the user's own house
            AccountPaths.saveHouseAddr(s, Store.str(user, "id"), Store.str(garden, "id"), addr.trim());
        }
        return new JSONObject().put("mainten", detail(s, order));
    }

    /** status 1 = unfinished (1-4), 2 = all; the user's orders newest first, paged by lastId. */
    private static JSONObject maintenOrderList(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        boolean unfinished = c.intParam("status", 2) == 1;
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject o : s.findAll("maintenOrders", "userId", Store.str(user, "id"))) {
            if (!unfinished || open(o)) {
                mine.add(o);
            }
        }
        mine.sort(NEWEST_FIRST);
        JSONArray out = new JSONArray();
        for (JSONObject o : Paging.byLastId(mine, r -> Store.str(r, "id"), c.param("lastId"), c.pageSize())) {
            int status = Store.num(o, "status", 0);
            JSONObject row = new JSONObject()
                    .put("id", Store.text(o, "id"))
                    .put("orderNo", Store.text(o, "orderNo"))
                    .put("status", status)
                    .put("gardenName", Store.text(s.garden(Store.str(o, "gardenId")), "name"))
                    .put("addr", Store.text(o, "addr"))
                    .put("time", Store.text(o, "time"))
                    .put("statusDesc", statusText(status));
            List<String> imgs = Store.strings(o, "imgs");
            if (!imgs.isEmpty()) {
                row.put("image", Models.image(s, imgs.get(0)));
            }
            out.put(row);
        }
        return new JSONObject().put("orders", out);
    }

    private static JSONObject maintenOrderInfo(Call c) throws Exception {
        return detail(c.store(), ownOrder(c));
    }

    private static JSONObject cancelMaintenOrder(Call c) throws Exception {
        JSONObject order = ownOrder(c);
        int status = Store.num(order, "status", 0);
        if (status < 1 || status > 3) {
            throw ApiError.badState("当前状态不能取消");
        }
        moveTo(c.store(), order, -2);
        return null;
    }

    private static JSONObject completeMaintenOrder(Call c) throws Exception {
        JSONObject order = ownOrder(c);
        if (Store.num(order, "status", 0) != 4) {
            throw ApiError.badState("维修尚未开始，不能确认完成");
        }
        moveTo(c.store(), order, 5);
        return null;
    }

    /** Scores on the app's star scale: 2 per star, 1..10. */
    private static JSONObject evaluateMaintenOrder(Call c) throws Exception {
        JSONObject order = ownOrder(c);
        int status = Store.num(order, "status", 0);
        if (status != 0 && status != 5) {
            throw ApiError.badState("当前状态不能评价");
        }
        JSONObject info = new JSONObject();
        for (String key : new String[] {"qualityScore", "attitudeScore", "speedScore"}) {
            int score = c.requireInt(key);
            if (score < 1 || score > 10) {
                throw ApiError.badParam("请为三项服务都打分");
            }
            info.put(key, score);
        }
        info.put("content", c.param("content") == null ? "" : c.param("content"));
        order.put("evaluateInfo", info);
        moveTo(c.store(), order, -1);
        return null;
    }

    /** The garden's open orders ahead of this one, oldest first, as RepairTask rows. */
    private static JSONObject maintenQueue(Call c) throws Exception {
        Store s = c.store();
        JSONObject order = ownOrder(c);
        JSONArray out = new JSONArray();
        for (JSONObject o : ordersAhead(s, order)) {
            String desc = Store.text(o, "desc");
            String name = Models.displayName(s.user(Store.str(o, "userId")));
            out.put(new JSONObject()
                    .put("id", Store.text(o, "orderNo"))
                    .put("status", Store.num(o, "status", 1))
                    .put("personNum", Store.strings(o, "workers").size())
                    .put("title", desc.length() > 10 ? desc.substring(0, 10) : desc)
                    .put("content", desc)
                    .put("isUrgent", Store.num(o, "isUrgent", 0))
                    .put("name", name.isEmpty() ? "" : name.charAt(0) + "**"));
        }
        return new JSONObject().put("maintenQueues", out);
    }
}
