/*
 * Plays an audio message's file URL through a MediaPlayer held in static fields and shared by
 * every listener instance, so starting one message releases whatever another listener was playing.
 * Clicking the playing message stops it; clicking a different one stops the current playback and
 * prepares the new file asynchronously, starting it once prepared. Each stop releases the player,
 * clears this icon's selected state and tells the adapter to redraw.
 */
package com.belsalin.community.activity.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.vallevel.life.R;

/**
 * 点击语音消息播放, 再点一次停止; 同一时间只播放一条
 */
public class VoicePlayClickListener implements View.OnClickListener {

	private static MediaPlayer mediaPlayer;
	private static AVIMAudioMessage playingMessage;

	private final AVIMAudioMessage message;
	private final ImageView voiceIconView;
	private final ImageView iv_read_status;
	private final MessageAdapter adapter;
	private final Activity activity;

	public VoicePlayClickListener(AVIMAudioMessage message, ImageView voiceIconView,
			ImageView iv_read_status, MessageAdapter adapter, Activity activity) {
		this.message = message;
		this.voiceIconView = voiceIconView;
		this.iv_read_status = iv_read_status;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Compares by identity, and is decided before stopPlay clears playingMessage.
		boolean same = playingMessage == message;
		stopPlay();
		if (!same) {
			play();
		}
	}

	private void play() {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(message.getFileUrl());
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Callbacks from a player that has since been released and replaced are
					// ignored.
					if (mp == mediaPlayer) {
						mp.start();
					}
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mp == mediaPlayer) {
						stopPlay();
						Toast.makeText(activity, R.string.community_voice_play_fail, Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});
			mediaPlayer.prepareAsync();
			// Marked as playing right after prepareAsync, before any sound starts, so a second tap
			// during preparation stops it.
			playingMessage = message;
			voiceIconView.setSelected(true);
			if (iv_read_status != null) {
				// The read marker is hidden once playback is requested.
				iv_read_status.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			// Any setup failure resets the shared state and shows the play-fail toast.
			stopPlay();
			Toast.makeText(activity, R.string.community_voice_play_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingMessage = null;
		// Only this listener's own icon is cleared here; notifyDataSetChanged makes the adapter
		// redraw its rows.
		voiceIconView.setSelected(false);
		adapter.notifyDataSetChanged();
	}
}
