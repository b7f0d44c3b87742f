/*
 * Post record with author, rating, coordinates, text and top_cover, plus praisers, photos and a
 * comments block, all as Strings; it repeats the nested layout of CommentDetailInfo under
 * different class names.
 */
package com.brarovia.love99.models;

import java.util.List;

public class SquareDynamic {

    public String id;
    public String user_id;
    public String user_type;
    public String nickname;
    public String rating;
    public String latitude;
    public String longitude;
    public String content;
    public String createDate;
    public String avatar;
    public String top_cover;


    /**
     * These three stay null until assigned; unlike in NewsInfo, no list is pre-created.
     */
    public List<PraiseUsersEntity> praiseUsers;
    public List<PhotosEntity> photos;
    public CommentsEntity comments;




    /**
     * Same as CommentDetailInfo.PraiseUsersEntity but without sign and not Serializable.
     */
    public static class PraiseUsersEntity {
        public String id;
        public String user_id;
        public String user_type;
        public String nickname;
        public String avatar;
    }


    /**
     * Dimensions are Strings; parse them before using them as sizes.
     */
    public static class PhotosEntity {
        public String picurl;
        public String width;
        public String height;
    }


    public static class CommentsEntity {
        public List<ListEntity> list;
        public int total;


        public static class ListEntity {
            public String id;
            public String square_id;
            public String commentContent;
            public String commentType;
            public String avatar;
            public String user_type;
            public String accepter;
            public String accepterId;
            public String responser;
            public String responserId;
            public String createdate;

        }
    }
}
