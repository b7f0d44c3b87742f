/*
 * Supplies the list rows for a profile's detail entries, each row showing a title and a content
 * text. getView builds or reuses a row, sets the title from the item, then picks the content by
 * position. Positions 0, 2 and 3 depend on the current user's type, read from the application
 * singleton, where a value above zero counts as a member. Positions 2 and 3 also depend on a digit
 * of the flag string, and position 1 falls back to a randomly chosen default text.
 */
package com.brarovia.love99.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.common.ProfileItem;

import java.util.ArrayList;
import java.util.Random;

public class UserDataAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ProfileItem> mData;
	/**
	 * Parsed with Integer.parseInt in getView; for members, its digits at index 1 and 0 (read
	 * through Helper.getDigit) decide rows 2 and 3. Only the three-argument constructor sets it.
	 */
	private String u_flag;

	/**
	 * Sets only the context, so mData and u_flag stay null, yet getCount and getView read mData
	 * directly.
	 */
	public UserDataAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public UserDataAdapter(Context mContext, ArrayList<ProfileItem> mData) {
		this.mData = mData;
		this.mContext = mContext;
	}
	public UserDataAdapter(Context mContext, ArrayList<ProfileItem> mData, String flag) {
		this.mContext = mContext;
		this.mData = mData;
		this.u_flag = flag;
	}

	@Override
	public int getCount() {

		// The count is the full list size, while getView only picks content for positions 0 to 3.
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The first inflation stores both TextViews in the row's tag, so a recycled row skips
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_userdata, null);
			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.content_tv);
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.title_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.titleTv.setText(mData.get(position).GetTitle());
		// 是否是会员
		boolean isVip = FreshApplication.getsInstance().getUserType() > 0 ? true
				: false;
		// isVip comes from getUserType, which returns -1 when no login info is stored, so a
		// logged-out user is treated as a non-member. For a member, null or "" content shows
		// data_empty.
		if (position == 0) {
			if (!isVip) {
				viewHolder.contentTv.setText(R.string.only_vip_can_see);
			} else if (mData.get(0).GetContent() != null
					&& !mData.get(0).GetContent().equals("")) {
				viewHolder.contentTv.setText(mData.get(0).GetContent());
			} else {
				viewHolder.contentTv.setText(R.string.data_empty);
			}
		}
		else if (position == 1) {
			// Row 1 has no member check, so every user sees its content or the fallback text.
			if (mData.get(1).GetContent() != null
					&& !mData.get(1).GetContent().equals("")) {
				viewHolder.contentTv.setText(mData.get(1).GetContent());
			} else {
				// Empty content: show a randomly chosen default text
				ArrayList<String> strings = new ArrayList<String>();
				strings.add(mContext.getString(R.string.purpose_one));
				strings.add(mContext.getString(R.string.purpose_two));
				strings.add(mContext.getString(R.string.purpose_one));
				Random random = new Random();
				// nextInt(3) yields 0, 1 or 2, matching the three entries. A new Random runs on
				// every bind, so the fallback text can change when the row is redrawn.
				int rand = random.nextInt(strings.size());
				viewHolder.contentTv.setText(strings.get(rand));
			}

		} else if (position == 2) {
			if (!isVip) {
				viewHolder.contentTv.setText(R.string.set_vip_see);
			} else if (Helper.getDigit(Integer.parseInt(u_flag), 1) == 1) {
				viewHolder.contentTv.setText(R.string.set_self_see);
			} else if (mData.get(2).GetContent() != null
					&& !mData.get(2).GetContent().equals("")) {
				viewHolder.contentTv.setText(mData.get(2).GetContent());
			} else {
				viewHolder.contentTv.setText(R.string.data_empty);
			}
		} else if (position == 3) {
			if (!isVip) {
				viewHolder.contentTv.setText(R.string.set_vip_see);
			} else if (Helper.getDigit(Integer.parseInt(u_flag), 0) == 1) {
				viewHolder.contentTv.setText(R.string.set_self_see);
			} else if (mData.get(3).GetContent() != null
					&& !mData.get(3).GetContent().equals("")) {
				viewHolder.contentTv.setText(mData.get(3).GetContent());
			} else {
				viewHolder.contentTv.setText(R.string.data_empty);
			}
		}
		return convertView;
	}

	/**
	 * Kept in the row view's tag between binds.
	 */
	class ViewHolder {
		public TextView contentTv;
		public TextView titleTv;
	}
}
