/*
 * Plain record with m-prefixed fields; prices and days are Strings.
 */
package com.brarovia.love99.models;


public class Member {
    public int mId;
    public String mName;
    public String mDesc;
    public String mType;
    public String mDays;
    public String mPrice;
    public String mOldPrice;
}
