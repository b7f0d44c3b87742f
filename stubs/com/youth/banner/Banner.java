// Stand-in for youth banner 1.4's com.youth.banner.Banner: a ViewPager with one page per image, each
// made and drawn by the given ImageLoader; tapping a page calls the OnBannerListener with its position.
// No autoplay or indicator.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
	private final ViewPager mPager;
	private List<?> mImages = new ArrayList<Object>();
	private ImageLoader mImageLoader;
	private OnBannerListener mListener;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Keeps the caller's list itself, where the library's Banner copies the items into its own
	 * list.
	 */
	public Banner setImages(List<?> images) {
		mImages = images;
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
		return this;
	}

	public Banner setOnBannerListener(OnBannerListener listener) {
		mListener = listener;
		return this;
	}

	/** Shows the images set so far, from the first. */
	public Banner start() {
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// One page per image with no wrap-around, unlike the library, which adds an extra
				// page at each end so paging loops.
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = mImageLoader.createImageView(getContext());
				mImageLoader.displayImage(getContext(), mImages.get(position), image);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.OnBannerClick(position);
						}
					}
				});
				container.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		return this;
	}
}
