/*
 * One visitor entry; visit_time and every other field are Strings.
 */
package com.brarovia.love99.models;

public class VisitorData {

    public String nickname;

    public String avatar;

    public String gender;

    public String visit_time;

    public String visit_id;

    public String user_type;
}
