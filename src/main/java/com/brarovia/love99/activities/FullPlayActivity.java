/*
 * Plays a video full screen from the "address" extra, starting at the offset given in the
 * "position" extra. ButterKnife.bind fills videoView and vidioPb through the generated binder, so
 * it must run after setContentView and before either field is used. The progress ring stays
 * visible until the player is prepared, and playback completion closes the activity.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brarovia.love99.R;
import com.brarovia.love99.views.DoughnutProgress;
import com.umeng.analytics.MobclickAgent;

public class FullPlayActivity extends Activity {


    @Bind(R.id.video_view)
    VideoView videoView;
    @Bind(R.id.vidio_pb)
    DoughnutProgress vidioPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_play);
        // Must follow setContentView, because the binder looks the views up in the layout just
        // set.
        ButterKnife.bind(this);

        Intent intent =getIntent();
        String position = intent.getStringExtra("position");
        String address = intent.getStringExtra("address");
        videoView.setVideoURI(Uri.parse(address));
        videoView.setMediaController(new MediaController(this));
        // The "position" extra is a decimal string that becomes the start offset in milliseconds;
        // VideoView.seekTo takes milliseconds.
        videoView.seekTo(Integer.valueOf(position));

        videoView.start();
        // The ring covers the wait before playback and is hidden by the prepared callback below.
        vidioPb.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                vidioPb.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Closing when playback ends returns the user to the previous screen without any
                // tap.
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
