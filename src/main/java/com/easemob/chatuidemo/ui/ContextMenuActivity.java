package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.view.View;

import com.brarovia.love99.R;
import com.easemob.chat.EMMessage;

/**
 * Long-press menu of a chat message (extra "message"): copy, delete or forward, answered with result
 * code 1, 2 or 3. Copy and forward are offered for text only.
 */
public class ContextMenuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_context_menu);
        EMMessage message = getIntent().getParcelableExtra("message");
        if (message.getType() != EMMessage.Type.TXT) {
            findViewById(R.id.chat_copy).setVisibility(View.GONE);
            findViewById(R.id.chat_forward).setVisibility(View.GONE);
        }
    }

    public void onMenuClick(View view) {
        setResult(view.getId() == R.id.chat_copy ? 1 : view.getId() == R.id.chat_delete ? 2 : 3);
        finish();
    }
}
