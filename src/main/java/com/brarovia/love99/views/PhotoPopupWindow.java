package com.brarovia.love99.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brarovia.love99.R;

/**
 * Bottom popup with take photo (btn_take_photo), pick photo (btn_pick_photo) and cancel; every
 * button goes to the given listener, which dismisses the popup.
 */
public class PhotoPopupWindow extends PopupWindow {

    public PhotoPopupWindow(Activity context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_photo, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel_photo).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
