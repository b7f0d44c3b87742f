/*
 * Shows the group manager's groups in a ListView built in code. A new adapter is built on each
 * onResume, so the list is reloaded whenever the screen comes to the front. The static instance
 * field points at the live activity between onCreate and onDestroy.
 */
package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMGroupManager;

/**
 * The user's chat groups; MainActivity reloads the open one through instance when groups change.
 */
public class GroupsActivity extends BaseActivity {
    public static GroupsActivity instance;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and cleared in onDestroy, so anyone using it must check for null.
        instance = this;
        listView = new ListView(this);
        setContentView(listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ArrayAdapter labels each row with the group object's toString.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, EMGroupManager.getInstance().getAllGroups()));
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
