// Stand-in for the app's backend (test code, not shipped): the forum and carpool floor model shared by
// several areas (server.md 3D/3E). Records: topics {id, gardenId, groupId, userId, title, time, lastModified},
// carpools {id, gardenId, userId, ..., time}, floors {id, topicId|carpoolId, floorNo, userId, content, time,
// imgs[paths]}, floorReplies {id, floorId, userId, content, time, replyToId?}, and the derived reply events
// noteEvents {id, userId (addressee), fromUserId, type 0 forum|1 carpool, category 0 floor|1 floor reply,
// noteEventId, ownerId, replyId, originalContent, originalImgs[paths], replyContent, replyImgs[paths], time,
// gardenId}. Areas that add floors or replies call onFloorAdded / onFloorReplyAdded.
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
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
        addEvent(s, Store.str(owner, "userId"), floor, carpool, 0, ownerId, ownerId, original, originalImgs);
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
        boolean carpool = Store.str(floor, "topicId") == null;
        String floorId = Store.str(floor, "id");
        String floorAuthor = Store.str(floor, "userId");
        addEvent(s, floorAuthor, reply, carpool, 1, Store.str(owner, "id"), floorId, Store.text(floor, "content"),
                Store.strings(floor, "imgs"));
        JSONObject answered = s.find("floorReplies", Store.str(reply, "replyToId"));
        if (answered != null) {
            String to = Store.str(answered, "userId");
            if (to != null && !to.equals(floorAuthor)) {
                addEvent(s, to, reply, carpool, 1, Store.str(owner, "id"), floorId, Store.text(answered, "content"),
                        new ArrayList<>());
            }
        }
    }

    private static void addEvent(Store s, String toUserId, JSONObject write, boolean carpool, int category,
            String noteEventId, String ownerId, String originalContent, List<String> originalImgs) {
        String from = Store.str(write, "userId");
        if (toUserId == null || toUserId.equals(from)) {
            return;
        }
        JSONObject owner = carpool ? s.find("carpools", noteEventId) : s.find("topics", noteEventId);
        JSONObject e = new JSONObject();
        Store.set(e, "id", s.newId("noteEvents", "ev"));
        Store.set(e, "userId", toUserId);
        Store.set(e, "fromUserId", from);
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
        s.table("noteEvents").add(e);
    }
}
