/*
 * Fills a CommentViewHolder with the avatar, name, comment text and time views of one top-level
 * comment row, and unbind nulls the same four.
 */
package com.brarovia.love99.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.brarovia.love99.R;

public class CommentDetailActivity$CommentViewHolder$$ViewBinder<T extends CommentDetailActivity.CommentViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each of the four ids is required, so a row layout that lacks one of them fails here rather
   * than in the adapter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
  }

  @Override public void unbind(T target) {
    target.avatar = null;
    target.name = null;
    target.comment = null;
    target.time = null;
  }
}
