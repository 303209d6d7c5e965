package com.prirara.application.lazytask.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * A welcome page before the last one. It shows its picture and, while it is the page shown, plays its sound.
 */
public abstract class WelcomePageFragment extends  Fragment{
	private final int layout;
	private final int sound;
	private MediaPlayer mediaPlayer;

	protected WelcomePageFragment(int layout, int sound) {
		this.layout = layout;
		this.sound = sound;
	}

	@Override
	public View onCreateView(LayoutInflater inflater ,
							 ViewGroup container ,
							 Bundle savedInstanceState){
		// Inflated without a parent; the fragment manager attaches the returned view.
		return inflater.inflate(layout, null);
	}

	/**
	 * 播放本页的声音
	 */
	public void play() throws IOException {
		// Stopping first means repeated calls release the old player rather than overlap two
		// sounds.
		stop();
		mediaPlayer = MediaPlayer.create(getActivity(), sound);
		mediaPlayer.start();
	}

	/**
	 * 停止并释放播放器
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases the player when the page stops, so its sound does not outlive the page.
		stop();
	}
}
