// Stand-in for the app's backend (test code, not shipped): area C of server.md (notifications and reply
// events): /messageList, /noteEventList, /noteReplayCount; and the push receipts of area A: /pushSuccess,
// /viewPush. Records: messages {id, userId, gardenId, businessType (0 repair, 1 suggestion, 2 parcel,
// 4 vehicle report), ownerId (orderNo / suggestion / express / violation id), content, time, read};
// noteEvents (ForumData); pushReceipts {msgId, userId, arrivedAt, openedAt} (compact times, one row per
// message and user).
package com.tq.stub.server;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MessagePaths {

    private MessagePaths() {
    }

    static void register(StubServer server) {
        server.route("/noteReplayCount", MessagePaths::noteReplayCount);
        server.route("/noteEventList", MessagePaths::noteEventList);
        server.route("/messageList", MessagePaths::messageList);
        server.route("/pushSuccess", c -> receipt(c, "arrivedAt"));
        server.route("/viewPush", c -> receipt(c, "openedAt"));
    }

    /** The user's rows of a table, newest first by time; among equal times the later row first. */
    private static List<JSONObject> newestFirst(Store s, String table, JSONObject user) {
        List<JSONObject> out = s.findAll(table, "userId", Store.str(user, "id"));
        Collections.reverse(out);
        out.sort(Comparator.comparing((JSONObject r) -> Store.text(r, "time")).reversed());
        return out;
    }

    /** count = the user's reply events newer than user.feedSeenAt (all of them when it is unset). */
    private static JSONObject noteReplayCount(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        String seen = Store.text(user, "feedSeenAt");
        int count = 0;
        for (JSONObject e : s.findAll("noteEvents", "userId", Store.str(user, "id"))) {
            if (Store.text(e, "time").compareTo(seen) > 0) {
                count++;
            }
        }
        return new JSONObject().put("count", count).put("nowDate", s.nowCompact());
    }

    /** The replies addressed to the user, lastId paging; the first page (no lastId) marks them all seen. */
    private static JSONObject noteEventList(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        String lastId = c.param("lastId");
        List<JSONObject> page = Paging.byLastId(newestFirst(s, "noteEvents", user), e -> Store.str(e, "id"), lastId,
                c.pageSize());
        JSONArray out = new JSONArray();
        for (JSONObject e : page) {
            out.put(ForumData.noteJson(s, e));
        }
        String now = s.nowCompact();
        if (lastId == null) {
            Store.set(user, "feedSeenAt", now);
        }
        return new JSONObject().put("noteEvents", out).put("nowDate", now);
    }

    /** The user's notifications, lastId paging; the ones returned become read; remainder = unread left. */
    private static JSONObject messageList(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        List<JSONObject> all = newestFirst(s, "messages", user);
        JSONArray out = new JSONArray();
        for (JSONObject m : Paging.byLastId(all, m -> Store.str(m, "id"), c.param("lastId"), c.pageSize())) {
            Store.set(m, "read", true);
            out.put(new JSONObject().put("id", Store.text(m, "id")).put("businessType", Store.num(m, "businessType", 0))
                    .put("time", Store.text(m, "time"))
                    .put("gardenName", Store.text(s.garden(Store.str(m, "gardenId")), "name"))
                    .put("content", Store.text(m, "content")).put("ownerId", Store.text(m, "ownerId")));
        }
        int remainder = 0;
        for (JSONObject m : all) {
            if (!Store.flag(m, "read")) {
                remainder++;
            }
        }
        return new JSONObject().put("messages", out).put("remainder", remainder).put("time", s.nowCompact());
    }

    /** Records that a push message reached (arrivedAt) or was opened by (openedAt) the user; repeats keep the first time. */
    private static JSONObject receipt(Call c, String key) throws Exception {
        JSONObject user = c.user();
        String msgId = c.require("msgId");
        Store s = c.store();
        JSONObject row = null;
        for (JSONObject r : s.findAll("pushReceipts", "msgId", msgId)) {
            if (Store.text(r, "userId").equals(Store.str(user, "id"))) {
                row = r;
            }
        }
        if (row == null) {
            row = new JSONObject().put("msgId", msgId).put("userId", Store.str(user, "id"));
            s.table("pushReceipts").add(row);
        }
        if (Store.str(row, key) == null) {
            Store.set(row, key, s.nowCompact());
        }
        return null;
    }
}
