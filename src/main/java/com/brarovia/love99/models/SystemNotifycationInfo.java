/*
 * Notification record with four constructors, each setting type and time plus a different subset
 * of fields and leaving the rest null. toString prints every field except time.
 */
package com.brarovia.love99.models;

public class SystemNotifycationInfo{

    public String type;
    public String id;
    public String proid;
    public String content;
    public String pro_name;
    public String createdate;
    public String nickname;
    public String uid;
    public String cover;
    public String time;



    /**
     * Text-only form: nickname, uid, id, pro_name, createdate, cover and proid stay null.
     */
    public SystemNotifycationInfo(String type, String content, String time) {
        this.type = type;
        this.content = content;
        this.time = time;
    }
    /**
     * Sets id and cover but not proid or content; it differs from the next constructor by taking
     * eight Strings instead of seven.
     */
    public SystemNotifycationInfo(String type, String nickname, String uid, String id, String pro_name, String createdate,String cover, String time) {
        this.type = type;
        this.nickname = nickname;
        this.uid = uid;
        this.id = id;
        this.pro_name = pro_name;
        this.createdate = createdate;
        this.cover = cover;
        this.time = time;


    }


    /**
     * The pro_id argument is stored in proid, not id, and cover and content stay null.
     */
    public SystemNotifycationInfo(String type, String nickname, String uid, String pro_id, String pro_name,
                                  String createdate,String time) {
        this.type = type;
        this.nickname = nickname;
        this.uid = uid;
        this.proid = pro_id;
        this.pro_name = pro_name;
        this.createdate = createdate;
        this.time = time;
    }

    /**
     * The only constructor that sets every field; cover and pro_id come in that order just before
     * time.
     */
    public SystemNotifycationInfo(String type, String content, String nickname, String uid, String id,
                                  String pro_name, String createdate, String cover, String pro_id,
                                  String time) {
        this.type = type;
        this.content = content;
        this.nickname = nickname;
        this.uid = uid;
        this.id = id;
        this.pro_name = pro_name;
        this.createdate = createdate;
        this.cover = cover;
        this.proid = pro_id;
        this.time = time;
    }

    /**
     * time is left out, so two notices that differ only in time print alike.
     */
    @Override
    public String toString() {
        return "SystemNotifycationInfo{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", nickname='" + nickname + '\'' +
                ", uid='" + uid + '\'' +
                ", id='" + id + '\'' +
                ", pro_name='" + pro_name + '\'' +
                ", createdate='" + createdate + '\'' +
                ", cover='" + cover + '\'' +
                ", proid='" + proid + '\'' +
                '}';
    }
}
