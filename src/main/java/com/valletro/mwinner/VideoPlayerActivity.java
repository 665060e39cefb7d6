/*
 * Plays the single progressive video named by the KEY_URL extra in an ExoPlayer, with a close
 * button. onCreate builds the player with adaptive track selection, attaches it to the view, sets
 * the media source and prepares it. onResume and onPause toggle play-when-ready, so playback runs
 * only in the foreground, and onDestroy releases the player. Playback errors are logged and stop
 * playback.
 */
package com.valletro.mwinner;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valletro.dzh.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class VideoPlayerActivity extends BaseActivity {

	private static final String TAG = "VideoPlayerActivity";

	private String videoUrl;
	private SimpleExoPlayer player;
	private PlayerView playerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.logInfo(TAG, "[onCreate]");

		// videoUrl comes only from this extra; buildMediaSource later parses it as the content
		// URI.
		if (getIntent().getExtras() != null) {
			try {
				videoUrl = getIntent().getExtras().getString("KEY_URL");
				AppUtils.logInfo(TAG, "Video: " + videoUrl);
			} catch (Exception ex) {
				AppUtils.logException(ex);
			}
		}

		setContentView(R.layout.activity_video);
		playerView = (PlayerView) findViewById(R.id.player_view);
		player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory())).build();
		playerView.setPlayer(player);
		
		// Only errors and loading changes are acted on; every other callback is empty.
		player.addListener(new Player.EventListener() {
			
			@Override
			public void onPlayerError(ExoPlaybackException error) {
				AppUtils.logThrowable(TAG, error);
				// Playback stops after an error and is not retried; the user can still close the
				// screen.
				player.setPlayWhenReady(false);
			}
			
			@Override
			public void onSeekProcessed() {}
			
			@Override
			public void onPositionDiscontinuity(int timelineChangeReason) {}
			
			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
			
			@Override
			public void onRepeatModeChanged(int repeatMode) {}
			
			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
			
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
			
			@Override
			public void onLoadingChanged(boolean isLoading) {
				AppUtils.logMessage(TAG, "[onLoadingChanged] " + isLoading);
			}
			
			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
			
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
		});
		
		// Preparing does not start playback; playback begins when onResume, which follows
		// onCreate, sets play-when-ready.
		player.setMediaSource(buildMediaSource());
		player.prepare();
		
		findViewById(R.id.button_close).setOnClickListener( (view) -> closeVideo(view) );
		
	}

	private void closeVideo(View v) {
		finish();
	}
	
	@Override
    protected void onDestroy() {
        // The player must not be used after release, so release comes before the superclass
        // teardown.
        player.release();
        super.onDestroy();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		
		player.setPlayWhenReady(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		player.setPlayWhenReady(true);
	}
	
	private MediaSource buildMediaSource() {
		// The user agent is built from this app label. ProgressiveMediaSource plays a single media
		// file rather than an adaptive stream manifest.
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "com.valletro.dzh"));
	    // This is the MediaSource representing the media to be played.
		MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
		
		return videoSource;
	}
}
