package com.prirara.application.lazytask.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays voice recordings through one shared MediaPlayer, so starting a clip stops the one before.
 * The given animation runs while playing; the listener hears when playing ends, also when it
 * fails.
 */
public class RecorderHelper {
	/**
	 * One player for the whole process. Only the shared overloads below use it.
	 */
	private static MediaPlayer mediaPlayer;

	/**
	 * Plays a local file with the caller's own player.
	 */
	public static void playRecord(MediaPlayer player, String path) {
		try {
			// The caller's player must be in its idle state; setDataSource in any other state
			// throws IllegalStateException.
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays a local file with the shared player.
	 */
	public static void playRecord(String path, AnimationDrawable anim,
			MediaPlayer.OnCompletionListener listener) {
		play(path, anim, listener, false);
	}

	/**
	 * Streams a recording from its URL with the shared player.
	 */
	public static void playOnline(Context context, String url, AnimationDrawable anim,
			MediaPlayer.OnCompletionListener listener) {
		play(url, anim, listener, true);
	}

	private static void play(String source, AnimationDrawable anim,
			MediaPlayer.OnCompletionListener listener, boolean stream) {
		// Releasing first stops any clip that is still playing before the new one starts.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// An error with no error listener ends in onCompletion, so the listener always hears
		// the end.
		mediaPlayer.setOnCompletionListener(listener);
		// Started before preparing so that it also runs while a stream is buffering. The caller
		// stops it in its listener.
		anim.start();
		try {
			mediaPlayer.setDataSource(source);
			if (stream) {
				// A stream is prepared asynchronously so the caller's thread does not wait on the
				// network; playback starts in onPrepared.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mediaPlayer.prepareAsync();
			} else {
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A setup failure still reports completion, so the caller can reset its animation and
			// state.
			listener.onCompletion(mediaPlayer);
		}
	}

	/**
	 * Stops and frees the shared player.
	 */
	public static void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
