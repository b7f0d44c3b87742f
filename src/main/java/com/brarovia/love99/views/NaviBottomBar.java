/*
 * Inflates navi_tabs into this horizontal layout, registers itself as the click handler of each
 * tab view in TAB_IDS, and keeps the selected state on exactly one of them. A click first moves
 * the selection and then maps the tab id to one listener callback. The public set...Selected
 * methods only move the selection and never call the listener, so code can match the bar to a page
 * it shows without triggering a tab switch.
 */
package com.brarovia.love99.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brarovia.love99.R;

/**
 * The five-tab bottom bar: Fresh, Moments (camera), Shake (discover), Chat (with the unread badge
 * unread_msg_num) and Me. A tap selects the tab and reports it to the listener.
 */
public class NaviBottomBar extends LinearLayout implements View.OnClickListener {
    /**
     * Drives both click registration and deselection: a tab view missing from this array gets no
     * clicks and is never cleared.
     */
    private static final int[] TAB_IDS = {R.id.navi_fresh, R.id.navi_moments, R.id.navi_shake,
            R.id.navi_chat, R.id.navi_me};
    private OnTabClickListener mListener;

    public interface OnTabClickListener {
        void onFreshClick();

        void onChatClick();

        void onCameraClick();

        void onDiscoverClick();

        void onMeClick();
    }

    public NaviBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.navi_tabs, this);
        for (int id : TAB_IDS)
            findViewById(id).setOnClickListener(this);
        // Fresh starts selected, before any listener can be set.
        setFreshSelected();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mListener = listener;
    }

    public void setFreshSelected() {
        select(R.id.navi_fresh);
    }

    public void setChatSelcted() {
        select(R.id.navi_chat);
    }

    public void setMeSelcted() {
        select(R.id.navi_me);
    }

    /**
     * Selects the matching tab and clears the other four; an id not in TAB_IDS leaves every tab
     * cleared.
     */
    private void select(int tabId) {
        for (int id : TAB_IDS)
            findViewById(id).setSelected(id == tabId);
    }

    @Override
    public void onClick(View v) {
        select(v.getId());
        // The selection has already moved, so a tap without a listener still highlights the tab.
        if (mListener == null)
            return;
        int id = v.getId();
        if (id == R.id.navi_fresh)
            mListener.onFreshClick();
        else if (id == R.id.navi_moments)
            mListener.onCameraClick();
        else if (id == R.id.navi_shake)
            mListener.onDiscoverClick();
        else if (id == R.id.navi_chat)
            mListener.onChatClick();
        else
            mListener.onMeClick();
    }
}
