package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.brarovia.love99.R;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;

/**
 * Row of a voice or video call record (text message with is_voice_call or is_video_call): the
 * record's text after the call's icon.
 */
public class ChatRowVoiceCall extends EaseChatRow {
    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        super.onSetUpView();
        bubble.setCompoundDrawablesWithIntrinsicBounds(message.getBooleanAttribute("is_video_call", false)
                ? R.drawable.em_chat_video_call_selector : R.drawable.em_chat_voice_call_selector, 0, 0, 0);
    }
}
