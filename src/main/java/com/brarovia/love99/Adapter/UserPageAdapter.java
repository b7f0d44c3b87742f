/*
 * Builds the personal page's list rows from SuperProfileItem entries whose title is a string
 * resource id. getView compares that id with R.string.personal_desc. The matching item gets a
 * description row showing only its content, and any other item gets a row with an icon, the
 * resolved title and the content. Both row builders inflate a new view on every call and do not
 * use convertView.
 */
package com.brarovia.love99.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.brarovia.love99.common.SuperProfileItem;

import java.util.ArrayList;

public class UserPageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SuperProfileItem> mData;
	private Context m_context;

	/**
	 * Leaves mData null, while getCount and getView read it directly.
	 */
	public UserPageAdapter(Context context) {
		m_context = context;
		mInflater = LayoutInflater.from(context);
	}

	public UserPageAdapter(Context context, ArrayList<SuperProfileItem> data) {
		m_context = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {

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

	/**
	 * Holder is filled but not stored as a tag. arrowIv and line are looked up but left unchanged
	 * here.
	 */
	private View getCommonView(int position, View convertView) {
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.personal_item, null);
		holder.signIv = (ImageView) convertView
				.findViewById(R.id.image_item_sign);
		holder.titleTv = (TextView) convertView
				.findViewById(R.id.personal_title);
		holder.contentTv = (TextView) convertView
				.findViewById(R.id.personal_content);
		holder.arrowIv = (ImageView) convertView
				.findViewById(R.id.personal_arrow);
		holder.line = (ImageView) convertView.findViewById(R.id.iv_line);
		// GetTitle must be a valid string resource id, since getString throws
		// Resources.NotFoundException otherwise; GetPicture likewise feeds setImageResource.
		holder.titleTv.setText(m_context.getString(mData.get(position)
				.GetTitle()));
		holder.contentTv.setText(mData.get(position).GetContent());
		holder.signIv.setImageResource(mData.get(position).GetPicture());
		return convertView;
	}

	private View getDescView(int position, View convertView) {
		DescHolder descHolder = new DescHolder();
		convertView = mInflater.inflate(R.layout.personal_item_desc, null);
		descHolder.textView = (TextView) convertView
				.findViewById(R.id.text_personal_desc);
		descHolder.textView.setText(mData.get(position).GetContent());
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For example, an item whose title id equals R.string.personal_desc goes to getDescView,
		// and any other id goes to getCommonView.
		int itemType = mData.get(position).GetTitle();
		return itemType == R.string.personal_desc ? getDescView(position,
				convertView) : getCommonView(position, convertView);
	}

	class ViewHolder {
		public TextView titleTv, contentTv;
		public ImageView signIv, arrowIv, line;
	}

	class DescHolder {
		public TextView textView;
	}
}
