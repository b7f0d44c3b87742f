/*
 * Shows the shared text page titled "about us". Its body is the app name, a space, the build's
 * version name, a blank line and the about text.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brarovia.love99.BuildConfig;
import com.brarovia.love99.R;

/**
 * About the app: name, version and a line about it.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run first, because it sets the content view that the findViewById below relies
        // on.
        PrivacyActivity.showPage(this, R.layout.activity_text_page, R.string.about_us);
        ((TextView) findViewById(R.id.text_page_body)).setText(getString(R.string.app_name) + " "
                + BuildConfig.VERSION_NAME + "\n\n" + getString(R.string.about_body));
    }
}
