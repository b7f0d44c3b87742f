/*
 * Turns one org.json post object into a NewsInfo holding photos, praising users and comments.
 * parseFromJson fills scalar fields by hand, passes each praiser to parseLiker, and hands each
 * comment to Gson, which matches JSON keys to CommentInfo field names. parseFromJson only appends
 * to the three lists.
 */
package com.brarovia.love99.models;

import com.brarovia.love99.Utils.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsInfo {
    public String id;
    public String avatar;
    public String content;
    public String date;
    public String nickname;
    public String pro_id;
    public String user_id;
    public int user_type;
    public int rating;
    public String location;

    /**
     * Created eagerly so parseFromJson can add to them directly and a freshly built instance never
     * holds null lists.
     */
    public List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
    public List<LikeUser> likeUsers = new ArrayList<LikeUser>();
    public List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();

    public static class PhotoInfo{
        public String url;
        public int width;
        public int height;
    }

    public static class LikeUser{
        public String avatar;
        public String id;
        public String nickname;
        public String user_id;
        public int user_type;
    }

    public static class CommentInfo{
        public String id;
        public String square_id;
        public String commentContent;
        public String avatar;
        public int user_type;
        public String responser;
        public String responserId;
        public String accepter;
        public String accepterId;
        public String createdate;
        public int commentType;
        public String reply_id;
        public String reply_uid;



    }

    /**
     * Builds a new NewsInfo from one post object; user_type and rating are never read here, so
     * they stay 0.
     */
    public static NewsInfo parseFromJson(JSONObject jObj) {
        NewsInfo newsInfo = new NewsInfo();
        JSONArray photos = jObj.optJSONArray("photos");
        for (int j = 0; j < photos.length(); j++) {
            JSONObject photo = photos.optJSONObject(j);
            PhotoInfo ph = new PhotoInfo();
            // The JSON key picurl maps to the field url; optInt gives 0 for a missing width or
            // height.
            ph.url = photo.optString("picurl");
            ph.width = photo.optInt("width");
            ph.height = photo.optInt("height");
            newsInfo.photos.add(ph);
        }

        newsInfo.avatar = jObj.optString("avatar");
        newsInfo.content = jObj.optString("content");
        // The JSON key createDate lands in the field named date.
        newsInfo.date = jObj.optString("createDate");
        newsInfo.id = jObj.optString("id");
        newsInfo.nickname = jObj.optString("nickname");
        newsInfo.user_id = jObj.optString("user_id");
        newsInfo.pro_id = jObj.optString("pro_id");
        newsInfo.location = jObj.optString("location");

        // praiseUsers is optional: when it is absent, likeUsers stays empty.
        JSONArray likers = jObj.optJSONArray("praiseUsers");
        if (likers != null) {
            for (int k = 0; k < likers.length(); k ++) {
                JSONObject liker = likers.optJSONObject(k);
                LikeUser u = parseLiker(liker);
                newsInfo.likeUsers.add(u);
            }

        }
        // Comments sit nested as comments.list; without the comments object, commentInfos stays
        // empty.
        JSONObject jsonObject = jObj.optJSONObject("comments");
        if(jsonObject != null) {
            JSONArray comments = jsonObject.optJSONArray("list");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject json = comments.optJSONObject(i);
                Gson gson = new Gson();
                // Gson binds keys by exact field name, so commentContent must match in spelling;
                // keys without a matching field are ignored, and absent ones leave fields null or
                // 0.
                CommentInfo ci = gson.fromJson(json.toString(), CommentInfo.class);
                LogUtils.d("aaa", "comment:" + json.toString());
                newsInfo.commentInfos.add(ci);
            }
        }
        return newsInfo;
    }
    /**
     * Maps one praiser object field by field; user_type uses optInt, so a missing value becomes 0.
     */
    public static LikeUser parseLiker(JSONObject jObj) {
        LikeUser u = new LikeUser();
        u.avatar = jObj.optString("avatar");
        u.id = jObj.optString("id");
        u.user_id = jObj.optString("user_id");
        u.nickname = jObj.optString("nickname");
        u.user_type = jObj.optInt("user_type");
        return u;
    }

}
