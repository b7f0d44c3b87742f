// Stand-in for EaseUI's emoji panel (com.easemob.easeui.widget.emojicon.EaseEmojiconMenu): a grid of the
// emoji of every group added; EaseChatInputMenu puts a tapped one into the text.
package com.easemob.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.List;

public class EaseEmojiconMenu extends GridView {
	private final ArrayAdapter<String> emojicons;

	public EaseEmojiconMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(emojicons = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1));
	}

	public void addEmojiconGroup(List<String> group) {
		emojicons.addAll(group);
	}
}
