/*
 * BaseData payload for one income entry; amount and reward are Strings, not numbers.
 */
package com.brarovia.love99.models;

public class IncomeData extends BaseData{
	
	public String skill_name;
	
	public String avatar;
	
	public String amount;

	public String reward;

	public String money_type;

	public String createdate;

	public String uid;
	

}
