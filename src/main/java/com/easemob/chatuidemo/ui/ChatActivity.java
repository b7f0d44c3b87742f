package com.easemob.chatuidemo.ui;

import android.os.Bundle;

import com.brarovia.love99.models.UserInfo;

/**
 * Hosts ChatFragment; the intent's extras become its arguments: "userId", "chatType" (1 single, 2
 * group, 3 chat room; default 1), the peer's "nickname" and "avatar", an optional "greet" sent on
 * opening and an optional "forward_msg_id".
 */
public class ChatActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChatFragment fragment = new ChatFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * The peer as the intent names it: nickname and avatar path.
     */
    public UserInfo getPeer() {
        UserInfo user = new UserInfo();
        user.nickname = getIntent().getStringExtra("nickname");
        user.avatar = getIntent().getStringExtra("avatar");
        return user;
    }
}
