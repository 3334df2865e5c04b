/*
 * Records microphone audio to a file with one MediaRecorder and measures the elapsed time. start
 * prepares and starts the recorder and remembers the path. stop, discard and release each stop and
 * free the recorder, and stop returns the length in milliseconds. The isRecordering flag gates
 * stop, so a second stop or one after a failed start returns 0.
 */
package com.belsalin.community.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 录音操作
 * 
 * 
 */
public class VoiceRecorder {
	private final String EXT = ".aac";
	private boolean isRecordering = false;
	private MediaRecorder mRecorder = null;
	private long startTime;
	private long endTime;
	private String path;

	public boolean isRecordering() {
		return isRecordering;
	}

	public void setRecordering(boolean isRecordering) {
		this.isRecordering = isRecordering;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Ensures the voice folder from Utils.getVoiceDir exists so start() can create files in it.
	 */
	public VoiceRecorder() {
		File file = new File(Utils.getVoiceDir());
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 开始录音
	 * 
	 * @param filePath
	 *            文件保存路径
	 */
	public void start(final String filePath) {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage it returns early, leaving isRecordering and path
		// unchanged.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}

		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {

				System.out.print(e1.getMessage());
			}
		}
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		}
		// MediaRecorder requires this setter order before prepare: source, output format, encoder,
		// then file. The audio is AAC in a 3GP container; the .aac suffix only names the file.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setOutputFile(filePath);

		try {
			mRecorder.prepare();
			mRecorder.start();
			startTime = System.currentTimeMillis();
			isRecordering = true;

		} catch (IllegalStateException e) {
			// On failure the recorder is released and nulled so the next start builds a fresh one;
			// path is still assigned below.
			isRecordering = false;
			mRecorder.release();
			mRecorder = null;
			System.out.print(e.getMessage());
		} catch (IOException e) {
			isRecordering = false;
			mRecorder.release();
			mRecorder = null;
			System.out.print(e.getMessage());
		}
		path = filePath;
	}

	/**
	 * 停止录音
	 * 
	 * @return 录制的时长
	 */
	public int stop() {

		if (mRecorder != null && isRecordering) {
			isRecordering = false;
			endTime = System.currentTimeMillis();
			// MediaRecorder.stop throws when no valid audio was captured, for example when it is
			// stopped right after starting. Swallowing the exception still lets the recorder be
			// released and the duration returned.
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				System.out.print(e.getMessage());
			}
			mRecorder.release();
			mRecorder = null;

			return (int) (endTime - startTime);
		}
		return 0;
	}

	/**
	 * 丢弃当前录音
	 */
	public void discard() {
		stop();
		isRecordering = false;
		// Clearing path marks the recording as dropped; the file already written on disk is not
		// deleted.
		path = null;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		stop();
		mRecorder = null;
	}

	/**
	 * 开始录音
	 */
	public void start() {
		// Names the file with the current millisecond time plus .aac; the folder string is
		// concatenated directly, so it must end with a separator.
		start(Utils.getVoiceDir() + System.currentTimeMillis() + EXT);
	}
}
