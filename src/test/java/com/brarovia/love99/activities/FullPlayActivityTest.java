/*
 * Checks that the full-screen player takes its video address and start position from the intent,
 * shows a progress bar until the video is prepared, and closes once playback completes.
 */
package com.brarovia.love99.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.brarovia.love99.AppTest;
import com.brarovia.love99.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** J29: the full-screen player started by its own intent. */
public class FullPlayActivityTest extends AppTest {

	@Test
	public void playsTheAddressFromThePositionAndClosesAtTheEnd() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullPlayActivity.class)
				.putExtra("address", "http://localhost/videos/intro.mp4").putExtra("position", "1500").putExtra("name", "03:20");
		FullPlayActivity play = Robolectric.buildActivity(FullPlayActivity.class, intent).setup().get();
		VideoView video = (VideoView) play.findViewById(R.id.video_view);
		ShadowVideoView player = shadowOf(video);
		assertEquals("http://localhost/videos/intro.mp4", player.getVideoURIString());
		assertEquals(1500, video.getCurrentPosition());
		assertTrue(video.isPlaying());
		assertEquals(View.VISIBLE, play.findViewById(R.id.vidio_pb).getVisibility());

		// Robolectric plays no media, so the listeners the activity set are fired by hand through
		// the shadow.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, play.findViewById(R.id.vidio_pb).getVisibility());
		assertFalse(play.isFinishing());
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(play.isFinishing());
	}
}
