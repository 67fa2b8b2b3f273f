// Stand-in for the app's backend (test code, not shipped): the paths of carpool (area E of server.md).
// Records: carpools {id, gardenId, userId, type (1 passenger, 2 driver), startingPoint, destination,
// fromAddrLongitude/Latitude, arriveAddrLongitude/Latitude (absent when unknown), phone, startTime, time, remark};
// their floors and floor replies are the forum's model (ForumData): floor 1 is the creator's post (the remark).
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class CarpoolPaths {

    private CarpoolPaths() {
    }

    static void register(StubServer server) {
        server.route("/carpoolTopicList", CarpoolPaths::topicList);
        server.route("/carpoolTopicInfo", CarpoolPaths::topicInfo);
        server.route("/addCarpoolTopic", CarpoolPaths::addTopic);
        server.route("/carpoolFloorList", CarpoolPaths::floorList);
        server.route("/addCarpoolFloor", CarpoolPaths::addFloor);
        server.route("/carpoolFloorInfo", CarpoolPaths::floorInfo);
        server.route("/carpoolFloorReplyList", CarpoolPaths::floorReplyList);
        server.route("/addCarpoolFloorReply", CarpoolPaths::addFloorReply);
    }

    private static final String[] COORDINATES = {"fromAddrLongitude", "fromAddrLatitude", "arriveAddrLongitude",
        "arriveAddrLatitude"};

    /** RideOrder keys of a carpool record, put into out. */
    private static JSONObject putRideOrder(Store s, JSONObject out, JSONObject carpool) throws Exception {
        out.put("id", Store.text(carpool, "id"));
        out.put("startingPoint", Store.text(carpool, "startingPoint"));
        out.put("destination", Store.text(carpool, "destination"));
        for (String key : COORDINATES) {
            if (carpool.opt(key) instanceof Number) {
                out.put(key, Store.dbl(carpool, key, -1));
            }
        }
        out.put("phone", Store.text(carpool, "phone"));
        out.put("type", Store.num(carpool, "type", 1));
        out.put("user", Models.user(s, Store.str(carpool, "userId")));
        out.put("startTime", Store.text(carpool, "startTime"));
        out.put("time", Store.text(carpool, "time"));
        out.put("content", Store.text(carpool, "remark"));
        return out;
    }

    private static JSONObject requireCarpool(Call c) throws ApiError {
        JSONObject carpool = c.store().find("carpools", c.require("carpoolTopicId"));
        if (carpool == null) {
            throw ApiError.notFound("拼车信息不存在或已删除");
        }
        return carpool;
    }

    private static JSONObject requireFloor(Call c) throws ApiError {
        JSONObject floor = c.store().find("floors", c.require("carpoolFloorId"));
        if (floor == null || Store.str(floor, "carpoolId") == null) {
            throw ApiError.notFound("楼层不存在或已删除");
        }
        return floor;
    }

    /** The garden's carpools of a type (0 all) whose places or remark hold the keyword, newest posted first. */
    private static JSONObject topicList(Call c) throws Exception {
        Store s = c.store();
        String gardenId = Store.str(AppPaths.requireGarden(c), "id");
        int type = c.intParam("type", 0);
        String keyword = c.param("search");
        String key = keyword == null ? null : keyword.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : s.findAll("carpools", "gardenId", gardenId)) {
            if (type != 0 && Store.num(r, "type", 0) != type) {
                continue;
            }
            if (key != null && !key.isEmpty() && !(Store.text(r, "startingPoint") + "\n" + Store.text(r, "destination")
                    + "\n" + Store.text(r, "remark")).toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            rows.add(r);
        }
        Collections.reverse(rows); // among equal times the later row first
        rows.sort(Comparator.comparing((JSONObject r) -> Store.text(r, "time")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject r : Paging.byTimeCursor(rows, r -> Store.text(r, "time"), c.param("lastModified"),
                c.pageSize())) {
            out.put(putRideOrder(s, new JSONObject(), r));
        }
        return new JSONObject().put("carpoolTopics", out);
    }

    private static JSONObject topicInfo(Call c) throws Exception {
        return putRideOrder(c.store(), new JSONObject(), requireCarpool(c));
    }

    /** A new carpool and its floor 1 (the remark), posted now. */
    private static JSONObject addTopic(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        ForumData.requireMayPost(user);
        String from = c.require("startingPoint").trim();
        String dest = c.require("destination").trim();
        String phone = c.require("phone").trim();
        String startTime = c.require("startTime");
        int type = c.requireInt("type");
        if (from.isEmpty() || dest.isEmpty() || phone.isEmpty() || (type != 1 && type != 2)
                || Store.parseCompact(startTime) < 0) {
            throw ApiError.badParam();
        }
        JSONObject garden = AppPaths.requireGarden(c);
        JSONObject carpool = new JSONObject();
        Store.set(carpool, "id", s.newId("carpools", "c"));
        Store.set(carpool, "gardenId", Store.str(garden, "id"));
        Store.set(carpool, "userId", Store.str(user, "id"));
        Store.set(carpool, "type", type);
        Store.set(carpool, "startingPoint", from);
        Store.set(carpool, "destination", dest);
        for (String key : COORDINATES) {
            Store.set(carpool, key, c.doubleParam(key));
        }
        Store.set(carpool, "phone", phone);
        Store.set(carpool, "startTime", startTime);
        Store.set(carpool, "time", s.nowCompact());
        String remark = c.param("remark");
        Store.set(carpool, "remark", remark == null ? "" : remark.trim());
        s.table("carpools").add(carpool);
        ForumData.addFloor(s, "carpoolId", carpool, Store.str(user, "id"), Store.text(carpool, "remark"),
                new ArrayList<>());
        return new JSONObject().put("id", Store.text(carpool, "id"));
    }

    /** The carpool's floors in floorNo order, paged by direction around lastId; replyNum = floors after floor 1. */
    private static JSONObject floorList(Call c) throws Exception {
        return ForumData.floorPage(c, "carpoolId", requireCarpool(c));
    }

    private static JSONObject addFloor(Call c) throws Exception {
        JSONObject user = c.user();
        ForumData.requireMayPost(user);
        ForumData.postFloor(c, "carpoolId", requireCarpool(c), user);
        return null;
    }

    /** One floor (Post2 keys at the top level) with host = the carpool's creator. */
    private static JSONObject floorInfo(Call c) throws Exception {
        return ForumData.floorInfo(c.store(), requireFloor(c));
    }

    /** A floor's replies in time order, paged by direction around lastId. */
    private static JSONObject floorReplyList(Call c) throws Exception {
        return ForumData.floorReplyPage(c, requireFloor(c));
    }

    /** A reply to a floor, or (floorReply) to one of its replies. */
    private static JSONObject addFloorReply(Call c) throws Exception {
        JSONObject user = c.user();
        ForumData.requireMayPost(user);
        ForumData.postFloorReply(c, requireFloor(c), user);
        return null;
    }
}
