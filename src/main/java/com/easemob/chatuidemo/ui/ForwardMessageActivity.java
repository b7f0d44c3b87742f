package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Forwards the text message "forward_msg_id": the user picks a conversation, whose chat opens and sends
 * the text the way a typed one goes.
 */
public class ForwardMessageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ConversationListFragment.ConversationAdapter adapter = new ConversationListFragment.ConversationAdapter(this);
        adapter.addAll(ConversationListFragment.conversations());
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(ConversationListFragment.chatIntent(ForwardMessageActivity.this, adapter.getItem(position))
                        .putExtra("forward_msg_id", getIntent().getStringExtra("forward_msg_id")));
                finish();
            }
        });
        setContentView(listView);
    }
}
