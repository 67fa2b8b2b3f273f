// Stand-in for the app's backend (test code, not shipped): the paths of suggestions and vehicle reports (areas G and I of server.md).
// Records: suggestionTypes {typeId, name}; staff {id, nickName, gardenId} (who answers a garden's suggestions);
// suggestions (threads) {id, gardenId, userId|null, typeId, anonymous, end (0 closed, 1 open), time};
// suggestionPosts {id, suggestionId, type (0 ask, 1 answer), userId|staffId, anonymous, content, time, images[paths]};
// violations {id, gardenId, userId, licensePlate, addr, content, photoDate, createDate, isHandle, handleType,
// handleName, handleDescription, images[paths]}.
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class SuggestionPaths {

    /** The plate rule of server.md I (the app checks the same one). */
    private static final String PLATE = "^[\u4e00-\u9fa5|WJwj][A-Za-z][A-Z0-9a-z]{5}$";

    private SuggestionPaths() {
    }

    static void register(StubServer server) {
        server.route("/getSuggestionType", SuggestionPaths::suggestionTypes);
        server.route("/addSuggestion", SuggestionPaths::addSuggestion);
        server.route("/mySuggestionList", SuggestionPaths::mySuggestionList);
        server.route("/publicSuggestionList", SuggestionPaths::publicSuggestionList);
        server.route("/suggestionInfo", SuggestionPaths::suggestionInfo);
        server.route("/addIhomeVehicleViolation", SuggestionPaths::addViolation);
        server.route("/ihomeVehicleViolationList", SuggestionPaths::myViolations);
        server.route("/vehicleViolationList", SuggestionPaths::gardenViolations);
        server.route("/vehicleViolationDetail", SuggestionPaths::violationDetail);
    }

    /** Rows newest first by the time key; among equal times the later row (the newer) first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows, String timeKey) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        out.sort(Comparator.comparing((JSONObject r) -> Store.text(r, timeKey)).reversed());
        return out;
    }

    // ---- suggestions -----------------------------------------------------------------------------------------

    private static JSONObject suggestionTypes(Call c) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : c.store().table("suggestionTypes")) {
            out.put(new JSONObject().put("typeId", Store.text(t, "typeId")).put("name", Store.text(t, "name")));
        }
        return new JSONObject().put("suggestionTypes", out);
    }

    private static List<JSONObject> posts(Store s, String suggestionId) {
        return s.findAll("suggestionPosts", "suggestionId", suggestionId); // appended in time order
    }

    private static boolean answered(Store s, JSONObject thread) {
        for (JSONObject p : posts(s, Store.str(thread, "id"))) {
            if (Store.num(p, "type", 0) == 1) {
                return true;
            }
        }
        return false;
    }

    /** CommunityEvent: the thread with its root question's text and first picture. */
    private static JSONObject event(Store s, JSONObject thread) throws Exception {
        List<JSONObject> posts = posts(s, Store.str(thread, "id"));
        JSONObject root = posts.isEmpty() ? null : posts.get(0);
        JSONObject o = new JSONObject();
        o.put("id", Store.text(thread, "id"));
        o.put("content", Store.text(root, "content"));
        o.put("gardenName", Store.text(s.garden(Store.str(thread, "gardenId")), "name"));
        o.put("time", Store.text(thread, "time"));
        List<String> imgs = Store.strings(root, "images");
        if (!imgs.isEmpty()) {
            o.put("image", Models.image(s, imgs.get(0)));
        }
        o.put("end", Store.num(thread, "end", 1));
        return o;
    }

    private static JSONArray events(Store s, List<JSONObject> threads) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : threads) {
            out.put(event(s, t));
        }
        return out;
    }

    /** Post: anonymous asks show as 匿名, answers as the garden's staff member. */
    private static JSONObject post(Store s, JSONObject p) throws Exception {
        JSONObject user;
        if (Store.num(p, "type", 0) == 1) {
            JSONObject staff = s.find("staff", Store.str(p, "staffId"));
            user = new JSONObject().put("id", Store.text(staff, "id")).put("nickName", Store.text(staff, "nickName"));
        } else if (Store.flag(p, "anonymous") || Store.str(p, "userId") == null) {
            user = new JSONObject().put("id", "0").put("nickName", "匿名");
        } else {
            user = Models.user(s, Store.str(p, "userId"));
        }
        return new JSONObject()
                .put("id", Store.text(p, "id"))
                .put("content", Store.text(p, "content"))
                .put("time", Store.text(p, "time"))
                .put("images", Models.images(s, Store.strings(p, "images")))
                .put("type", Store.num(p, "type", 0))
                .put("user", user);
    }

    private static JSONObject publicSuggestionList(Call c) throws Exception {
        Store s = c.store();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        List<JSONObject> threads = new ArrayList<>();
        for (JSONObject t : s.findAll("suggestions", "gardenId", gardenId)) {
            if (answered(s, t)) {
                threads.add(t);
            }
        }
        List<JSONObject> page = Paging.byLastId(newestFirst(threads, "time"), t -> Store.str(t, "id"),
                c.param("lastId"), c.pageSize());
        return new JSONObject().put("suggesionList", events(s, page));
    }

    private static JSONObject mySuggestionList(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        List<JSONObject> mine = s.findAll("suggestions", "userId", Store.str(user, "id"));
        List<JSONObject> page = Paging.byLastId(newestFirst(mine, "time"), t -> Store.str(t, "id"),
                c.param("lastId"), c.pageSize());
        return new JSONObject().put("mysuggesionList", events(s, page));
    }

    private static JSONObject suggestionInfo(Call c) throws Exception {
        Store s = c.store();
        JSONObject thread = s.find("suggestions", c.require("suggesionId"));
        if (thread == null) {
            throw ApiError.notFound("该建议不存在");
        }
        List<JSONObject> posts = posts(s, Store.str(thread, "id"));
        String newAsk = "";
        String newAnswer = null;
        for (JSONObject p : posts) {
            if (Store.num(p, "type", 0) == 1) {
                newAnswer = Store.str(p, "id");
            } else {
                newAsk = Store.text(p, "id");
            }
        }
        JSONArray answers = new JSONArray();
        for (JSONObject p : Paging.byLastId(posts, p -> Store.str(p, "id"), c.param("lastId"), c.pageSize())) {
            answers.put(post(s, p));
        }
        JSONObject out = new JSONObject()
                .put("end", Store.num(thread, "end", 1))
                .put("newQuesId", newAsk)
                .put("answers", answers);
        if (newAnswer != null) {
            out.put("newAnswerId", newAnswer);
        }
        return out;
    }

    private static JSONObject addSuggestion(Call c) throws Exception {
        Store s = c.store();
        String text = c.param("question");
        text = text == null ? "" : text.trim();
        boolean hasImage = false;
        for (Call.Upload u : c.files("imgs")) {
            hasImage |= u.bytes.length > 0;
        }
        if (text.isEmpty() && !hasImage) {
            throw ApiError.badParam("请输入建议内容或添加图片");
        }
        String parentId = c.param("parentId");
        JSONObject user;
        JSONObject thread;
        if (parentId == null) {
            if (s.find("suggestionTypes", "typeId", c.param("suggestionType")) == null) {
                throw ApiError.badParam("请选择建议类型");
            }
            JSONObject garden = AppPaths.requireGarden(c);
            user = c.optUser();
            thread = new JSONObject();
            Store.set(thread, "id", s.newId("suggestions", "s"));
            Store.set(thread, "gardenId", Store.str(garden, "id"));
            Store.set(thread, "userId", Store.str(user, "id"));
            Store.set(thread, "typeId", c.param("suggestionType"));
            Store.set(thread, "anonymous", user == null || "1".equals(c.param("anonymity")));
            Store.set(thread, "end", 1);
            Store.set(thread, "time", s.nowCompact());
        } else {
            user = c.user();
            thread = s.find("suggestions", parentId);
            if (thread == null) {
                throw ApiError.notFound("该建议不存在");
            }
            if (!Store.text(user, "id").equals(Store.str(thread, "userId"))) {
                throw ApiError.notAllowed();
            }
            if (Store.num(thread, "end", 1) == 0) {
                throw ApiError.badState("该建议已结束");
            }
        }
        JSONObject post = new JSONObject();
        String postId = s.newId("suggestionPosts", "sp");
        Store.set(post, "id", postId);
        Store.set(post, "suggestionId", Store.str(thread, "id"));
        Store.set(post, "type", 0);
        Store.set(post, "userId", Store.str(user, "id"));
        Store.set(post, "anonymous", Store.flag(thread, "anonymous"));
        Store.set(post, "content", text);
        Store.set(post, "time", s.nowCompact());
        Store.set(post, "images", new JSONArray(c.saveImages("imgs")));
        if (parentId == null) {
            s.table("suggestions").add(thread);
        }
        s.table("suggestionPosts").add(post);
        return new JSONObject().put("id", parentId == null ? Store.str(thread, "id") : postId);
    }

    // ---- vehicle reports -------------------------------------------------------------------------------------

    /** PropertyComplaint for a report record. */
    private static JSONObject complaint(Store s, JSONObject v) throws Exception {
        JSONObject reporter = s.user(Store.str(v, "userId"));
        return new JSONObject()
                .put("id", Store.text(v, "id"))
                .put("licensePlate", Store.text(v, "licensePlate"))
                .put("isHandle", Store.num(v, "isHandle", 0))
                .put("content", Store.text(v, "content"))
                .put("name", reporter == null ? "" : Models.displayName(reporter))
                .put("phone", Store.text(reporter, "phone"))
                .put("handleName", Store.text(v, "handleName"))
                .put("handleDescription", Store.text(v, "handleDescription"))
                .put("photoDate", Store.text(v, "photoDate"))
                .put("createDate", Store.text(v, "createDate"))
                .put("handleType", Store.num(v, "handleType", 0))
                .put("gardenName", Store.text(s.garden(Store.str(v, "gardenId")), "name"))
                .put("addr", Store.text(v, "addr"))
                .put("images", Models.images(s, Store.strings(v, "images")));
    }

    private static JSONObject violationPage(Call c, List<JSONObject> rows) throws Exception {
        List<JSONObject> page = Paging.byLastId(newestFirst(rows, "createDate"), v -> Store.str(v, "id"),
                c.param("lastId"), c.pageSize());
        JSONArray out = new JSONArray();
        for (JSONObject v : page) {
            out.put(complaint(c.store(), v));
        }
        return new JSONObject().put("carViolationList", out);
    }

    private static JSONObject gardenViolations(Call c) throws Exception {
        JSONObject garden = AppPaths.requireGarden(c);
        return violationPage(c, c.store().findAll("violations", "gardenId", Store.str(garden, "id")));
    }

    private static JSONObject myViolations(Call c) throws Exception {
        JSONObject user = c.user();
        return violationPage(c, c.store().findAll("violations", "userId", Store.str(user, "id")));
    }

    private static JSONObject violationDetail(Call c) throws Exception {
        JSONObject v = c.store().find("violations", c.require("vehicleViolationId"));
        if (v == null) {
            throw ApiError.notFound("该举报不存在");
        }
        return new JSONObject().put("carViolation", complaint(c.store(), v));
    }

    private static JSONObject addViolation(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        String plate = c.param("licensePlate");
        String addr = c.param("addr");
        String content = c.param("content");
        if (plate == null || addr == null || content == null
                || plate.trim().isEmpty() || addr.trim().isEmpty() || content.trim().isEmpty()) {
            throw ApiError.badParam("请填写完整信息");
        }
        if (!plate.trim().matches(PLATE)) {
            throw ApiError.badParam("车牌号格式不正确");
        }
        String photoDate = c.param("photoDate");
        if (Store.parseCompact(photoDate) < 0) {
            throw ApiError.badParam();
        }
        boolean hasImage = false;
        for (Call.Upload u : c.files("imgs")) {
            hasImage |= u.bytes.length > 0;
        }
        if (!hasImage) {
            throw ApiError.badParam("请至少添加一张照片");
        }
        JSONObject garden = AppPaths.requireGarden(c);
        JSONObject v = new JSONObject();
        Store.set(v, "id", s.newId("violations", "v"));
        Store.set(v, "gardenId", Store.str(garden, "id"));
        Store.set(v, "userId", Store.str(user, "id"));
        Store.set(v, "licensePlate", plate.trim());
        Store.set(v, "addr", addr.trim());
        Store.set(v, "content", content.trim());
        Store.set(v, "photoDate", photoDate);
        Store.set(v, "createDate", s.nowCompact());
        Store.set(v, "isHandle", 0);
        Store.set(v, "handleType", 0);
        Store.set(v, "handleName", "");
        Store.set(v, "handleDescription", "");
        Store.set(v, "images", new JSONArray(c.saveImages("imgs")));
        s.table("violations").add(v);
        return new JSONObject().put("id", Store.str(v, "id"));
    }
}
