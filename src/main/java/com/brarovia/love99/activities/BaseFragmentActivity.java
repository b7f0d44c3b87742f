package com.brarovia.love99.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities that host support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
