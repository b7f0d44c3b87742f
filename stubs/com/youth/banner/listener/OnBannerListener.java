// Stand-in for youth banner 1.4's com.youth.banner.listener.OnBannerListener (0-based position).
package com.youth.banner.listener;

public interface OnBannerListener {
	void OnBannerClick(int position);
}
