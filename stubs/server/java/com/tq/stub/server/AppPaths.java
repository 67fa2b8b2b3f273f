// Stand-in for the app's backend (test code, not shipped): area A of server.md (app start, cities, gardens,
// home screen): /startAd, /clientVersion, /cityList, /gardenList, /gardenInfo, /firstPageData.
package com.tq.stub.server;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class AppPaths {

    private AppPaths() {
    }

    static void register(StubServer server) {
        server.route("/startAd", AppPaths::startAd);
        server.route("/clientVersion", AppPaths::clientVersion);
        server.route("/cityList", AppPaths::cityList);
        server.route("/gardenList", AppPaths::gardenList);
        server.route("/gardenInfo", AppPaths::gardenInfo);
        server.route("/firstPageData", AppPaths::firstPageData);
    }

    static final Comparator<String> BY_NAME = Collator.getInstance(Locale.CHINA)::compare;

    /** The garden named by the gardenId parameter: absent → 1, unknown → 2. */
    static JSONObject requireGarden(Call c) throws ApiError {
        JSONObject g = c.store().garden(c.require("gardenId"));
        if (g == null) {
            throw ApiError.notFound("小区不存在");
        }
        return g;
    }

    private static JSONObject startAd(Call c) throws Exception {
        JSONObject ad = c.store().object("startAd");
        if (ad == null) {
            // No ad: code 0 without "advertise", so StartAdSaveCallback removes the cached one.
            return new JSONObject();
        }
        JSONObject a = new JSONObject();
        a.put("id", Store.text(ad, "id"));
        a.put("url", Store.text(ad, "url"));
        a.put("image", Models.image(c.store(), Store.str(ad, "image")));
        a.put("time", Store.num(ad, "time", 3));
        return new JSONObject().put("advertise", a);
    }

    private static JSONObject clientVersion(Call c) throws Exception {
        int installed = c.requireInt("versionCode");
        JSONObject latest = c.store().config().optJSONObject("latestVersion");
        JSONObject reply = new JSONObject();
        if (latest != null && installed < Store.num(latest, "versionCode", 0)) {
            JSONObject v = new JSONObject();
            v.put("versionCode", Store.num(latest, "versionCode", 0));
            v.put("versionName", Store.text(latest, "versionName"));
            v.put("downloadLink", Store.text(latest, "downloadLink"));
            v.put("description", Store.text(latest, "description"));
            v.put("updateTime", latest.optLong("updateTime", 0));
            reply.put("version", v);
        }
        return reply;
    }

    private static JSONObject cityList(Call c) throws Exception {
        Store s = c.store();
        List<JSONObject> cities = new ArrayList<>();
        for (JSONObject city : s.table("cities")) {
            if (s.find("gardens", "cityId", Store.str(city, "id")) != null) {
                cities.add(city);
            }
        }
        cities.sort((a, b) -> BY_NAME.compare(Store.text(a, "name"), Store.text(b, "name")));
        JSONArray out = new JSONArray();
        for (JSONObject city : cities) {
            out.put(new JSONObject().put("id", Store.text(city, "id")).put("name", Store.text(city, "name")));
        }
        return new JSONObject().put("cities", out);
    }

    private static JSONObject gardenList(Call c) throws Exception {
        Store s = c.store();
        String cityId = c.require("cityId");
        if (s.find("cities", cityId) == null) {
            throw ApiError.notFound("城市不存在");
        }
        String q = c.param("q");
        List<JSONObject> gardens = new ArrayList<>();
        for (JSONObject g : s.findAll("gardens", "cityId", cityId)) {
            if (q == null || Store.text(g, "name").contains(q) || Store.text(g, "addr").contains(q)) {
                gardens.add(g);
            }
        }
        if (gardens.isEmpty()) {
            throw ApiError.notFound("该城市暂无小区");
        }
        gardens.sort((a, b) -> BY_NAME.compare(Store.text(a, "name"), Store.text(b, "name")));
        JSONArray out = new JSONArray();
        for (JSONObject g : gardens) {
            out.put(Models.garden(g));
        }
        return new JSONObject().put("gardens", out);
    }

    private static JSONObject gardenInfo(Call c) throws Exception {
        JSONObject g = requireGarden(c);
        JSONObject user = c.optUser();
        if (user != null) {
            Store.set(user, "gardenId", Store.str(g, "id"));
            if (c.param("pushId") != null) {
                Store.set(user, "pushId", c.param("pushId"));
            }
            if (c.param("channelId") != null) {
                Store.set(user, "channelId", c.param("channelId"));
            }
        }
        return Models.putGarden(new JSONObject(), g);
    }

    private static JSONObject firstPageData(Call c) throws Exception {
        Store s = c.store();
        JSONObject g = requireGarden(c);
        String gardenId = Store.str(g, "id");
        JSONObject reply = Models.putGarden(new JSONObject(), g);

        JSONObject user = c.optUser();
        int expressNum = 0;
        if (user != null) {
            for (JSONObject e : s.findAll("expresses", "phone", Store.str(user, "phone"))) {
                int st = Store.num(e, "status", 0);
                if (st == 0 || st == 2) {
                    expressNum++;
                }
            }
        }
        reply.put("expressNum", expressNum);
        List<JSONObject> topics = s.findAll("topics", "gardenId", gardenId);
        reply.put("noteNum", topics.size());

        JSONArray ads = new JSONArray();
        for (JSONObject b : s.findAll("banners", "gardenId", gardenId)) {
            ads.put(new JSONObject()
                    .put("image", Models.image(s, Store.str(b, "image")))
                    .put("type", Store.num(b, "type", 1))
                    .put("id", Store.text(b, "id"))
                    .put("url", Store.text(b, "url")));
        }
        reply.put("adList", ads);

        // [latest notice (type 3), the two most-replied topics (type 4)]: the home screen opens index 0 as a
        // notice and 1-2 as topics, so nothing is sent without a notice.
        JSONArray recommends = new JSONArray();
        List<JSONObject> notices = s.findAll("notices", "gardenId", gardenId);
        notices.sort(Comparator.comparing((JSONObject n) -> Store.text(n, "time"))
                .thenComparing(n -> Store.text(n, "id")).reversed());
        if (!notices.isEmpty()) {
            JSONObject n = notices.get(0);
            recommends.put(new JSONObject().put("type", 3).put("id", Store.text(n, "id"))
                    .put("title", Store.text(n, "title")));
            List<JSONObject> byReplies = new ArrayList<>(topics);
            byReplies.sort(Comparator.comparingInt((JSONObject t) -> ForumData.replyNum(s, t, false))
                    .thenComparing(t -> Store.text(t, "lastModified")).reversed());
            for (int i = 0; i < Math.min(2, byReplies.size()); i++) {
                JSONObject t = byReplies.get(i);
                recommends.put(new JSONObject().put("type", 4).put("id", Store.text(t, "id"))
                        .put("title", Store.text(t, "title")));
            }
        }
        reply.put("recommends", recommends);

        // dynamicsList: the 5 latest forum floors in the garden.
        List<JSONObject> floors = new ArrayList<>();
        for (JSONObject f : s.table("floors")) {
            JSONObject t = s.find("topics", Store.str(f, "topicId"));
            if (t != null && gardenId.equals(Store.str(t, "gardenId"))) {
                floors.add(f);
            }
        }
        floors.sort(Comparator.comparing((JSONObject f) -> Store.text(f, "time"))
                .thenComparing(f -> Store.text(f, "id")).reversed());
        JSONArray dynamics = new JSONArray();
        for (int i = 0; i < Math.min(5, floors.size()); i++) {
            JSONObject f = floors.get(i);
            JSONObject author = s.user(Store.str(f, "userId"));
            dynamics.put(new JSONObject().put("nickName", author == null ? "" : Models.displayName(author))
                    .put("content", Store.text(f, "content")));
        }
        reply.put("dynamicsList", dynamics);

        JSONObject hot = ShopPaths.firstFlagged(s, gardenId, "hot");
        if (hot != null) {
            reply.put("hotProduct", Models.commodity(s, hot, 1));
        }
        JSONObject sale = ShopPaths.firstFlagged(s, gardenId, "sale");
        if (sale != null) {
            reply.put("saleProduct", Models.commodity(s, sale, 1));
        }
        return reply;
    }
}
