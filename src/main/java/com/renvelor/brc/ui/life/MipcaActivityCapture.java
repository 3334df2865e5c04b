/*
 * Scans for a barcode in live camera frames and returns its text to the caller under the extra
 * "result". onResume posts the camera opening to the main thread. The preview is drawn into an
 * offscreen texture, and a one-shot callback sends a single frame to onPreviewFrame. That method
 * decodes the frame with ZXing on a new thread and posts the outcome back to the main thread.
 * There, a failed decode asks for the next frame, and a hit closes the camera and calls
 * handleDecode. onPause cancels a pending open and releases the camera. InactivityTimer closes the
 * screen after five minutes unless onActivity resets it.
 */
package com.renvelor.brc.ui.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renvelor.brc.ui.BaseActivity;

/**
 * 二维码扫描：从相机预览帧中解码，结果交给 handleDecode
 */
public class MipcaActivityCapture extends BaseActivity implements Camera.PreviewCallback {

	protected InactivityTimer inactivityTimer;
	/**
	 * The tone generator is created in onCreate and released in onDestroy, so beeps can play at
	 * any time in between.
	 */
	private ToneGenerator beep;
	private Camera camera;
	/**
	 * Camera opening and decode results are posted to the main looper, so the camera field is only
	 * changed on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	// 界面显示后再打开相机
	private final Runnable openCamera = new Runnable() {
		@Override
		public void run() {
			try {
				// Any failure here, such as no camera being available, falls into the catch, where
				// closeCamera releases whatever was opened.
				camera = Camera.open();
				// The preview goes to a SurfaceTexture that is never displayed; the camera needs a
				// target before startPreview will deliver frames.
				camera.setPreviewTexture(new SurfaceTexture(0));
				camera.startPreview();
				// A one-shot callback delivers a single frame, so only one decode runs at a time;
				// the next frame is requested only after this one fails.
				camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
			} catch (Exception e) {
				e.printStackTrace();
				closeCamera();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inactivityTimer = new InactivityTimer(this);
		// 80 is the tone volume on ToneGenerator's 0 to 100 scale, on the music stream.
		beep = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume posts a fresh open, because onPause always releases the camera.
		handler.post(openCamera);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending open prevents it from grabbing the camera after the screen has
		// paused.
		handler.removeCallbacks(openCamera);
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		beep.release();
		super.onDestroy();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches a
			// released camera; setting camera to null is how pending decode results detect the
			// close.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The preview size is read on the callback thread while the camera is still valid, because
		// the worker thread below needs width and height.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The whole frame is treated as the scan area: crop offset 0,0 and the full
				// preview width and height, not mirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
				Result result = null;
				try {
					// A ReaderException only means this frame had no readable code, so result
					// stays null and a new frame is requested.
					result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					// 这一帧没有二维码
				}
				final Result decoded = result;
				// A thumbnail of the frame is built only when a code was found; otherwise barcode
				// is null.
				final Bitmap barcode = decoded == null ? null : Bitmap.createBitmap(source.renderThumbnail(),
						source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The camera may have been closed by onPause while the decode ran; in that
						// case the result is dropped and no new frame is requested.
						if (camera == null) {
							return;
						}
						if (decoded != null) {
							// The camera is released before handleDecode finishes the activity, so
							// no further frames arrive.
							closeCamera();
							handleDecode(decoded, barcode);
						} else {
							camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 扫描成功：返回扫描到的文字（extra "result"）
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// A successful scan also counts as activity, which restarts the inactivity countdown
		// before the screen finishes.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		Intent data = new Intent();
		data.putExtra("result", result.getText());
		setResult(RESULT_OK, data);
		finish();
	}

	protected void playBeepSoundAndVibrate() {
		// Plays a 200 ms beep; the vibrator below also runs for 200 ms, but only if the service is
		// present.
		beep.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
	}

	/**
	 * 五分钟无操作后关闭扫描界面
	 */
	protected static class InactivityTimer {
		/**
		 * 5 * 60 * 1000 ms = 300000 ms, which is five minutes.
		 */
		private static final long DELAY = 5 * 60 * 1000L;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable finish;

		InactivityTimer(final Activity activity) {
			finish = new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			};
			// The countdown starts as soon as the timer is created in onCreate.
			onActivity();
		}

		/**
		 * Removing the pending finish before posting again keeps at most one countdown running, so
		 * each call restarts the full five minutes.
		 */
		public void onActivity() {
			handler.removeCallbacks(finish);
			handler.postDelayed(finish, DELAY);
		}

		/**
		 * Called from onDestroy so the delayed finish cannot run after the activity is gone.
		 */
		public void shutdown() {
			handler.removeCallbacks(finish);
		}
	}
}
