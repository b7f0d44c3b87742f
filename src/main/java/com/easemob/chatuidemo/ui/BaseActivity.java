package com.easemob.chatuidemo.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the chat screens and of the app's screens built on them; a FragmentActivity so that
 * ChatActivity can host ChatFragment.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Returns a plain View, as the platform did before findViewById became generic, so that a call
     * like popup.showAtLocation(findViewById(id), ...) in a subclass stays unambiguous.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
