// Stand-in for the app's backend (test code, not shipped): area C of server.md (notifications and reply
// events): /noteReplayCount.
package com.tq.stub.server;

import org.json.JSONObject;

final class MessagePaths {

    private MessagePaths() {
    }

    static void register(StubServer server) {
        server.route("/noteReplayCount", MessagePaths::noteReplayCount);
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
}
