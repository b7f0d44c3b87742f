package com.brarovia.love99.fragments;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Base of the tab fragments. MainActivity hands them the back key first.
 */
public class BaseFragment extends Fragment {

	// True when the fragment consumed the key.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
