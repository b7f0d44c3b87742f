/*
 * Nearby-user record; m, km, rating and the four paired coordinate fields are Strings, while
 * allfans and allfollow are ints.
 */
package com.brarovia.love99.models;

public class SquareNearby {

    public String id;
    public String user_type;
    public String nickname;
    public String avatar;
    public String rating;
    public int allfans;
    public int allfollow;

    public String last_login_date;

    public String sign;
    public String city;
    public String m;
    public String km;
    public String longitude1;
    public String longitude2;
    public String latitude1;
    public String latitude2;
}
