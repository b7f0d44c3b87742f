/*
 * Shows a pager of fragments that initPager builds, with a title list kept in step with the pages;
 * the inner adapter reads both lists by position. A gender filter popup (showPopup) highlights the
 * current choice. A tap on one of its options stores the new choice in the gender field, asks
 * nearByFragment to reload with it, saves it through SharePrefUtils and closes the popup. An
 * analytics session is opened in onResume and closed in onPause.
 */
package com.brarovia.love99.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarovia.love99.R;
import com.brarovia.love99.Utils.SharePrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SquareFragment extends BaseFragment {
	private ArrayList<BaseFragment> fragmentList;
	private NearByFragment nearByFragment;

	private ArrayList<String> titleList = new ArrayList<>();
	private MyFragmentPagerAdapter adapter;
	/**
	 * Filter value shared by the popup's handlers: "M", "F", or the empty string for everyone. Any
	 * other value is highlighted as the all option.
	 */
	private String gender = "";

	private ImageView mCamera;
	private TextView tv_title;
	private ViewPager mPager;
	private LinearLayout titlebar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_square, container, false);
		mCamera = (ImageView) view.findViewById(R.id.camera);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		mPager = (ViewPager) view.findViewById(R.id.square_pager);

		initPager();
		return view;
	}

	/**
	 * Uses the child fragment manager because the pages live inside this fragment. One title is
	 * appended per page, so titleList index i names page i.
	 */
	private void initPager() {
		fragmentList = new ArrayList<>();
		MomentsFragment momentsFragment = new MomentsFragment();
		fragmentList.add(momentsFragment);
		adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
		
		for (int i = 0; i < fragmentList.size(); i++) {
			titleList.add(getResources().getString(R.string.dynamic));
		}
		mPager.setAdapter(adapter);
		
		mCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	private void showPopup(View parent) {
		View pop = LayoutInflater.from(getActivity()).inflate(R.layout.filter_layout, null);
		
		final PopupWindow popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// The interceptor returns false, so every touch goes on to the popup's own views.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupWindow.showAsDropDown(parent);
		View male = pop.findViewById(R.id.tv_filter_male);
		View female = pop.findViewById(R.id.tv_filter_female);
		View all = pop.findViewById(R.id.tv_filter_all);
		
		// For example, with gender "F" only the female row gets the gray background, and with ""
		// only the all row does.
		if(gender.equals("M")){
			male.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		}else if(gender.equals("F")){
			female.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		}else{
			all.setBackgroundColor(getResources().getColor(R.color.gray_bg));
		}
		// Each of the three handlers works in the same order: set the field, reload nearby data
		// with it, save it, then dismiss. The field is set first so the reload and the saved value
		// agree.
		male.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gender = "M";
				nearByFragment.getData(false,gender);
				SharePrefUtils.setGenderInfo(getActivity(), gender);
				popupWindow.dismiss();
				
			}
		});
		female.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gender = "F";
				nearByFragment.getData(false,gender);
				SharePrefUtils.setGenderInfo(getActivity(), gender);
				popupWindow.dismiss();
			}
		});
		all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gender = "";
				nearByFragment.getData(false,gender);
				SharePrefUtils.setGenderInfo(getActivity(), gender);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Non-static inner class, so getPageTitle can read the outer titleList; page i is list.get(i)
	 * and has the title titleList.get(i).
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<BaseFragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<BaseFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public BaseFragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}

	}
	
	/**
	 * This and onPause bracket the analytics session for this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

}
