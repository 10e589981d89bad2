/*
 * Plays a YouTube video whose id comes from the "video" extra. onCreate only builds the listener.
 * onResume initializes the player view with the API key resource, and on success the listener
 * loads the video by its id.
 */
package ru.norvolin.gov.visitpeterburg.activities;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.VideoObj;

public class VideoActivity extends YouTubeBaseActivity {

	YouTubePlayerView playerView;
	YouTubePlayer.OnInitializedListener playerListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		// Declared final so the anonymous listener below can capture it.
		final VideoObj video = getIntent().getParcelableExtra("video");
		playerView = (YouTubePlayerView) findViewById(R.id.video);

		playerListener = new YouTubePlayer.OnInitializedListener() {

			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer youTubePlayer, boolean b) {
				// loadVideo loads the video and starts playing it.
				youTubePlayer.loadVideo(video.youtube_video_id);

			}

			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {

			}

		};

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Initialization runs on every resume rather than once in onCreate, so the listener is
		// called again after returning to this screen.
		playerView.initialize(getString(R.string.google_api_key), playerListener);
	}
}
