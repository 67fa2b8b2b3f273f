// Stand-in for the app's backend (test code, not shipped): the paths of forum (area D of server.md):
// /noteGroupList, /noteTopicList, /noteTopicInfo, /addNoteTopic, /noteFloorList, /addNoteFloor, /noteFloorInfo,
// /noteFloorReplyList, /addNoteFloorReply, /delReplyOrTopic, /myNoteTopics, /myNoteReplys.
// Records: topicGroups {groupId, gardenId, groupName, logo}, topics {id, gardenId, groupId, userId, title, time,
// lastModified}; floors and floor replies are the model shared with carpool (ForumData): floor 1 is the topic body.
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class ForumPaths {

    private ForumPaths() {
    }

    static void register(StubServer server) {
        server.route("/noteGroupList", ForumPaths::groupList);
        server.route("/noteTopicList", ForumPaths::topicList);
        server.route("/noteTopicInfo", ForumPaths::topicInfo);
        server.route("/addNoteTopic", ForumPaths::addTopic);
        server.route("/noteFloorList", ForumPaths::floorList);
        server.route("/addNoteFloor", ForumPaths::addFloor);
        server.route("/noteFloorInfo", ForumPaths::floorInfo);
        server.route("/noteFloorReplyList", ForumPaths::floorReplyList);
        server.route("/addNoteFloorReply", ForumPaths::addFloorReply);
        server.route("/delReplyOrTopic", ForumPaths::delete);
        server.route("/myNoteTopics", ForumPaths::myTopics);
        server.route("/myNoteReplys", ForumPaths::myReplys);
    }

    private static JSONObject requireTopic(Store s, String id) throws ApiError {
        JSONObject topic = s.find("topics", id);
        if (topic == null) {
            throw ApiError.notFound("帖子不存在或已删除");
        }
        return topic;
    }

    private static JSONObject requireFloor(Store s, String id) throws ApiError {
        JSONObject floor = s.find("floors", id);
        if (floor == null || Store.str(floor, "topicId") == null) {
            throw ApiError.notFound("楼层不存在或已删除");
        }
        return floor;
    }

    /** Floor 1 of a topic (its body), or null. */
    private static JSONObject body(Store s, JSONObject topic) {
        List<JSONObject> floors = ForumData.floors(s, "topicId", Store.str(topic, "id"));
        return floors.isEmpty() || Store.num(floors.get(0), "floorNo", 0) != 1 ? null : floors.get(0);
    }

    /** Topic (list item): content and imgs are the body's. */
    private static JSONObject topicJson(Store s, JSONObject topic) throws Exception {
        JSONObject body = body(s, topic);
        return new JSONObject().put("id", Store.text(topic, "id")).put("time", Store.text(topic, "time"))
                .put("lastModified", Store.text(topic, "lastModified")).put("title", Store.text(topic, "title"))
                .put("content", Store.text(body, "content"))
                .put("gardenName", Store.text(s.garden(Store.str(topic, "gardenId")), "name"))
                .put("replyNum", ForumData.replyNum(s, topic, false))
                .put("user", Models.user(s, Store.str(topic, "userId")))
                .put("imgs", Models.images(s, Store.strings(body, "imgs")));
    }

    /** The garden's groups, each with its topic count. */
    private static JSONObject groupList(Call c) throws Exception {
        Store s = c.store();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        JSONArray out = new JSONArray();
        for (JSONObject g : s.findAll("topicGroups", "gardenId", gardenId)) {
            String groupId = Store.str(g, "groupId");
            out.put(new JSONObject().put("groupId", groupId).put("groupName", Store.text(g, "groupName"))
                    .put("logo", Models.image(s, Store.text(g, "logo")))
                    .put("topicCount", s.findAll("topics", "groupId", groupId).size()));
        }
        return new JSONObject().put("groups", out);
    }

    /** The garden's topics of a group (or all groups) holding the keyword, last modified first, time cursor. */
    private static JSONObject topicList(Call c) throws Exception {
        Store s = c.store();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        String groupId = c.param("groupId");
        String keyword = c.param("search");
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : s.findAll("topics", "gardenId", gardenId)) {
            if (groupId != null && !groupId.equals(Store.str(t, "groupId"))) {
                continue;
            }
            if (!key.isEmpty() && !(Store.text(t, "title") + "\n" + Store.text(body(s, t), "content"))
                    .toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            rows.add(t);
        }
        rows.sort(Comparator.comparing((JSONObject t) -> Store.text(t, "lastModified")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject t : Paging.byTimeCursor(rows, t -> Store.text(t, "lastModified"), c.param("lastModified"),
                c.pageSize())) {
            out.put(topicJson(s, t));
        }
        return new JSONObject().put("noteTopics", out);
    }

    private static JSONObject topicInfo(Call c) throws Exception {
        Store s = c.store();
        JSONObject topic = requireTopic(s, c.require("topicId"));
        return new JSONObject().put("id", Store.text(topic, "id")).put("title", Store.text(topic, "title"))
                .put("time", Store.text(topic, "time"))
                .put("gardenName", Store.text(s.garden(Store.str(topic, "gardenId")), "name"))
                .put("replyNum", ForumData.replyNum(s, topic, false))
                .put("user", Models.user(s, Store.str(topic, "userId")));
    }

    /** A new topic and its floor 1 (the body with the pictures), posted now. */
    private static JSONObject addTopic(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        ForumData.requireMayPost(user);
        String title = c.param("title");
        title = title == null ? "" : title.trim();
        String content = c.param("content");
        content = content == null ? "" : content.trim();
        List<String> imgs = c.saveImages("imgs");
        if (title.isEmpty() || (content.isEmpty() && imgs.isEmpty())) {
            throw ApiError.badParam("请输入标题和内容");
        }
        JSONObject garden = AppPaths.requireGarden(c);
        JSONObject group = s.find("topicGroups", "groupId", c.require("groupId"));
        if (group == null || !Store.text(garden, "id").equals(Store.str(group, "gardenId"))) {
            throw ApiError.notFound("版块不存在");
        }
        JSONObject topic = new JSONObject();
        Store.set(topic, "id", s.newId("topics", "t"));
        Store.set(topic, "gardenId", Store.str(garden, "id"));
        Store.set(topic, "groupId", Store.str(group, "groupId"));
        Store.set(topic, "userId", Store.str(user, "id"));
        Store.set(topic, "title", title);
        Store.set(topic, "time", s.nowCompact());
        s.table("topics").add(topic);
        ForumData.addFloor(s, "topicId", topic, Store.str(user, "id"), content, imgs);
        return new JSONObject().put("id", Store.text(topic, "id"));
    }

    /** The topic's floors in floorNo order, paged by direction around lastId; replyNum = floors after floor 1. */
    private static JSONObject floorList(Call c) throws Exception {
        return ForumData.floorPage(c, "topicId", requireTopic(c.store(), c.require("noteTopicId")));
    }

    private static JSONObject addFloor(Call c) throws Exception {
        JSONObject user = c.user();
        ForumData.requireMayPost(user);
        ForumData.postFloor(c, "topicId", requireTopic(c.store(), c.require("noteTopicId")), user);
        return null;
    }

    /** One floor (Reply keys at the top level) with host = the topic's creator. */
    private static JSONObject floorInfo(Call c) throws Exception {
        return ForumData.floorInfo(c.store(), requireFloor(c.store(), c.require("noteFloorId")));
    }

    /** A floor's replies in time order, paged by direction around lastId. */
    private static JSONObject floorReplyList(Call c) throws Exception {
        return ForumData.floorReplyPage(c, requireFloor(c.store(), c.require("noteFloorId")));
    }

    /** A reply to a floor, or (floorReply) to one of its replies. */
    private static JSONObject addFloorReply(Call c) throws Exception {
        JSONObject user = c.user();
        ForumData.requireMayPost(user);
        ForumData.postFloorReply(c, requireFloor(c.store(), c.require("noteFloorId")), user);
        return null;
    }

    /**
     * type 1 topic (its author), 2 floor (its author or the topic's), 3 floor reply (its author or the topic's).
     * Floor 1 cannot be deleted alone. The replies and reply events of what goes are removed with it.
     */
    private static JSONObject delete(Call c) throws Exception {
        Store s = c.store();
        String me = Store.str(c.user(), "id");
        String id = c.require("topicOrReplyId");
        int type = c.requireInt("type");
        List<JSONObject> floors = new ArrayList<>();
        List<JSONObject> replies = new ArrayList<>();
        if (type == 1) {
            JSONObject topic = requireTopic(s, id);
            if (!me.equals(Store.str(topic, "userId"))) {
                throw ApiError.notAllowed();
            }
            floors.addAll(s.findAll("floors", "topicId", id));
            s.table("topics").remove(topic);
        } else if (type == 2) {
            JSONObject floor = requireFloor(s, id);
            JSONObject topic = ForumData.ownerOf(s, floor);
            if (!me.equals(Store.str(floor, "userId")) && !me.equals(Store.str(topic, "userId"))) {
                throw ApiError.notAllowed();
            }
            if (Store.num(floor, "floorNo", 0) == 1) {
                throw ApiError.badState("主题内容不能单独删除，请删除帖子");
            }
            floors.add(floor);
            Store.set(topic, "lastModified", s.nowCompact());
        } else if (type == 3) {
            JSONObject reply = s.find("floorReplies", id);
            JSONObject floor = reply == null ? null : s.find("floors", Store.str(reply, "floorId"));
            JSONObject topic = floor == null ? null : ForumData.ownerOf(s, floor);
            if (topic == null || Store.str(floor, "topicId") == null) {
                throw ApiError.notFound("回复不存在或已删除");
            }
            if (!me.equals(Store.str(reply, "userId")) && !me.equals(Store.str(topic, "userId"))) {
                throw ApiError.notAllowed();
            }
            replies.add(reply);
        } else {
            throw ApiError.badParam();
        }
        for (JSONObject f : floors) {
            replies.addAll(s.findAll("floorReplies", "floorId", Store.str(f, "id")));
        }
        List<String> gone = new ArrayList<>();
        for (JSONObject w : floors) {
            gone.add(Store.str(w, "id"));
        }
        for (JSONObject w : replies) {
            gone.add(Store.str(w, "id"));
        }
        s.table("floors").removeAll(floors);
        s.table("floorReplies").removeAll(replies);
        s.table("noteEvents").removeIf(e -> gone.contains(Store.str(e, "replyId"))
                || (type == 1 && Store.num(e, "type", 0) == 0 && id.equals(Store.str(e, "noteEventId"))));
        return null;
    }

    /** The caller's topics, newest first, lastId paging. */
    private static JSONObject myTopics(Call c) throws Exception {
        Store s = c.store();
        List<JSONObject> mine = s.findAll("topics", "userId", Store.str(c.user(), "id"));
        Collections.reverse(mine); // among equal times the later row first
        mine.sort(Comparator.comparing((JSONObject t) -> Store.text(t, "time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject t : Paging.byLastId(mine, t -> Store.str(t, "id"), c.param("lastId"), c.pageSize())) {
            out.put(topicJson(s, t));
        }
        return new JSONObject().put("noteTopics", out);
    }

    /** The caller's floors (but floor 1) and floor replies, forum and carpool, as reply events; newest first. */
    private static JSONObject myReplys(Call c) throws Exception {
        Store s = c.store();
        String me = Store.str(c.user(), "id");
        List<JSONObject> writes = new ArrayList<>();
        for (JSONObject f : s.findAll("floors", "userId", me)) {
            if (Store.num(f, "floorNo", 0) != 1) {
                writes.add(f);
            }
        }
        writes.addAll(s.findAll("floorReplies", "userId", me));
        List<JSONObject> notes = new ArrayList<>();
        for (JSONObject w : writes) {
            JSONObject note = ForumData.eventOfWrite(s, w);
            if (note != null) {
                notes.add(note);
            }
        }
        Collections.reverse(notes);
        notes.sort(Comparator.comparing((JSONObject n) -> Store.text(n, "time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject n : Paging.byLastId(notes, n -> Store.str(n, "id"), c.param("lastId"), c.pageSize())) {
            out.put(ForumData.noteJson(s, n));
        }
        return new JSONObject().put("event", out);
    }
}
