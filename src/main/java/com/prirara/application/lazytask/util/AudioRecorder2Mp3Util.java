package com.prirara.application.lazytask.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit mono PCM into the raw file, then encodes that file to the MP3
 * file.
 */
public class AudioRecorder2Mp3Util {
	/**
	 * Raw PCM has no header, so this rate must match both the AudioRecord here and the LameEncoder
	 * input in convertToMp3.
	 */
	private static final int SAMPLE_RATE = 16000;
	/** MP3 bit rate in kbit/s, enough for speech. */
	private static final int BIT_RATE = 32;

	private String mRawPath;
	private String mMp3Path;
	private AudioRecord mRecorder;
	private int mBufferSize;
	private Thread mRecordThread;
	private volatile boolean mIsRecording = false;

	public AudioRecorder2Mp3Util(Context context, String rawFilePath, String mp3FilePath) {
		mRawPath = rawFilePath;
		mMp3Path = mp3FilePath;
	}

	/**
	 * Starts writing the microphone's PCM to the raw file on a worker thread.
	 */
	public void startRecording() {
		// The recorder is built once and reused for later recordings until close() sets it back to
		// null.
		if (mRecorder == null) {
			// The minimum buffer size, in bytes, is also the chunk size each read in writeRawFile
			// asks for.
			mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
		}
		mRecorder.startRecording();
		// Set before the worker starts so its loop does not end at once.
		mIsRecording = true;
		mRecordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeRawFile();
			}
		});
		mRecordThread.start();
	}

	/**
	 * Runs on the worker thread. Opening the raw file truncates it, so each recording replaces the
	 * last. The loop ends after the read in progress returns once mIsRecording is cleared.
	 */
	private void writeRawFile() {
		byte[] buffer = new byte[mBufferSize];
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mRawPath);
			while (mIsRecording) {
				int read = mRecorder.read(buffer, 0, buffer.length);
				// AudioRecord.read returns a byte count or a negative error code; only positive
				// counts reach the file.
				if (read > 0) {
					out.write(buffer, 0, read);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Stops recording, waits for the raw file to be complete and encodes it to the MP3 file.
	 * Blocks, so callers run it off the UI thread.
	 */
	public void stopRecordingAndConvertFile() {
		// A second call, or a call before startRecording, does nothing.
		if (!mIsRecording) {
			return;
		}
		mIsRecording = false;
		try {
			// Encoding must wait until the worker has left its loop and closed the raw file, or
			// the MP3 would miss the tail.
			mRecordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mRecorder.stop();
		convertToMp3();
	}

	private void convertToMp3() {
		// Must describe the raw file exactly: 16000 Hz, 16-bit, mono, signed, little-endian.
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(
				SAMPLE_RATE, 16, 1, true, false), BIT_RATE, LameEncoder.CHANNEL_MODE_MONO,
				LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(mRawPath);
			out = new FileOutputStream(mMp3Path);
			int read;
			while ((read = in.read(pcm)) > 0) {
				// encodeBuffer returns how many MP3 bytes it produced, which may be 0 while it
				// gathers a full frame.
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
			}
			// encodeFinish flushes the samples the encoder still holds; without it the end of the
			// recording is lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			encoder.close();
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Deletes recorded files: 1 the raw file, 2 the MP3 file, 3 both.
	 */
	public void cleanFile(int cleanFlag) {
		// cleanFlag is a bit set: 1 deletes the raw file, 2 the MP3 file, 3 both.
		if ((cleanFlag & 1) != 0) {
			new File(mRawPath).delete();
		}
		if ((cleanFlag & 2) != 0) {
			new File(mMp3Path).delete();
		}
	}

	/**
	 * Frees the microphone.
	 */
	public void close() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
