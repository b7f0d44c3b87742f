/*
 * BaseData payload for a profile; every field, including age, height, weight and income, is a
 * String, so numeric checks need parsing first.
 */
package com.brarovia.love99.models;

public class ProfileData extends BaseData {


	public String age;
	public String gender;
	public String nickname;
	public String birth;
	public String avatar;
	public String work;
	public String id;
	public String mobile;
	public String sign;
	public String height;
	public String weight;

	public String marrige;
	public String constellation;
	public String school;
	public String purpose;
	public String wechat;
	public String QQ;
	public String name;
	public String city;
	public String income;
	public String u_flag;
}
