/*
 * Plain order record of public fields; implementing Serializable lets it go through Java
 * serialization, and every field is a primitive or String.
 */
package com.brarovia.love99.models;

import java.io.Serializable;

public class BuyOrderInfo implements Serializable {
	public float amount;
	
	public String cover;
	
	public int flag_x_status;
	
	public int income_list;
	
	public int appeal;
	
	public int flag_status;
	
	public String createdate;
	
	public String pro_id;
	
	public String nickname;
	
	public String pro_name;
	
	public String id;
	
	public String uid;
	
	public int user_type;

	public String xid;

	public String appointment_date;
}
