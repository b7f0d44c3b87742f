/*
 * BaseData payload for the logged-in user; counts such as fans_nums are Strings, while coordinates
 * are doubles and user_type an int.
 */
package com.brarovia.love99.models;

public class LoginUserData extends BaseData {

    public int user_type;

    public String nickname;

    public String gender;

    public String age;

    public String avatar;

    public String id;

    public String mobile;

    public String fans_nums;

    public String attention_nums;

    public String school;

    public String constellation;

    public String work;

    public double latitude;

    public double longitude;
}
