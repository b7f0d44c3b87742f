/*
 * Keeps the chosen paths in a list that the adapter reads directly. addImage appends a path and
 * notifies the adapter so the grid rebuilds its cells, and getPathList hands out that same list.
 * Positions below the list size show pictures that Glide loads from the files, and the position
 * equal to the size is the add tile. A custom measure lets the grid take its full height inside a
 * scrolling parent.
 */
package com.brarovia.love99.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the chosen pictures (local paths) followed by an add tile, shown while fewer than 9 are
 * chosen. Tapping the add tile calls the listener.
 */
public class SelectPictureView extends GridView {
    /**
     * Cap on the number of cells, add tile included; see getCount.
     */
    private static final int MAX = 9;
    private final List<String> mPathList = new ArrayList<String>();
    private SelectPictureListener mListener;

    public interface SelectPictureListener {
        void onClickAddImage();
    }

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The cell count is paths plus one, capped at 9. With 3 paths there are 4 cells (3
            // pictures and the add tile); with 8 there are 9. With 9 paths the count stays 9, so
            // no cell sits at position 9 and the add tile is gone.
            return Math.min(mPathList.size() + 1, MAX);
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A recycled cell is always an ImageView from an earlier call. On first use one is
            // created that fills the column width, is 80dp tall and crops to fill.
            ImageView image = (ImageView) view;
            if (image == null) {
                image = new ImageView(getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, ImageUtils.dip2px(getContext(), 80)));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Cancels any Glide load still aimed at a recycled cell, so an earlier request cannot
            // overwrite the add icon or the new picture.
            Glide.clear(image);
            if (i == mPathList.size())
                image.setImageResource(R.drawable.picture_add);
            else
                Glide.with(getContext()).load(new File(mPathList.get(i))).into(image);
            return image;
        }
    };

    public SelectPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Taps on picture cells do nothing. Only the position equal to the list size, the
                // add tile, calls the listener, and with 9 paths that position does not exist.
                if (i == mPathList.size() && mListener != null)
                    mListener.onClickAddImage();
            }
        });
    }

    public void setSelectListener(SelectPictureListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live list, not a copy. Changes made through it do not notify the adapter.
     */
    public List<String> getPathList() {
        return mPathList;
    }

    public void addImage(String path) {
        mPathList.add(path);
        mAdapter.notifyDataSetChanged();
    }

    // Shows every row instead of scrolling inside the page.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
        // can hold. AT_MOST with that size lets the grid measure all of its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
