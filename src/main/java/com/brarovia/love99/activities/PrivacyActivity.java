package com.brarovia.love99.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarovia.love99.R;

/**
 * The privacy statement: a text page with the title bar and back.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(this, R.layout.activity_text_page, R.string.privacy_statement);
        ((TextView) findViewById(R.id.text_page_body)).setText(R.string.privacy_body);
    }

    // Shows a layout holding the title bar, sets its title; the back text closes the page.
    static void showPage(final Activity activity, int layout, int title) {
        activity.setContentView(layout);
        ((TextView) activity.findViewById(R.id.tv_title)).setText(title);
        TextView back = (TextView) activity.findViewById(R.id.tv_left);
        back.setText(R.string.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
