// Stand-in for the Easemob IM SDK's group (com.easemob.chat.EMGroup).
package com.easemob.chat;

public class EMGroup {
	private final String groupName;

	public EMGroup(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	@Override
	public String toString() {
		return groupName;
	}
}
