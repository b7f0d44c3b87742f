/*
 * Fills a ResponseViewHolder with the six views of a reply row: avatar, replier name, reply text,
 * the name being replied to, time and delete button. unbind nulls the same six. Every lookup is
 * required, so the reply row layout must contain all six ids.
 */
package com.brarovia.love99.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.brarovia.love99.R;

public class CommentDetailActivity$ResponseViewHolder$$ViewBinder<T extends CommentDetailActivity.ResponseViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.name_responsed, "field 'nameResponsed'");
    target.nameResponsed = finder.castView(view, R.id.name_responsed, "field 'nameResponsed'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    // The delete view is bound on every reply row; whether it is shown is decided by the adapter,
    // not here.
    view = finder.findRequiredView(source, R.id.delete_comment, "field 'delete'");
    target.delete = finder.castView(view, R.id.delete_comment, "field 'delete'");
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.name = null;
    target.comment = null;
    target.nameResponsed = null;
    target.time = null;
    target.delete = null;
  }
}
