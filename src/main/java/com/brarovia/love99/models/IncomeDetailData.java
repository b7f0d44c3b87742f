/*
 * BaseData payload for one income detail; amounts, status and type are all Strings, so callers
 * must parse them before arithmetic.
 */
package com.brarovia.love99.models;

public class IncomeDetailData extends BaseData{
	
	public String id;
	
	public String user_id;

	public String type;

	public String income_list;

	public String reward;

	public String flag_status;

	public String createdate;

	public String user_technician_id;

	public String name;

	public String money_type;

	public String amount;

	public String withdrawal;
	

}
