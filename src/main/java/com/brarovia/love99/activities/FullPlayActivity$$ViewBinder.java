/*
 * Binds FullPlayActivity's video view and progress ring by resource id. bind finds each required
 * view in the source and casts it into the target's field; unbind sets both fields back to null so
 * the target holds no view references.
 */
package com.brarovia.love99.activities;

import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.brarovia.love99.R;
import com.brarovia.love99.views.DoughnutProgress;

public class FullPlayActivity$$ViewBinder<T extends FullPlayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.video_view, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.vidio_pb, "field 'vidioPb'");
    target.vidioPb = finder.castView(view, R.id.vidio_pb, "field 'vidioPb'");
  }

  @Override public void unbind(T target) {
    target.videoView = null;
    target.vidioPb = null;
  }
}
