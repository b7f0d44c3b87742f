/*
 * Looks up the group named by the "groupId" extra in the group manager and shows its name in a
 * TextView built in code.
 */
package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;

/**
 * Details of the group "groupId": its name.
 */
public class GroupDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(EMGroupManager.getInstance().getGroup(getIntent().getStringExtra("groupId")).getGroupName());
        setContentView(name);
    }
}
