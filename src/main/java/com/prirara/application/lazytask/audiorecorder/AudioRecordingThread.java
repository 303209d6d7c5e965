package com.prirara.application.lazytask.audiorecorder;

/**
 * A recording worker; its owner ends it with stopRecording().
 */
public class AudioRecordingThread extends Thread {

	/**
	 * volatile, so a stop set from another thread is seen by the running thread.
	 */
	private volatile boolean isRecording = true;

	public void stopRecording() {
		isRecording = false;
		// Also wakes the thread if it is blocked or sleeping.
		interrupt();
	}
}
