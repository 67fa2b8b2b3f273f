/*
 * Holds one community note read from JSON, with an original part and a reply part. For each part
 * it keeps the text and a flag for whether images exist, not the images themselves. Ids, category,
 * type, time, garden name and the nested user are required, so any of them missing makes the
 * constructor throw JSONException. Both text fields are optional.
 */
package com.tq.shequ.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;
import com.tq.shequ.util.DateFormatUtil;

public class CommunityNote implements Serializable {
    private String noteId;
    private int category;
    private String eventId;
    private String ownerId;
    private String originalContent;
    private boolean hasOriginalImages;
    private String replyId;
    private String replyContent;
    private boolean hasReplyImages;
    private User user;
    private long time;
    private String gardenName;
    private int type;

    public CommunityNote() {

    }

    public CommunityNote(JSONObject o) throws JSONException {
        noteId = o.getString("id");
        category = o.getInt("category");
        eventId = o.getString("noteEventId");
        ownerId = o.getString("ownerId");
        originalContent = JsonUtil.optString(o, "originalContent");

        // Only the presence of images is recorded: a missing, null or empty originalImgs array all
        // give false.
        JSONArray array = JsonUtil.optJSONArray(o, "originalImgs");
        hasOriginalImages = array != null && array.length() > 0;

        // Unlike replyContent, replyId is read with getString, so the key must exist even on a
        // note that has no reply.
        replyId = o.getString("replyId");
        replyContent = JsonUtil.optString(o, "replyContent");

        // The same array variable is reused for the reply images, with the same rule as above:
        // absent or empty gives false.
        array = JsonUtil.optJSONArray(o, "replyImgs");
        hasReplyImages = array != null && array.length() > 0;

        time = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        gardenName = o.getString("gardenName");
        // The nested user object is required and is parsed into a User; a missing "user" key
        // throws JSONException.
        user = new User(o.getJSONObject("user"));
        type = o.getInt("type");
    }

    public String getNoteId() {
        return noteId;
    }

    public int getCategory() {
        return category;
    }

    public String getEventId() {
        return eventId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public boolean hasOriginalImages() {
        return hasOriginalImages;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public boolean hasReplyImages() {
        return hasReplyImages;
    }

    public long getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }

    public String getGardenName() {
        return gardenName;
    }

    public int getType() {
        return type;
    }
}
