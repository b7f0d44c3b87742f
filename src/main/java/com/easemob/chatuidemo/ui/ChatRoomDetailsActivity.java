/*
 * Shows the "roomId" extra as the screen's only content, in a TextView built in code without a
 * layout resource.
 */
package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Details of the chat room "roomId": its id.
 */
public class ChatRoomDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView id = new TextView(this);
        id.setText(getIntent().getStringExtra("roomId"));
        setContentView(id);
    }
}
