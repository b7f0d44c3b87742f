/*
 * Connects the views of the comment detail screen to fields of a CommentDetailActivity, wires two
 * click handlers, and later clears those fields. bind looks up each view by id in source through
 * the finder, casts it to the field's type and assigns it. Clicks on the like bar go to praise()
 * and clicks on the comment bar go to comment(). unbind sets to null each field that bind
 * assigned. bind must therefore run before the activity touches these fields, and unbind only
 * after it stops using them.
 */
package com.brarovia.love99.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brarovia.love99.R;

public class CommentDetailActivity$$ViewBinder<T extends CommentDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is missing from the layout, and the quoted description
   * names the field in the message. So removing one of these ids from the layout fails here at
   * bind time rather than leaving a null field to fail later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
    view = finder.findRequiredView(source, R.id.name_layut, "field 'nameLayut'");
    target.nameLayut = finder.castView(view, R.id.name_layut, "field 'nameLayut'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.pic_container, "field 'container'");
    target.container = finder.castView(view, R.id.pic_container, "field 'container'");
    view = finder.findRequiredView(source, R.id.distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.iv_like, "field 'ivLike'");
    target.ivLike = finder.castView(view, R.id.iv_like, "field 'ivLike'");
    view = finder.findRequiredView(source, R.id.like_num, "field 'likeNum'");
    target.likeNum = finder.castView(view, R.id.like_num, "field 'likeNum'");
    view = finder.findRequiredView(source, R.id.iv_comment, "field 'ivComment'");
    target.ivComment = finder.castView(view, R.id.iv_comment, "field 'ivComment'");
    view = finder.findRequiredView(source, R.id.comment_num, "field 'commentNum'");
    target.commentNum = finder.castView(view, R.id.comment_num, "field 'commentNum'");
    view = finder.findRequiredView(source, R.id.dynamic_more, "field 'dynamicMore'");
    target.dynamicMore = finder.castView(view, R.id.dynamic_more, "field 'dynamicMore'");
    view = finder.findRequiredView(source, R.id.horizontal_rl, "field 'horizontal_rl'");
    target.horizontal_rl = finder.castView(view, R.id.horizontal_rl, "field 'horizontal_rl'");
    // One lookup serves both the likeBar field and the click handler, so the description names
    // both uses for the error message.
    view = finder.findRequiredView(source, R.id.like_bar, "field 'likeBar' and method 'praise'");
    target.likeBar = finder.castView(view, R.id.like_bar, "field 'likeBar'");
    // The debouncing listener ignores a click that follows too closely on one already being
    // handled, so a quick double tap on the like bar calls praise() only once instead of sending
    // like and unlike back to back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.praise();
      }
    });
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrow'");
    target.arrow = finder.castView(view, R.id.arrow_iv, "field 'arrow'");
    view = finder.findRequiredView(source, R.id.lv_comment, "field 'lv_comment'");
    target.lv_comment = finder.castView(view, R.id.lv_comment, "field 'lv_comment'");
    view = finder.findRequiredView(source, R.id.edit_zone, "field 'editZone'");
    target.editZone = finder.castView(view, R.id.edit_zone, "field 'editZone'");
    view = finder.findRequiredView(source, R.id.edit_comment, "field 'editText'");
    target.editText = finder.castView(view, R.id.edit_comment, "field 'editText'");
    view = finder.findRequiredView(source, R.id.comment_send, "field 'tvSend'");
    target.tvSend = finder.castView(view, R.id.comment_send, "field 'tvSend'");
    // The comment bar has no field of its own; it is looked up only so that its clicks reach
    // comment().
    view = finder.findRequiredView(source, R.id.comment_bar, "method 'comment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.comment();
      }
    });
  }

  /**
   * Nulls the same fields that bind assigned, in the same order. The click listeners set in bind
   * stay on their views.
   */
  @Override public void unbind(T target) {
    target.scrollView = null;
    target.avatar = null;
    target.name = null;
    target.message = null;
    target.nameLayut = null;
    target.time = null;
    target.container = null;
    target.distance = null;
    target.ivLike = null;
    target.likeNum = null;
    target.ivComment = null;
    target.commentNum = null;
    target.dynamicMore = null;
    target.horizontal_rl = null;
    target.likeBar = null;
    target.recyclerView = null;
    target.arrow = null;
    target.lv_comment = null;
    target.editZone = null;
    target.editText = null;
    target.tvSend = null;
  }
}
