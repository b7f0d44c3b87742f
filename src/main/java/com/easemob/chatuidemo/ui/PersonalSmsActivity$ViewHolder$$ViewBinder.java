/*
 * Fills and clears the seven view fields of a PersonalSmsActivity.ViewHolder. bind looks up each
 * id in the row view and casts it to the field's type, with the quoted description naming the
 * field if the view is missing. unbind nulls the same seven fields, so adding a field to the
 * holder means adding it in both methods.
 */
package com.easemob.chatuidemo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brarovia.love99.R;

public class PersonalSmsActivity$ViewHolder$$ViewBinder<T extends PersonalSmsActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view that ViewHolder's constructor hands to ButterKnife.bind, and the one
   * view variable is reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_delete, "field 'itemDelete'");
    target.itemDelete = finder.castView(view, R.id.item_delete, "field 'itemDelete'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.personal_sms_icon, "field 'personalSmsIcon'");
    target.personalSmsIcon = finder.castView(view, R.id.personal_sms_icon, "field 'personalSmsIcon'");
    view = finder.findRequiredView(source, R.id.interact_info, "field 'interactInfo'");
    target.interactInfo = finder.castView(view, R.id.interact_info, "field 'interactInfo'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.tv_response, "field 'tv_response'");
    target.tv_response = finder.castView(view, R.id.tv_response, "field 'tv_response'");
  }

  /**
   * Clears the references so the holder stops holding the row's views.
   */
  @Override public void unbind(T target) {
    target.itemDelete = null;
    target.time = null;
    target.personalSmsIcon = null;
    target.interactInfo = null;
    target.tvName = null;
    target.content = null;
    target.tv_response = null;
  }
}
