/*
 * BaseData payload combining IncomeDetailData's fields, minus name, with IncomeData's uid, avatar
 * and skill_name; every field is a String.
 */
package com.brarovia.love99.models;

public class IncomeListData extends BaseData{

	public String id;

	public String user_technician_id;

	public String user_id;

	public String type;

	public String amount;

	public String reward;

	public String income_list;

	public String flag_status;

	public String createdate;

	public String uid;

	public String money_type;

	public String avatar;

	public String skill_name;

	public String withdrawal;


}
