/*
 * Shows every image path from the device's external media store in a grid and lets the user pick
 * up to a number set by the caller. onCreate copies each path from a MediaStore cursor into mList,
 * whose PicInfo entries carry the select flag. The grid adapter, the counter text and the done
 * button all read that flag. Taps flip the flags under a single-choice or capped multi-choice
 * rule, and the done button returns the selected paths to the caller.
 */
package com.brarovia.love99.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChoosePhotoActivity extends FragmentActivity {

    /**
     * Holds one entry per image row of the cursor, in cursor order, so a grid position equals its
     * list index.
     */
    private List<PicInfo> mList = new ArrayList<>();
    private TextView mNumberTv;
    private GridView mGridView;
    /**
     * Taken from the "max_number" extra, defaulting to 1; a value of 1 switches the grid to
     * single-choice mode.
     */
    private int mMaxNumber;
    private ImageAdapter mAdapter;
    /**
     * Only read in onCreate, then kept open until onDestroy closes it.
     */
    private Cursor mCursor;
    private int mColumnIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photo);

        mMaxNumber = getIntent().getIntExtra("max_number", 1);

        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the file path column is requested, so each PicInfo carries nothing but a path and
        // its select flag.
        mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        mColumnIndex = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (mCursor.moveToFirst()) {
            do {
                PicInfo pi = new PicInfo();
                pi.path = mCursor.getString(mColumnIndex);
                mList.add(pi);
            } while (mCursor.moveToNext());
        }
        initViews();
    }

    public void initViews(){
        TextView tv_back = (TextView)findViewById(R.id.tv_left);
        tv_back.setText(R.string.back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(R.string.choose_photo);
        tv_title.setVisibility(View.VISIBLE);
        mNumberTv = (TextView)findViewById(R.id.pick_num_tv);
        mGridView = (GridView)findViewById(R.id.photo_gv);
        mAdapter = new ImageAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMaxNumber == 1) { //单选
                    // Tapping the already chosen photo clears it. Tapping any other photo first
                    // clears every flag, so at most one stays set.
                    if (getCurrentSelectIndex() == position) {
                        mList.get(position).select = false;
                    } else {
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).select = false;
                        }
                        mList.get(position).select = true;
                    }
                    updateNumberText();
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A chosen photo can always be cleared, but a new one is added only while
                    // fewer than mMaxNumber are chosen. With a limit of 3 and 3 chosen, a tap on
                    // an unchosen photo changes nothing.
                    if (mList.get(position).select
                            || getChooseNumber() < mMaxNumber) {
                        mList.get(position).select = !mList.get(position).select;
                        updateNumberText();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        updateNumberText();
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, the button does nothing and the screen stays open.
                if (getChooseNumber() != 0) {
                    Intent intent = new Intent();
                    ArrayList<String> pathList = new ArrayList<String>();
                    for (PicInfo pi : mList) {
                        if (pi.select) {
                            pathList.add(pi.path);
                        }
                    }
                    // Paths come back in grid order, not in the order they were tapped.
                    intent.putStringArrayListExtra("photo_path", pathList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void updateNumberText() {
        // Shows chosen against allowed, e.g. "2/5".
        mNumberTv.setText(getChooseNumber()+"/"+mMaxNumber);
    }

    /**
     * Counts by scanning every entry, so each tap costs time in proportion to the number of
     * images.
     */
    private int getChooseNumber() {
        int sum = 0;
        for (PicInfo pi : mList) {
            if (pi.select) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Returns the last chosen index, or -1 if none is chosen. In single-choice mode at most one is
     * chosen, so this is that one.
     */
    private int getCurrentSelectIndex() {
        int index = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).select) {
                index = i;
            }
        }
        return index;
    }

    class PicInfo {
        String path;
        boolean select = false;
    }

    private class ImageAdapter extends BaseAdapter{
        private Context context;
        public ImageAdapter(Context localContext){
            context = localContext;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse the holder stored in the view tag, so only the image load and the
         * pick icon change per position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            PicInfo pic = mList.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photo_iv);
                viewHolder.pickIcon = (ImageView)convertView.findViewById(R.id.pick_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String imageUrl = pic.path;
            LogUtils.d("sina", "path:"+imageUrl);
            // Glide loads the path scaled to 150 by 150 and center-cropped, showing the
            // placeholder until the image arrives.
            Glide.with(context)
                    .load(imageUrl)
                    .override(150, 150)
                    .centerCrop()
                    .placeholder(R.drawable.discover_placeholder)
                    .into(viewHolder.imageView);

            // The pick icon is set on every bind, because a recycled row may still show the icon
            // of another photo.
            if (pic.select) {
                viewHolder.pickIcon.setImageResource(R.drawable.image_pick);
            } else {
                viewHolder.pickIcon.setImageResource(R.drawable.image_unpick);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            ImageView pickIcon;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the query in onCreate.
        mCursor.close();
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
