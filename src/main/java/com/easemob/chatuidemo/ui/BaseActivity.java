package com.easemob.chatuidemo.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the chat screens and of the app's screens built on them; a FragmentActivity so that
 * ChatActivity can host ChatFragment.
 */
public class BaseActivity extends FragmentActivity {
}
