/*
 * Follow-relation record whose fields, including flags and both status and status1, are all
 * Strings.
 */
package com.brarovia.love99.models;

public class FanData {
    public String id;

    public String user_id;

    public String follow_id;

    public String nickname;

    public String createdate;

    public String flag_valid;

    public String flag_delete;

    public String avatar;

    public String status;
    
    public String status1;

    public String user_type;
}
