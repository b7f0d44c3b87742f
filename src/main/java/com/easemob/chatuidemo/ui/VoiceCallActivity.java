package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * Calling screen for "username" (shown by "nickname" when given). No call service answers on this
 * machine, so the call rings until hung up, which leaves a cancelled-call record in the conversation.
 */
public class VoiceCallActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_call);
        String nickname = getIntent().getStringExtra("nickname");
        ((TextView) findViewById(R.id.chat_call_name)).setText(nickname != null ? nickname : getIntent().getStringExtra("username"));
        findViewById(R.id.chat_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMMessage record = EMMessage.createTxtSendMessage(getString(R.string.chat_call_cancelled), getIntent().getStringExtra("username"));
                record.setAttribute(callAttribute(), true);
                EMChatManager.getInstance().saveMessage(record);
                finish();
            }
        });
    }

    /** The attribute marking the record for ChatFragment's call rows. */
    protected String callAttribute() {
        return "is_voice_call";
    }
}
