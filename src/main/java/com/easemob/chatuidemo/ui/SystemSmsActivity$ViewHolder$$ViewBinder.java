/*
 * Binds each view that SystemSmsActivity.ViewHolder declares to the matching view found under the
 * given source, and clears those fields again on unbind. For every field, bind looks the view up
 * by id with findRequiredView, which puts the field name in its failure message, then casts it to
 * the field's declared type with castView. The ViewHolder constructor reaches this class through
 * ButterKnife.bind.
 */
package com.easemob.chatuidemo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarovia.love99.R;
import com.brarovia.love99.views.SwipeLayout;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The type bound lets one binder serve ViewHolder and any subclass of it.
 */
public class SystemSmsActivity$ViewHolder$$ViewBinder<T extends SystemSmsActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_delete, "field 'itemDelete'");
    target.itemDelete = finder.castView(view, R.id.item_delete, "field 'itemDelete'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.system_sms_icon, "field 'systemSmsIcon'");
    target.systemSmsIcon = finder.castView(view, R.id.system_sms_icon, "field 'systemSmsIcon'");
    view = finder.findRequiredView(source, R.id.system_sms_info, "field 'systemSmsInfo'");
    target.systemSmsInfo = finder.castView(view, R.id.system_sms_info, "field 'systemSmsInfo'");
    view = finder.findRequiredView(source, R.id.goods_image, "field 'goodsImage'");
    target.goodsImage = finder.castView(view, R.id.goods_image, "field 'goodsImage'");
    view = finder.findRequiredView(source, R.id.goods_detail, "field 'goodsDetail'");
    target.goodsDetail = finder.castView(view, R.id.goods_detail, "field 'goodsDetail'");
    view = finder.findRequiredView(source, R.id.order_num, "field 'orderNum'");
    target.orderNum = finder.castView(view, R.id.order_num, "field 'orderNum'");
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    // The line field is declared as a plain View, so the found view is assigned without going
    // through castView.
    target.line = view;
    view = finder.findRequiredView(source, R.id.check_detail, "field 'checkDetail'");
    target.checkDetail = finder.castView(view, R.id.check_detail, "field 'checkDetail'");
    view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
    target.arrowIv = finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.swipe_layout, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.bottom_bar, "field 'bottom_bar'");
    target.bottom_bar = finder.castView(view, R.id.bottom_bar, "field 'bottom_bar'");
  }

  /**
   * Nulls the same twelve fields that bind filled, so the holder stops referring to the row's
   * views once unbound.
   */
  @Override public void unbind(T target) {
    target.itemDelete = null;
    target.time = null;
    target.systemSmsIcon = null;
    target.systemSmsInfo = null;
    target.goodsImage = null;
    target.goodsDetail = null;
    target.orderNum = null;
    target.line = null;
    target.checkDetail = null;
    target.arrowIv = null;
    target.swipeLayout = null;
    target.bottom_bar = null;
  }
}
