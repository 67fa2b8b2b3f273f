/*
 * Assembles a Topic from the top-level fields of a successful reply: id, title, time, gardenName,
 * replyNum and a nested user object. Each one is read with a throwing getter, so any missing field
 * makes parse return null.
 */
package com.tq.shequ.api;

import com.tq.shequ.model.Topic;
import com.tq.shequ.model.User;
import com.tq.shequ.util.DateFormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询小区论坛主题详情响应
 */
public class NoteTopicInfoResponse extends BasicResponse {

    final NoteTopicInfoRequest request;

    public final Topic topic;

    public NoteTopicInfoResponse(NoteTopicInfoRequest request, JSONObject json)
            throws JSONException {
        super(json);
        this.request = request;

        if (this.code == 0) {
            topic = new Topic();
            topic.setId(json.getString("id"));
            topic.setTitle(json.getString("title"));
            // The time string is converted by DateFormatUtil.parseCompactDateTime before it is
            // stored.
            topic.setTime(DateFormatUtil.parseCompactDateTime(json.getString("time")));
            topic.setGardenName(json.getString("gardenName"));

            topic.setReplyNum(json.getInt("replyNum"));

            topic.setUser(new User(json.getJSONObject("user")));

        }else {
            topic = null;
        }

    }
}
