package ru.norvolin.gov.visitpeterburg.activities;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.b_2;
import com.google.android.youtube.player.c_2;
import com.google.android.youtube.player.d_2;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.VideoObj;

public class VideoActivity extends b_2 {

	YouTubePlayerView playerView;
	d_2.a_2 playerListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		// No null check is made, so starting this screen without a "video" extra fails once the
		// player is ready.
		final VideoObj video = getIntent().getParcelableExtra("video");
		playerView = (YouTubePlayerView) findViewById(R.id.video);

		playerListener = new d_2.a_2() {

			@Override
			public void a(d_2.b_2 provider, com.google.android.youtube.player.d_2 youTubePlayer, boolean b) {
				youTubePlayer.a(video.youtube_video_id);

			}

			@Override
			public void a(d_2.b_2 provider, c_2 error) {

			}

		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player is set up again on every resume with the API key from resources, and the
		// listener loads the video each time.
		playerView.a(getString(R.string.google_api_key), playerListener);
	}
}
