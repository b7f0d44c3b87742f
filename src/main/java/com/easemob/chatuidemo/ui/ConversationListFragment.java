/*
 * Builds a ListView in code backed by ConversationAdapter, fills it from conversations() and opens
 * ChatActivity through chatIntent on a tap. ForwardMessageActivity reuses the three static
 * helpers, so that screen shows the same list and builds the same intents. Peer names and avatars
 * come from attributes stored on the conversation's own messages, which peerAttribute reads.
 */
package com.easemob.chatuidemo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat tab: the logged-in user's conversations, latest first, with the peer's name, the last
 * message and the unread count. A tap opens the chat.
 */
public class ConversationListFragment extends Fragment {
    /**
     * Null until onCreateView; refresh() checks for that.
     */
    private ConversationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ConversationAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(chatIntent(getActivity(), adapter.getItem(position)));
            }
        });
        // Fills the list as soon as it exists. Calls to refresh made earlier did nothing.
        refresh();
        return listView;
    }

    /** Reloads the list; MainActivity calls it also before the view exists. */
    public void refresh() {
        if (adapter != null) {
            // Clearing before addAll replaces the rows instead of appending duplicates.
            adapter.clear();
            adapter.addAll(conversations());
        }
    }

    /** The logged-in user's conversations that hold messages, latest first. */
    static List<EMConversation> conversations() {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversations without messages are dropped, so getLastMessage is non-null wherever
            // it is used in the comparator and in getView.
            if (conversation.getLastMessage() != null) list.add(conversation);
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                // Compares b with a for descending order, so last-message times 200 and 100 put
                // the 200 conversation first.
                return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
            }
        });
        return list;
    }

    static Intent chatIntent(Context context, EMConversation conversation) {
        // chatType is the conversation type's position in its enum plus one, giving the 1-based
        // numbers ChatActivity reads. Nickname and avatar are null when no message carries them.
        return new Intent(context, ChatActivity.class).putExtra("userId", conversation.getUserName())
                .putExtra("chatType", conversation.getType().ordinal() + 1)
                .putExtra("nickname", peerAttribute(conversation, "nickname"))
                .putExtra("avatar", peerAttribute(conversation, "avatar"));
    }

    /**
     * The peer's "nickname" or "avatar", from the latest message carrying it: a sent message carries the
     * peer's under the key itself, a received one the sender's own under "host_" + key.
     */
    static String peerAttribute(EMConversation conversation, String key) {
        List<EMMessage> messages = conversation.getAllMessages();
        // Walks from newest to oldest and returns the first value found, or null if no message has
        // one.
        for (int i = messages.size() - 1; i >= 0; i--) {
            EMMessage message = messages.get(i);
            // A sent message's "nickname" names the peer, and a received message's "host_nickname"
            // names its sender, who is also the peer. Any other key on a message is ignored.
            String value = message.getStringAttribute(message.direct == EMMessage.Direct.SEND ? key : "host_" + key, null);
            if (value != null) return value;
        }
        return null;
    }

    /**
     * Package-visible so ForwardMessageActivity can reuse it.
     */
    static class ConversationAdapter extends ArrayAdapter<EMConversation> {
        ConversationAdapter(Context context) {
            // Resource 0 because getView inflates chat_row_conversation itself and never uses
            // ArrayAdapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_row_conversation, parent, false);
            }
            EMConversation conversation = getItem(position);
            // Falls back to the conversation's user name when no message carries a nickname.
            String name = peerAttribute(conversation, "nickname");
            ((TextView) convertView.findViewById(R.id.chat_name)).setText(name != null ? name : conversation.getUserName());
            ((TextView) convertView.findViewById(R.id.chat_message)).setText(conversation.getLastMessage().getBody().toString());
            TextView unread = (TextView) convertView.findViewById(R.id.chat_unread);
            unread.setText(String.valueOf(conversation.getUnreadMsgCount()));
            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whatever their
            // count.
            unread.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
