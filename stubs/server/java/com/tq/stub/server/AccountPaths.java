// Stand-in for the app's backend (test code, not shipped): area B of server.md (account): /validateCode,
// /signup, /login, /forgotPassword, /changePassword, /changeUserInfo, /houseAddrList, /houseAddr.
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountPaths {

    private AccountPaths() {
    }

    static void register(StubServer server) {
        server.route("/validateCode", AccountPaths::validateCode);
        server.route("/signup", AccountPaths::signup);
        server.route("/login", AccountPaths::login);
        server.route("/forgotPassword", AccountPaths::forgotPassword);
        server.route("/changePassword", AccountPaths::changePassword);
        server.route("/changeUserInfo", AccountPaths::changeUserInfo);
        server.route("/houseAddrList", AccountPaths::houseAddrList);
        server.route("/houseAddr", AccountPaths::houseAddr);
    }

    private static String requirePhone(Call c) throws ApiError {
        String phone = c.require("mobilePhone");
        if (!phone.matches("\\d{11}")) {
            throw ApiError.badParam("请输入11位手机号");
        }
        return phone;
    }

    private static void checkPassword(String password) throws ApiError {
        if (password == null || password.length() < 6) {
            throw ApiError.badParam("密码不能少于6位");
        }
    }

    private static void storePushIds(Call c, JSONObject user) {
        for (String key : new String[] {"pushId", "channelId", "deviceType"}) {
            if (c.param(key) != null) {
                Store.set(user, key, c.param(key));
            }
        }
    }

    private static JSONObject validateCode(Call c) throws Exception {
        Store s = c.store();
        String phone = requirePhone(c);
        String type = c.require("validateType");
        if (type.equals("signup")) {
            if (s.userByPhone(phone) != null) {
                throw new ApiError(7, "该手机号已注册");
            }
        } else if (type.equals("forgotPassword")) {
            if (s.userByPhone(phone) == null) {
                throw new ApiError(7, "该手机号未注册");
            }
        } else {
            throw ApiError.badParam();
        }
        if (s.issueSmsCode(phone, type) == null) {
            throw new ApiError(8, "操作过于频繁，请稍后再试");
        }
        return null;
    }

    private static JSONObject signup(Call c) throws Exception {
        Store s = c.store();
        String phone = requirePhone(c);
        String password = c.param("password");
        if (s.userByPhone(phone) != null) {
            throw new ApiError(7, "该手机号已注册");
        }
        checkPassword(password);
        if (!s.useSmsCode(phone, "signup", c.param("validateCode"))) {
            throw new ApiError(6, "验证码错误或已过期");
        }
        JSONObject user = new JSONObject();
        String userId = s.newId("users", "u");
        Store.set(user, "id", userId);
        Store.set(user, "phone", phone);
        Store.set(user, "password", password);
        String gardenId = c.param("gardenId");
        if (gardenId != null && s.garden(gardenId) != null) {
            Store.set(user, "gardenId", gardenId);
        }
        Store.set(user, "createTime", s.nowCompact());
        storePushIds(c, user);
        s.table("users").add(user);
        return new JSONObject().put("sid", s.openSession(userId)).put("userId", userId);
    }

    private static JSONObject login(Call c) throws Exception {
        Store s = c.store();
        String phone = c.require("userName");
        String password = c.require("password");
        JSONObject user = s.userByPhone(phone);
        if (user == null || !password.equals(Store.str(user, "password"))) {
            throw new ApiError(5, "用户名或密码错误");
        }
        storePushIds(c, user);
        String userId = Store.str(user, "id");
        return new JSONObject()
                .put("sid", s.openSession(userId))
                .put("userId", userId)
                .put("nickName", Store.str(user, "nickName"))
                .put("logo", Store.str(user, "logo"));
    }

    private static JSONObject forgotPassword(Call c) throws Exception {
        Store s = c.store();
        String phone = requirePhone(c);
        String password = c.param("password");
        JSONObject user = s.userByPhone(phone);
        if (user == null) {
            throw new ApiError(7, "该手机号未注册");
        }
        checkPassword(password);
        if (!s.useSmsCode(phone, "forgotPassword", c.param("validateCode"))) {
            throw new ApiError(6, "验证码错误或已过期");
        }
        Store.set(user, "password", password);
        s.dropSessions(Store.str(user, "id"));
        return null;
    }

    private static JSONObject changePassword(Call c) throws Exception {
        JSONObject user = c.user();
        String oldPassword = c.require("oldPassword");
        String newPassword = c.param("newPassword");
        if (!oldPassword.equals(Store.str(user, "password"))) {
            throw new ApiError(5, "原密码错误");
        }
        checkPassword(newPassword);
        Store.set(user, "password", newPassword);
        return null;
    }

    private static JSONObject changeUserInfo(Call c) throws Exception {
        JSONObject user = c.user();
        String nick = c.param("nickName");
        Call.Upload logo = c.file("logo");
        if (logo != null && logo.bytes.length == 0) {
            logo = null;
        }
        if (nick == null && logo == null) {
            throw ApiError.badParam();
        }
        if (nick != null) {
            nick = nick.trim();
            if (nick.isEmpty() || nick.codePointCount(0, nick.length()) > 20) {
                throw ApiError.badParam("昵称不能超过20个字");
            }
        }
        if (nick != null) {
            Store.set(user, "nickName", nick);
        }
        if (logo != null) {
            Store.set(user, "logo", c.store().saveUpload(logo.bytes, logo.fileName));
        }
        return new JSONObject().put("logo", Store.str(user, "logo"));
    }

    private static JSONObject houseAddrList(Call c) throws Exception {
        Store s = c.store();
        JSONObject user = c.user();
        List<JSONObject> mine = s.findAll("houseAddrs", "userId", Store.str(user, "id"));
        Collections.reverse(mine); // newest first: /houseAddr appends
        JSONArray out = new JSONArray();
        for (JSONObject h : mine) {
            JSONObject g = s.garden(Store.str(h, "gardenId"));
            out.put(new JSONObject()
                    .put("gardenId", Store.text(h, "gardenId"))
                    .put("gardenName", Store.text(g, "name"))
                    .put("houseAddr", Store.text(h, "houseAddr")));
        }
        return new JSONObject().put("houseAddrs", out);
    }

    private static JSONObject houseAddr(Call c) throws Exception {
        JSONObject user = c.user();
        String gardenId = c.require("gardenId");
        String addr = c.require("addr").trim();
        if (addr.isEmpty()) {
            throw ApiError.badParam();
        }
        if (c.store().garden(gardenId) == null) {
            throw ApiError.notFound("小区不存在");
        }
        saveHouseAddr(c.store(), Store.str(user, "id"), gardenId, addr);
        return null;
    }

    /** Upserts the single address of (user, garden); the changed one becomes the newest (last). */
    static void saveHouseAddr(Store s, String userId, String gardenId, String addr) {
        List<JSONObject> rows = s.table("houseAddrs");
        for (JSONObject h : new ArrayList<>(rows)) {
            if (userId.equals(Store.str(h, "userId")) && gardenId.equals(Store.str(h, "gardenId"))) {
                rows.remove(h);
            }
        }
        JSONObject h = new JSONObject();
        Store.set(h, "userId", userId);
        Store.set(h, "gardenId", gardenId);
        Store.set(h, "houseAddr", addr);
        Store.set(h, "time", s.nowCompact());
        rows.add(h);
    }
}
