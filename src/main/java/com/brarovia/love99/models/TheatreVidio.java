/*
 * Video record with uploader, media addresses, counts and sizes as Strings, plus an actor list
 * that stays null until assigned.
 */
package com.brarovia.love99.models;

import java.io.Serializable;
import java.util.List;

public class TheatreVidio {


    public String id;
    public String avatar;
    public String nickname;
    public String user_id;
    public String cover_video;
    public String cover;
    public String click;
    public String img_width;
    public String img_height;
    public String address_video;
    public String name_video;
    public String introduction_video;
    public String createdate;
    public String tag;
    public String share_url;
    public String thumb;

    public List<ActorEntity> actor;



    /**
     * Only this nested class implements Serializable; the outer TheatreVidio does not.
     */
    public static class ActorEntity implements Serializable{
        public String id;
        public String avatar;
        public String nickname;
    }
}
