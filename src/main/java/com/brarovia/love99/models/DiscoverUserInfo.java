/*
 * User summary with follow and fan counts.
 */
package com.brarovia.love99.models;

public class DiscoverUserInfo {
	
	public String id;
	public String nickname;
	public String avatar;
	public String sign;
	public String city;
	public int allfollow;
	public int allfans;
	public int user_type;

	public String last_login_date;

	/**
	 * No separators: id 7 and nickname Ann give "[id:7nickname:Ann..."; sign, counts and user_type
	 * are omitted.
	 */
	@Override
	public String toString() {
		return "[id:" + id + "nickname:" + nickname +
				"city:" + city +
				"avatar url:" + avatar + "]";

	}
}
