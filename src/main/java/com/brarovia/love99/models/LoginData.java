/*
 * Login payload pairing a token String with the LoginUserData user.
 */
package com.brarovia.love99.models;

public class LoginData extends BaseData {

	public String token;
	
	public LoginUserData user;
}
