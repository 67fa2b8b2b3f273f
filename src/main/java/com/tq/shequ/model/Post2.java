/*
 * Holds one post from JSON together with its images and floor replies. Id, time, reply count, user
 * and floor number are required, while content and both arrays are optional. An image or reply
 * list is created only for a non-empty array, so getImages and getReplies can return null. The
 * reply count and reply list can each be replaced through its own setter after parsing.
 */
package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;
import com.tq.shequ.util.DateFormatUtil;

public class Post2 implements Serializable {
    private String postId;
    private String content;
    private User user;
    private long postTime;
    private ArrayList images;
    private int replyNum;
    private int floorNo;
    private ArrayList replies;

    public Post2() {

    }

    public Post2(JSONObject o) throws JSONException {
        postId = o.getString("id");
        content = JsonUtil.optString(o, "content");
        postTime = DateFormatUtil.parseCompactDateTime(o.getString("time"));
        replyNum = o.getInt("replyNum");
        user = new User(o.getJSONObject("user"));
        floorNo = o.getInt("floorNo");

        //图片列表
        JSONArray imgArray = JsonUtil.optJSONArray(o, "imgs");
        // Each element goes through the Image constructor, so any image missing path, width or
        // height fails the whole post.
        if (imgArray != null && imgArray.length() > 0) {
            int count = imgArray.length();
            images = new ArrayList();
            for (int i = 0; i < count; i++) {
                images.add(new Image(imgArray.getJSONObject(i)));
            }
        }

        //回帖数据
        JSONArray replyArray = JsonUtil.optJSONArray(o, "floorReplys");
        // Each element becomes a FloorReply2, which needs id, content, time and user.
        if (replyArray != null && replyArray.length() > 0) {
            int count = replyArray.length();
            replies = new ArrayList();
            for (int i = 0; i < count; i++) {
                FloorReply2 r = new FloorReply2(replyArray.getJSONObject(i));
                replies.add(r);
            }
        }
    }

    public String getPostId() {
        return postId;
    }

    /**
     * replyNum comes from JSON separately from the replies list; setting one does not change the
     * other.
     */
    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    /**
     * Replaces the list reference wholesale; null is stored as given.
     */
    public void setReplies(ArrayList replies) {
        this.replies = replies;
    }

    public int getFloorNo() {
        return floorNo;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    public long getTime() {
        return postTime;
    }

    public ArrayList getImages() {
        return images;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public ArrayList getReplies() {
        return replies;
    }
}
