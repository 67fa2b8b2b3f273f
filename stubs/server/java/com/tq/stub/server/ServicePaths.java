// Stand-in for the app's backend (test code, not shipped): the paths of notices, useful phones, parcels and car parks (areas A, H, J, K of server.md).
package com.tq.stub.server;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ServicePaths {

    private ServicePaths() {
    }

    static void register(StubServer server) {
        server.route("/noticeList", ServicePaths::noticeList);
        server.route("/noticeInfo", ServicePaths::noticeInfo);
        server.route("/usefulPhoneList", ServicePaths::usefulPhoneList);
        server.route("/expressList", ServicePaths::expressList);
        server.route("/expressInfo", ServicePaths::expressInfo);
        server.route("/getParkingArea", ServicePaths::parkingAreas);
        server.route("/getParkingAreaItem", ServicePaths::parkingAreaItems);
    }

    /** Newest first: time desc, then id desc. */
    private static final Comparator<JSONObject> NEWEST_FIRST = Comparator
            .comparing((JSONObject o) -> Store.text(o, "time"))
            .thenComparing(o -> Store.text(o, "id")).reversed();

    // ---- notices ---------------------------------------------------------------------------------------------

    /** Article {id, title, time, excerpt}, plus content when withContent. */
    private static JSONObject article(JSONObject n, boolean withContent) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", Store.text(n, "id"));
        o.put("title", Store.text(n, "title"));
        o.put("time", Store.text(n, "time"));
        o.put("excerpt", Store.text(n, "excerpt"));
        if (withContent) {
            o.put("content", Store.text(n, "content"));
        }
        return o;
    }

    private static JSONObject noticeList(Call c) throws Exception {
        JSONObject garden = AppPaths.requireGarden(c);
        List<JSONObject> notices = c.store().findAll("notices", "gardenId", Store.str(garden, "id"));
        notices.sort(NEWEST_FIRST);
        JSONArray out = new JSONArray();
        for (JSONObject n : Paging.byLastId(notices, o -> Store.str(o, "id"), c.param("lastId"), c.pageSize())) {
            out.put(article(n, false));
        }
        return new JSONObject().put("notices", out);
    }

    private static JSONObject noticeInfo(Call c) throws Exception {
        JSONObject n = c.store().find("notices", c.require("noticeId"));
        if (n == null) {
            throw ApiError.notFound("公告不存在");
        }
        return article(n, true);
    }

    // ---- useful phones ---------------------------------------------------------------------------------------

    /** The garden's phone groups in table order, each with its phones (numeric ids). */
    private static JSONObject usefulPhoneList(Call c) throws Exception {
        Store s = c.store();
        JSONObject garden = AppPaths.requireGarden(c);
        JSONArray groups = new JSONArray();
        for (JSONObject g : s.findAll("phoneGroups", "gardenId", Store.str(garden, "id"))) {
            JSONArray phones = new JSONArray();
            JSONArray rows = g.optJSONArray("phones");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject p = rows.getJSONObject(i);
                JSONObject o = new JSONObject();
                o.put("id", p.getLong("id"));
                o.put("title", Store.text(p, "title"));
                o.put("phone", Store.text(p, "phone"));
                if (Store.str(p, "desc") != null) {
                    o.put("desc", Store.str(p, "desc"));
                }
                if (Store.str(p, "image") != null) {
                    o.put("image", Models.image(s, Store.str(p, "image")));
                }
                phones.put(o);
            }
            groups.put(new JSONObject().put("id", g.getLong("id")).put("groupName", Store.text(g, "groupName"))
                    .put("phones", phones));
        }
        return new JSONObject().put("phoneGroups", groups);
    }

    // ---- parcels ---------------------------------------------------------------------------------------------

    /** ExpressParcel keys of a parcel record, put into out. */
    private static JSONObject putParcel(Store s, JSONObject out, JSONObject e) throws Exception {
        out.put("id", Store.text(e, "id"));
        out.put("expressNo", Store.text(e, "expressNo"));
        out.put("comName", Store.text(e, "comName"));
        out.put("expressStatus", Store.num(e, "status", 0));
        out.put("recipientPassword", Store.text(e, "recipientPassword"));
        out.put("time", Store.text(e, "time"));
        out.put("gardenName", Store.text(s.garden(Store.str(e, "gardenId")), "name"));
        out.put("boxNo", Store.text(e, "boxNo"));
        out.put("addr", Store.text(e, "addr"));
        return out;
    }

    /** The user's parcels (matched by phone), newest first, lastId paging. */
    private static JSONObject expressList(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        List<JSONObject> parcels = s.findAll("expresses", "phone", Store.str(user, "phone"));
        parcels.sort(NEWEST_FIRST);
        JSONArray out = new JSONArray();
        for (JSONObject e : Paging.byLastId(parcels, o -> Store.str(o, "id"), c.param("lastId"), c.pageSize())) {
            out.put(putParcel(s, new JSONObject(), e));
        }
        return new JSONObject().put("expresses", out);
    }

    private static JSONObject expressInfo(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        JSONObject e = s.find("expresses", c.require("expressId"));
        if (e == null) {
            throw ApiError.notFound("快递不存在");
        }
        if (!Store.text(user, "phone").equals(Store.str(e, "phone"))) {
            throw ApiError.notAllowed();
        }
        return putParcel(s, new JSONObject(), e);
    }

    // ---- car parks -------------------------------------------------------------------------------------------

    /** The garden's parking areas as Banner2 {id, areaName, image, width, height}. */
    private static JSONObject parkingAreas(Call c) throws Exception {
        Store s = c.store();
        JSONObject garden = AppPaths.requireGarden(c);
        JSONArray out = new JSONArray();
        for (JSONObject a : s.findAll("parkingAreas", "gardenId", Store.str(garden, "id"))) {
            out.put(new JSONObject()
                    .put("id", Store.text(a, "id"))
                    .put("areaName", Store.text(a, "areaName"))
                    .put("image", Models.image(s, Store.str(a, "image")))
                    .put("width", Store.num(a, "width", 0))
                    .put("height", Store.num(a, "height", 0)));
        }
        return new JSONObject().put("parkingAreas", out);
    }

    /** The area's floors: rectangles in the area's map coordinates with their space counts. */
    private static JSONObject parkingAreaItems(Call c) throws Exception {
        JSONObject area = c.store().find("parkingAreas", c.require("parkingAreaId"));
        if (area == null) {
            throw ApiError.notFound("停车场不存在");
        }
        JSONArray rows = area.optJSONArray("items");
        JSONArray out = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject it = rows.getJSONObject(i);
            out.put(new JSONObject()
                    .put("id", Store.text(it, "id"))
                    .put("name", Store.text(it, "name"))
                    .put("x", Store.dbl(it, "x", 0))
                    .put("y", Store.dbl(it, "y", 0))
                    .put("width", Store.dbl(it, "width", 0))
                    .put("height", Store.dbl(it, "height", 0))
                    .put("totalCount", Store.num(it, "totalCount", 0))
                    .put("freeCount", Store.num(it, "freeCount", 0)));
        }
        return new JSONObject().put("parkingAreaItems", out);
    }
}
