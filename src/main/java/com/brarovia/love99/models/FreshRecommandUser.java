package com.brarovia.love99.models;

public class FreshRecommandUser {


    public String mobile;
    public String age;
    public String constellation;
    public int album_nums;
    public String id;
    public int flag_black;
    public int fans_nums;
    public String avatar;
    public String work;
    public String love_yn;
    public String gender;
    public int is_follow;
    public String name;
    public int status_c;
    public String nickname;
    public String sign;
    public String img_height;
    public String height;
    public String weight;
    public String city;
    public String lovers;
    public String cover;

    public String authTitle;
    public String flag_verify;

    /**
     * isUnchecked starts false, so every user starts chosen. getUnchecked and setUnchecked only read
     * and write it, and it is public, so it can also be set directly.
     */
    public boolean isUnchecked;
    public boolean getUnchecked() {
        return isUnchecked;
    }

    public void setUnchecked(boolean b) {
        isUnchecked = b;
    }


}
