/*
 * User entry whose allmoney is a double, unlike the String amounts elsewhere.
 */
package com.brarovia.love99.models;

public class SquareRicher {

    public String id;
    public String user_type;
    public String nickname;
    public String avatar;
    public String rating;
    public double allmoney;
}
