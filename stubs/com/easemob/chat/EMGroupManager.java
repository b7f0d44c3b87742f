// Stand-in for the Easemob IM SDK's group manager (com.easemob.chat.EMGroupManager): the groups by id,
// kept in this process.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new HashMap<>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** The groups already live in this process: nothing to fetch. */
	public void loadAllGroups() {
	}

	public EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<>(groups.values());
	}
}
