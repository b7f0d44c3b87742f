/*
 * User profile mixing int counts and flags, String text fields, double coordinates and a PicInfo
 * photo list.
 */
package com.brarovia.love99.models;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {


	public String id;

	public String avatar;

	public String sign;

	public String work;

	public String age;

	public String gender;

	public String nickname;

	public String height;

	public String QQ;

	public String purpose;

	public String wechat;

	public String school;

	public String constellation;

	public String email;

	public String mobile;

	public String last_login_date;

	public String user_d;

	public int attention_nums;

	public int fans_nums;

	public int total_income;

	public int today_income;

	public int is_follow;

	public int user_type;
	/**
	 * user_flag is an int while u_flag beside it is a String; they are separate fields.
	 */
	public int user_flag;
	public String u_flag;

	public int square_nums;

	/**
	 * Starts empty rather than null, so it can be iterated right after construction.
	 */
	public List<PicInfo> photos = new ArrayList<>();

	public String authTitle;

	public double latitude;

	public double longitude;

	public int rating;


}
