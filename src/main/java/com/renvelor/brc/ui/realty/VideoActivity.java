/*
 * Plays the video whose URL arrives under key "0" in a VideoView with standard media controls,
 * starting playback at once.
 */
package com.renvelor.brc.ui.realty;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

/**
 * 楼盘视频："0" 为视频地址
 */
public class VideoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realty_video_activity);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		// The MediaController supplies play, pause and seek controls.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse((String) getVo("0")));
		// Playback is requested right away; the VideoView begins once the stream is prepared.
		videoView.start();
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
