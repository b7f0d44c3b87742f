package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.chat.EMChat;
import com.easemob.chatuidemo.domain.RobotUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the chat SDK once per process (FreshApplication) and holds the chat robots. The forced logout
 * on a -1014 conflict is MainActivity's own connection listener.
 */
public class DemoHelper {
    private static final DemoHelper instance = new DemoHelper();
    /** Robot accounts by user name: this app registers none. */
    private final Map<String, RobotUser> robotList = new HashMap<>();

    public static DemoHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        EMChat.getInstance().init(context);
    }

    public Map<String, RobotUser> getRobotList() {
        return robotList;
    }
}
