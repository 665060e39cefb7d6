package com.valletro.mwinner;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import bd.j_2;
import bd.o_2;

import com.valletro.dzh.R;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import ec.l_2;
import ec.m_2;
import ec.o0_2;
import ec.q0_2;
import ec.x0_2;
import ec.y0_2;

import wd.n_2;
import wd.q_2;

import xd.i0_2;

/**
 * Plays the video at KEY_URL with no ads and a close button.
 */
public class VideoPlayerActivity extends BaseActivity {

	private static final String TAG = "VideoPlayerActivity";

	private String videoUrl;
	private m_2 player;
	private PlayerView playerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.logInfo(TAG, "[onCreate]");

		// Missing extras leave videoUrl null. buildMediaSource parses it later in onCreate.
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
		player = ec.n_2.f(this, new DefaultTrackSelector(new com.google.android.exoplayer2.trackselection.a_2.d_2(new n_2())));
		playerView.setPlayer((x0_2) player);
		
		// Only errors and loading changes do anything. On an error the throwable is logged and
		// then player.l(false) is called.
		player.M(new q0_2.b_2() {
			
			@Override
			public void x(l_2 error) {
				AppUtils.logThrowable(TAG, error);
				player.l(false);
			}
			
			@Override
			public void v() {}
			
			@Override
			public void t(int timelineChangeReason) {}
			
			@Override
			public void q(TrackGroupArray trackGroups, td.c_2 trackSelections) {}
			
			@Override
			public void L(int repeatMode) {}
			
			@Override
			public void k(boolean shuffleModeEnabled) {}
			
			@Override
			public void I(y0_2 timeline, Object manifest, int reason) {}
			
			@Override
			public void e(boolean isLoading) {
				AppUtils.logMessage(TAG, "[onLoadingChanged] " + isLoading);
			}
			
			@Override
			public void c(o0_2 playbackParameters) {}
			
			@Override
			public void B(boolean playWhenReady, int playbackState) {}
		});
		
		player.g(buildMediaSource());
		
		findViewById(R.id.button_close).setOnClickListener( (view) -> closeVideo(view) );
		
	}

	private void closeVideo(View v) {
		finish();
	}
	
	@Override
    protected void onDestroy() {
        // The player is created in onCreate, so it is set whenever onDestroy runs.
        player.release();
        super.onDestroy();
    }
	
	@Override
	public void onPause() {
		super.onPause();
		
		// onPause passes false and onResume passes true to player.l, following the activity's
		// foreground state.
		player.l(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		player.l(true);
	}
	
	/**
	 * Called once from onCreate, after videoUrl has been read.
	 */
	private o_2 buildMediaSource() {
		q_2 dataSourceFactory = new q_2(this, i0_2.b0(this, "com.valletro.dzh"));
	    // This is the MediaSource representing the media to be played.
		o_2 videoSource = new j_2.d_2(dataSourceFactory).b(Uri.parse(videoUrl));
		
		return videoSource;
	}
}
