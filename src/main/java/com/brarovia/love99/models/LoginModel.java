/*
 * Login response; inherits result, info and the result-100 isValid check.
 */
package com.brarovia.love99.models;

public class LoginModel extends BaseModel {
	
	public LoginData data;
	

}
