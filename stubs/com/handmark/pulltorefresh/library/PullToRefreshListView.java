// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshListView. Like
// the library's, its ListView holds one header row of its own (empty here, and not clickable), so item
// positions in click callbacks start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}
}
