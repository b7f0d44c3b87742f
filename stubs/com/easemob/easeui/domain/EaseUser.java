// Stand-in for EaseUI's user (com.easemob.easeui.domain.EaseUser): a chat user name.
package com.easemob.easeui.domain;

public class EaseUser {
	protected final String username;

	public EaseUser(String username) {
		this.username = username;
	}
}
