// Stand-in for the app's backend (test code, not shipped): the forum and carpool floor model shared by
// several areas (server.md 3D/3E). Records: topics {id, gardenId, groupId, userId, title, time, lastModified},
// carpools {id, gardenId, userId, ..., time}, floors {id, topicId|carpoolId, floorNo, userId, content, time,
// imgs[paths]}, floorReplies {id, floorId, userId, content, time, replyToId?}, and the derived reply events
// noteEvents {id, userId (addressee), fromUserId, type 0 forum|1 carpool, category 0 floor|1 floor reply,
// noteEventId, ownerId, replyId, originalContent, originalImgs[paths], replyContent, replyImgs[paths], time,
// gardenId}. Areas that add floors or replies call onFloorAdded / onFloorReplyAdded; noteJson gives an event as
// CommunityNote JSON.
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForumData {

    private ForumData() {
    }

    /** Load-time derivation: each topic's lastModified (when the seed has none) and the reply events. */
    static void deriveAll(Store s) {
        for (JSONObject t : s.table("topics")) {
            if (Store.str(t, "lastModified") == null) {
                String last = Store.text(t, "time");
                for (JSONObject f : floors(s, "topicId", Store.str(t, "id"))) {
                    last = max(last, Store.text(f, "time"));
                    for (JSONObject r : s.findAll("floorReplies", "floorId", Store.str(f, "id"))) {
                        last = max(last, Store.text(r, "time"));
                    }
                }
                Store.set(t, "lastModified", last);
            }
        }
        if (!s.table("noteEvents").isEmpty()) {
            return;
        }
        // Floors and replies in time order, so event ids follow the order the replies were written.
        List<JSONObject> writes = new ArrayList<>();
        writes.addAll(s.table("floors"));
        writes.addAll(s.table("floorReplies"));
        writes.sort(Comparator.comparing((JSONObject o) -> Store.text(o, "time")));
        for (JSONObject w : writes) {
            if (w.has("floorId")) {
                onFloorReplyAdded(s, w);
            } else {
                onFloorAdded(s, w);
            }
        }
    }

    private static String max(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    /** The floors of a topic (key "topicId") or carpool (key "carpoolId"), ascending by floorNo. */
    public static List<JSONObject> floors(Store s, String key, String ownerId) {
        List<JSONObject> out = s.findAll("floors", key, ownerId);
        out.sort(Comparator.comparingInt((JSONObject f) -> Store.num(f, "floorNo", 0)));
        return out;
    }

    /** The topic or carpool record a floor belongs to. */
    public static JSONObject ownerOf(Store s, JSONObject floor) {
        String topicId = Store.str(floor, "topicId");
        return topicId != null ? s.find("topics", topicId) : s.find("carpools", Store.str(floor, "carpoolId"));
    }

    /** replyNum of a topic or carpool: its floors other than floor 1. */
    public static int replyNum(Store s, JSONObject owner, boolean carpool) {
        int n = 0;
        for (JSONObject f : s.findAll("floors", carpool ? "carpoolId" : "topicId", Store.str(owner, "id"))) {
            if (Store.num(f, "floorNo", 0) != 1) {
                n++;
            }
        }
        return n;
    }

    /** Writes the event for a new floor (no event for floor 1 or for a floor on one's own topic). */
    public static void onFloorAdded(Store s, JSONObject floor) {
        if (Store.num(floor, "floorNo", 0) == 1) {
            return;
        }
        JSONObject owner = ownerOf(s, floor);
        if (owner == null) {
            return;
        }
        addEvent(s, floorEvent(s, floor, owner, Store.str(owner, "userId")));
    }

    /** The event of a floor (category 0) addressed to toUserId: the original is the title, or floor 1. */
    private static JSONObject floorEvent(Store s, JSONObject floor, JSONObject owner, String toUserId) {
        boolean carpool = Store.str(floor, "topicId") == null;
        String ownerId = Store.str(owner, "id");
        String original;
        List<String> originalImgs = new ArrayList<>();
        List<JSONObject> fl = floors(s, carpool ? "carpoolId" : "topicId", ownerId);
        JSONObject first = fl.isEmpty() || Store.num(fl.get(0), "floorNo", 0) != 1 ? null : fl.get(0);
        if (first != null) {
            originalImgs = Store.strings(first, "imgs");
        }
        if (carpool) {
            original = first != null ? Store.text(first, "content") : Store.text(owner, "remark");
        } else {
            original = Store.str(owner, "title") != null ? Store.text(owner, "title") : Store.text(first, "content");
        }
        return event(s, toUserId, floor, carpool, 0, ownerId, ownerId, original, originalImgs);
    }

    /**
     * Writes the events for a new floor reply: one for the floor's author and one for the author of the
     * answered reply (replyToId), never one for the writer, never two for the same person.
     */
    public static void onFloorReplyAdded(Store s, JSONObject reply) {
        JSONObject floor = s.find("floors", Store.str(reply, "floorId"));
        JSONObject owner = floor == null ? null : ownerOf(s, floor);
        if (owner == null) {
            return;
        }
        String floorAuthor = Store.str(floor, "userId");
        addEvent(s, floorReplyEvent(s, reply, floor, owner, floorAuthor, null));
        JSONObject answered = s.find("floorReplies", Store.str(reply, "replyToId"));
        if (answered != null) {
            String to = Store.str(answered, "userId");
            if (to != null && !to.equals(floorAuthor)) {
                addEvent(s, floorReplyEvent(s, reply, floor, owner, to, answered));
            }
        }
    }

    /** The event of a floor reply (category 1): the original is the answered reply, or else the floor. */
    private static JSONObject floorReplyEvent(Store s, JSONObject reply, JSONObject floor, JSONObject owner,
            String toUserId, JSONObject answered) {
        boolean carpool = Store.str(floor, "topicId") == null;
        return event(s, toUserId, reply, carpool, 1, Store.str(owner, "id"), Store.str(floor, "id"),
                Store.text(answered != null ? answered : floor, "content"),
                answered != null ? new ArrayList<>() : Store.strings(floor, "imgs"));
    }

    /** Adds an event record with a new id, unless it is addressed to nobody or to its own writer. */
    private static void addEvent(Store s, JSONObject e) {
        String to = Store.str(e, "userId");
        if (to == null || to.equals(Store.str(e, "fromUserId"))) {
            return;
        }
        Store.set(e, "id", s.newId("noteEvents", "ev"));
        s.table("noteEvents").add(e);
    }

    private static JSONObject event(Store s, String toUserId, JSONObject write, boolean carpool, int category,
            String noteEventId, String ownerId, String originalContent, List<String> originalImgs) {
        JSONObject owner = carpool ? s.find("carpools", noteEventId) : s.find("topics", noteEventId);
        JSONObject e = new JSONObject();
        Store.set(e, "userId", toUserId);
        Store.set(e, "fromUserId", Store.str(write, "userId"));
        Store.set(e, "type", carpool ? 1 : 0);
        Store.set(e, "category", category);
        Store.set(e, "noteEventId", noteEventId);
        Store.set(e, "ownerId", ownerId);
        Store.set(e, "replyId", Store.str(write, "id"));
        Store.set(e, "originalContent", originalContent);
        Store.set(e, "originalImgs", new JSONArray(originalImgs));
        Store.set(e, "replyContent", Store.text(write, "content"));
        Store.set(e, "replyImgs", new JSONArray(Store.strings(write, "imgs")));
        Store.set(e, "time", Store.text(write, "time"));
        Store.set(e, "gardenId", Store.str(owner, "gardenId"));
        return e;
    }

    /**
     * A floor (not floor 1) or floor reply as an event record seen by its writer (for "my replies"): the keys of
     * the stored events, userId = the writer, id "n-<write id>"; null when its floor, topic or carpool is gone.
     */
    public static JSONObject eventOfWrite(Store s, JSONObject write) {
        JSONObject e;
        if (write.has("floorId")) {
            JSONObject floor = s.find("floors", Store.str(write, "floorId"));
            JSONObject owner = floor == null ? null : ownerOf(s, floor);
            if (owner == null) {
                return null;
            }
            e = floorReplyEvent(s, write, floor, owner, Store.str(write, "userId"),
                    s.find("floorReplies", Store.str(write, "replyToId")));
        } else {
            JSONObject owner = ownerOf(s, write);
            if (owner == null) {
                return null;
            }
            e = floorEvent(s, write, owner, Store.str(write, "userId"));
        }
        Store.set(e, "id", "n-" + Store.str(write, "id"));
        return e;
    }

    /** CommunityNote JSON of an event record; user = the reply's writer (fromUserId). */
    public static JSONObject noteJson(Store s, JSONObject e) throws JSONException {
        return new JSONObject().put("id", Store.text(e, "id")).put("category", Store.num(e, "category", 0))
                .put("noteEventId", Store.text(e, "noteEventId")).put("ownerId", Store.text(e, "ownerId"))
                .put("originalContent", Store.text(e, "originalContent"))
                .put("originalImgs", Models.images(s, Store.strings(e, "originalImgs")))
                .put("replyId", Store.text(e, "replyId")).put("replyContent", Store.text(e, "replyContent"))
                .put("replyImgs", Models.images(s, Store.strings(e, "replyImgs")))
                .put("time", Store.text(e, "time"))
                .put("gardenName", Store.text(s.garden(Store.str(e, "gardenId")), "name"))
                .put("user", Models.user(s, Store.str(e, "fromUserId"))).put("type", Store.num(e, "type", 0));
    }

    // ---- shared by the forum and carpool paths (server.md D/E): floor and floor-reply JSON, the writes ----------

    /** Code 11 for a user barred from posting (users.replyDenied). */
    public static void requireMayPost(JSONObject user) throws ApiError {
        if (Store.flag(user, "replyDenied")) {
            throw new ApiError(11, "您已被禁止发言");
        }
    }

    /** The replies of a floor, ascending by time (rows of equal time in the order written). */
    public static List<JSONObject> floorReplies(Store s, String floorId) {
        List<JSONObject> out = s.findAll("floorReplies", "floorId", floorId);
        out.sort(Comparator.comparing((JSONObject r) -> Store.text(r, "time")));
        return out;
    }

    /** FloorReply / FloorReply2: id, content, time, user. */
    public static JSONObject floorReplyJson(Store s, JSONObject reply) throws JSONException {
        return new JSONObject().put("id", Store.text(reply, "id")).put("content", Store.text(reply, "content"))
                .put("time", Store.text(reply, "time")).put("user", Models.user(s, Store.str(reply, "userId")));
    }

    /**
     * Reply (forum floor) / Post2 (carpool floor): id, content, time, replyNum (its replies), user, floorNo, imgs,
     * and its first `previews` replies as floorReplys.
     */
    public static JSONObject floorJson(Store s, JSONObject floor, int previews) throws JSONException {
        List<JSONObject> replies = floorReplies(s, Store.str(floor, "id"));
        JSONArray shown = new JSONArray();
        for (int i = 0; i < Math.min(previews, replies.size()); i++) {
            shown.put(floorReplyJson(s, replies.get(i)));
        }
        return new JSONObject().put("id", Store.text(floor, "id")).put("content", Store.text(floor, "content"))
                .put("time", Store.text(floor, "time")).put("replyNum", replies.size())
                .put("user", Models.user(s, Store.str(floor, "userId"))).put("floorNo", Store.num(floor, "floorNo", 0))
                .put("imgs", Models.images(s, Store.strings(floor, "imgs"))).put("floorReplys", shown);
    }

    /**
     * Writes the next floor (max floorNo + 1; numbers stay after deletes) of a topic (key "topicId") or carpool
     * (key "carpoolId") now, sets the owner's lastModified and writes the reply event; returns the floor.
     */
    public static JSONObject addFloor(Store s, String key, JSONObject owner, String userId, String content,
            List<String> imgs) {
        int floorNo = 0;
        for (JSONObject f : floors(s, key, Store.str(owner, "id"))) {
            floorNo = Math.max(floorNo, Store.num(f, "floorNo", 0));
        }
        JSONObject f = new JSONObject();
        Store.set(f, "id", s.newId("floors", "f"));
        Store.set(f, key, Store.str(owner, "id"));
        Store.set(f, "floorNo", floorNo + 1);
        Store.set(f, "userId", userId);
        Store.set(f, "content", content == null ? "" : content);
        Store.set(f, "time", s.nowCompact());
        Store.set(f, "imgs", new JSONArray(imgs));
        Store.set(owner, "lastModified", Store.text(f, "time"));
        s.table("floors").add(f);
        onFloorAdded(s, f);
        return f;
    }

    /**
     * Writes a reply to a floor now (replyToId: the answered reply, or null for the floor itself), sets the owner's
     * lastModified and writes the reply events; returns the reply.
     */
    public static JSONObject addFloorReply(Store s, JSONObject floor, String userId, String content, String replyToId) {
        JSONObject r = new JSONObject();
        Store.set(r, "id", s.newId("floorReplies", "r"));
        Store.set(r, "floorId", Store.str(floor, "id"));
        Store.set(r, "userId", userId);
        Store.set(r, "content", content);
        Store.set(r, "time", s.nowCompact());
        Store.set(r, "replyToId", replyToId);
        JSONObject owner = ownerOf(s, floor);
        if (owner != null) {
            Store.set(owner, "lastModified", Store.text(r, "time"));
        }
        s.table("floorReplies").add(r);
        onFloorReplyAdded(s, r);
        return r;
    }

    // ---- the replies that /note... and /carpool... floor paths share (the caller finds the owner or floor) ----

    /** /noteFloorList, /carpoolFloorList: the owner's floors (key "topicId" | "carpoolId") paged by direction. */
    static JSONObject floorPage(Call c, String key, JSONObject owner) throws Exception {
        Store s = c.store();
        JSONArray out = new JSONArray();
        for (JSONObject f : Paging.byDirection(floors(s, key, Store.str(owner, "id")), f -> Store.str(f, "id"),
                c.param("lastId"), c.intParam("direction", -1), c.pageSize())) {
            out.put(floorJson(s, f, 2));
        }
        return new JSONObject().put("floors", out).put("replyNum", replyNum(s, owner, key.equals("carpoolId")));
    }

    /** /addNoteFloor, /addCarpoolFloor: the user's floor of text and/or "imgs" parts; neither is code 1. */
    static void postFloor(Call c, String key, JSONObject owner, JSONObject user) throws Exception {
        String content = c.param("content");
        content = content == null ? "" : content.trim();
        List<String> imgs = c.saveImages("imgs");
        if (content.isEmpty() && imgs.isEmpty()) {
            throw ApiError.badParam("请输入内容或添加图片");
        }
        addFloor(c.store(), key, owner, Store.str(user, "id"), content, imgs);
    }

    /** /noteFloorInfo, /carpoolFloorInfo: the floor's keys at the top level, host = its topic's or carpool's creator. */
    static JSONObject floorInfo(Store s, JSONObject floor) throws Exception {
        return floorJson(s, floor, 0).put("host", Models.user(s, Store.str(ownerOf(s, floor), "userId")));
    }

    /** /noteFloorReplyList, /carpoolFloorReplyList: the floor's replies paged by direction, with replyNum. */
    static JSONObject floorReplyPage(Call c, JSONObject floor) throws Exception {
        Store s = c.store();
        List<JSONObject> replies = floorReplies(s, Store.str(floor, "id"));
        JSONArray out = new JSONArray();
        for (JSONObject r : Paging.byDirection(replies, r -> Store.str(r, "id"), c.param("lastId"),
                c.intParam("direction", -1), c.pageSize())) {
            out.put(floorReplyJson(s, r));
        }
        return new JSONObject().put("floorReplys", out).put("replyNum", replies.size());
    }

    /** /addNoteFloorReply, /addCarpoolFloorReply: the user's reply to the floor or (floorReply) to one of its replies. */
    static void postFloorReply(Call c, JSONObject floor, JSONObject user) throws Exception {
        Store s = c.store();
        String content = c.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw ApiError.badParam("请输入回复内容");
        }
        String replyToId = c.param("floorReply");
        if (replyToId != null) {
            JSONObject answered = s.find("floorReplies", replyToId);
            if (answered == null || !Store.text(floor, "id").equals(Store.str(answered, "floorId"))) {
                throw ApiError.notFound("回复不存在或已删除");
            }
        }
        addFloorReply(s, floor, Store.str(user, "id"), content.trim(), replyToId);
    }
}
