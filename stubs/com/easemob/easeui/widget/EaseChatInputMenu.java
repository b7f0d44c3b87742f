// Stand-in for EaseUI's input bar (com.easemob.easeui.widget.EaseChatInputMenu): a text field with send,
// an emoji panel, and the "+" extend menu showing the registered items.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;

/**
 * The view is ready once the constructor has run, with no init step as in EaseUI. The listener has
 * only onSendMessage, so there is no voice-record button or big-expression callback here.
 */
public class EaseChatInputMenu extends LinearLayout {
	public interface ChatInputMenuListener {
		void onSendMessage(String content);
	}

	public interface EaseChatExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	private final EditText editText;
	private final EaseEmojiconMenu emojiconMenu;
	private final GridView extendMenu;
	private final ArrayAdapter<Item> extendItems;
	private ChatInputMenuListener listener;

	public EaseChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.ease_chat_input_menu, this);
		editText = findViewById(R.id.ease_edit);
		emojiconMenu = findViewById(R.id.ease_emojicon_menu);
		extendMenu = findViewById(R.id.ease_extend_menu);
		extendItems = new ArrayAdapter<Item>(context, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = new TextView(getContext());
				view.setGravity(Gravity.CENTER);
				view.setText(getItem(position).name);
				view.setCompoundDrawablesWithIntrinsicBounds(0, getItem(position).icon, 0, 0);
				return view;
			}
		};
		extendMenu.setAdapter(extendItems);
		extendMenu.setOnItemClickListener((parent, view, position, id) ->
				extendItems.getItem(position).listener.onClick(extendItems.getItem(position).id, view));
		emojiconMenu.setOnItemClickListener((parent, view, position, id) ->
				editText.append((String) parent.getItemAtPosition(position)));
		findViewById(R.id.ease_btn_face).setOnClickListener(v -> toggle(emojiconMenu, extendMenu));
		findViewById(R.id.ease_btn_more).setOnClickListener(v -> toggle(extendMenu, emojiconMenu));
		findViewById(R.id.ease_btn_send).setOnClickListener(v -> {
			String content = editText.getText().toString();
			if (content.length() > 0) {
				editText.setText("");
				listener.onSendMessage(content);
			}
		});
	}

	private static void toggle(View shown, View other) {
		shown.setVisibility(shown.getVisibility() == VISIBLE ? GONE : VISIBLE);
		other.setVisibility(GONE);
	}

	public void setChatInputMenuListener(ChatInputMenuListener listener) {
		this.listener = listener;
	}

	public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
		extendItems.add(new Item(nameRes, drawableRes, itemId, listener));
	}

	public EaseEmojiconMenu getEmojiconMenu() {
		return emojiconMenu;
	}

	public void hideExtendMenuContainer() {
		extendMenu.setVisibility(GONE);
		emojiconMenu.setVisibility(GONE);
	}

	private static class Item {
		final int name, icon, id;
		final EaseChatExtendMenuItemClickListener listener;

		Item(int name, int icon, int id, EaseChatExtendMenuItemClickListener listener) {
			this.name = name;
			this.icon = icon;
			this.id = id;
			this.listener = listener;
		}
	}
}
