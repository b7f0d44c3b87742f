/*
 * Lists the users who liked a post, taken from the serialized "likers" extra. The list goes into a
 * ListView through an anonymous BaseAdapter that reads mLikers by position. A tap on a row opens
 * that user's page with the entry's id, nickname and avatar. The title bar and back button come
 * from PrivacyActivity.showPage.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.brarovia.love99.Utils.MFGT;
import com.brarovia.love99.models.CommentDetailInfo.PraiseUsersEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Everyone who liked a post (extra "likers"); a tap opens that user's page.
 */
public class PraiseActivity extends Activity {
    /**
     * Filled once in onCreate. The adapter and the click listener both index into this list, so
     * its positions are the list's positions.
     */
    private List<PraiseUsersEntity> mLikers;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyActivity.showPage(this, R.layout.activity_praise, R.string.praise_title);
        // The caller must put a serializable List of PraiseUsersEntity under "likers". The cast is
        // not checked per element.
        mLikers = (List<PraiseUsersEntity>) getIntent().getSerializableExtra("likers");
        ListView listView = (ListView) findViewById(R.id.praise_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mLikers.size();
            }

            @Override
            public Object getItem(int i) {
                return mLikers.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup parent) {
                // A recycled row is reused as it is. All three fields below are set again, so no
                // old user's data stays on it.
                if (view == null)
                    view = View.inflate(PraiseActivity.this, R.layout.item_praise, null);
                // The avatar URL is a fixed host prefix, then the avatar path, then "_xr200.jpg".
                // For example, an avatar path "/u/12" ends in "/u/12_xr200.jpg".
                PraiseUsersEntity user = mLikers.get(i);
                ((SimpleDraweeView) view.findViewById(R.id.praise_avatar))
                        .setImageURI(Uri.parse("http://images.example" + user.avatar + "_xr200.jpg"));
                ((TextView) view.findViewById(R.id.praise_name)).setText(user.nickname);
                ((TextView) view.findViewById(R.id.praise_sign)).setText(user.sign);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The click position i indexes the same list the adapter shows. This holds because
                // the ListView has no header rows.
                PraiseUsersEntity user = mLikers.get(i);
                MFGT.gotoUserPageActivity(PraiseActivity.this, user.user_id, user.nickname, user.avatar);
            }
        });
    }
}
