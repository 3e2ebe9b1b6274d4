package br.lanvevo.livecom.utils;

import android.media.MediaRecorder;

import br.lanvevo.livecom.Livecom;
import br.lanvevo.utils.LogUtil;

import java.io.File;

/**
 * Records the microphone to an AAC file (.m4a) in the Livecom "audio" folder, for chat voice
 * messages.
 */
public class AudioRecorderUtil {

	private static final String TAG = "AudioRecorderUtil";

	private MediaRecorder recorder;
	private File file;
	private volatile boolean recording;

	public void startRecording() {
		if (recording) {
			return;
		}
		file = Livecom.getFile("audio", "audio_" + System.currentTimeMillis() + ".m4a");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			recording = true;
		} catch (Exception e) {
			LogUtil.logError(TAG, "startRecording: " + e.getMessage(), e);
			release();
			file = null;
		}
	}

	/**
	 * A recording stopped right after it started has no data; its file is deleted and getFile()
	 * returns null.
	 */
	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			LogUtil.logError(TAG, "stopRecording: " + e.getMessage(), e);
			if (file != null) {
				file.delete();
			}
			file = null;
		}
		release();
	}

	private void release() {
		recording = false;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public boolean isRecording() {
		return recording;
	}

	/** File of the last recording. */
	public File getFile() {
		return file;
	}
}
