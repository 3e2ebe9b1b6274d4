/*
 * Resolves a Uri from the Arquivo extra, finishing when there is none, then plays it in a
 * VideoView with standard media controls. Playback starts only in onPrepared, after seeking to the
 * position saved by onSaveInstanceState, so after a rotation it resumes where it stopped; onPause
 * pauses it.
 */
package br.lanvevo.livecom.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.MediaController;
import android.widget.VideoView;

import br.lanvevo.livecom.domain.Arquivo;
import br.lanvevo.livecom.lib.R;

/**
 * Plays the video Arquivo passed under Arquivo.TAG: the copy on the device when
 * there is one, else the server file.
 */
public class VideoViewActivity extends LivecomActivity {

	/**
	 * Bundle key for the playback position in milliseconds.
	 */
	private static final String POSITION = "position";

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		ActionBar actionBar = setupToolbar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Arquivo arquivo = (Arquivo) getIntent().getSerializableExtra(Arquivo.TAG);
		Uri uri = null;
		if (arquivo != null) {
			setTitle(arquivo.nome);
			uri = arquivo.getVideoUri();
		}
		if (uri == null) {
			finish();
			return;
		}

		// 0 on first launch, else the saved position; it is final so the prepared listener can
		// read it.
		final int position = savedInstanceState != null ? savedInstanceState.getInt(POSITION) : 0;
		videoView = (VideoView) findViewById(R.id.videoView);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				goneView(R.id.progress);
				videoView.seekTo(position);
				videoView.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				goneView(R.id.progress);
				// false lets VideoView show its "cannot play this video" dialog.
				return false;
			}
		});
		videoView.setVideoURI(uri);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// videoView stays null when onCreate finished early for lack of a Uri, which is why both
		// callbacks check it.
		if (videoView != null) {
			outState.putInt(POSITION, videoView.getCurrentPosition());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}
}
