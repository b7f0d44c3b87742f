/*
 * Inflates popup_member_pay into a full-width, focusable popup and sends the clicks of its WeChat,
 * Alipay and close buttons to one handler. For a pay tap, the handler turns the checked plan into
 * a level number and the tapped button into a channel string, then passes both to PayService.pay.
 * The popup closes only when close is tapped or pay returns true; otherwise it stays open and
 * shows a toast.
 */
package com.brarovia.love99.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.brarovia.love99.R;
import com.brarovia.love99.Utils.ToastUtil;

import paystub.PayService;

/**
 * The membership offer: gold, platinum or diamond (levels 5, 20, 25), paid by WeChat or Alipay
 * through the payment service. An unpaid answer leaves the membership as it is.
 */
public class MemberPayPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private RadioGroup mPlans;

    public MemberPayPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_member_pay, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        View view = getContentView();
        mPlans = (RadioGroup) view.findViewById(R.id.member_pay_plans);
        view.findViewById(R.id.member_pay_wx).setOnClickListener(this);
        view.findViewById(R.id.member_pay_ali).setOnClickListener(this);
        view.findViewById(R.id.member_pay_close).setOnClickListener(this);
        // A fully transparent background (color 0), so only the inflated layout's own drawing
        // shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.member_pay_close) {
            dismiss();
            return;
        }
        int plan = mPlans.getCheckedRadioButtonId();
        // Diamond gives 25 and platinum 20. Any other answer, gold or no checked button (-1),
        // falls through to 5.
        int level = plan == R.id.member_pay_diamond ? 25 : plan == R.id.member_pay_platinum ? 20 : 5;
        // Only three buttons are wired to this handler and close has already returned, so any view
        // that is not member_pay_wx here is the Alipay button and pays with "alipay".
        if (PayService.pay(level, v.getId() == R.id.member_pay_wx ? "wxpay" : "alipay"))
            dismiss();
        else
            ToastUtil.showToast(mContext, mContext.getString(R.string.member_pay_unpaid));
    }
}
