/*
 * Queries the media store for videos, most recently added first, and shows each title and file
 * path in a two-line row through a SimpleCursorAdapter. The activity owns the cursor: the tap
 * handler reads the tapped row from it, and onDestroy closes it.
 */
package com.easemob.chatuidemo.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Picks a video from the device's media: answers RESULT_OK with its "path" and "dur" (seconds).
 */
public class ImageGridActivity extends BaseActivity {
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The column order matters: _ID is required by SimpleCursorAdapter, and the tap handler
        // reads DATA and DURATION by index 2 and 3.
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        ListView listView = new ListView(this);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cursor.moveToPosition(position);
                // DURATION is in milliseconds, and integer division cuts it to whole seconds:
                // 65400 gives 65.
                setResult(RESULT_OK, new Intent().putExtra("path", cursor.getString(2)).putExtra("dur", cursor.getInt(3) / 1000));
                finish();
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onDestroy() {
        // The check covers a query that returned no cursor.
        if (cursor != null) cursor.close();
        super.onDestroy();
    }
}
