package com.prirara.application.lazytask.ui.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.application.lazytask.R;

import java.io.IOException;

/**
 * Welcome page 1. It shows its picture and, while it is the page shown, plays its sound.
 */
public class Welcome1Fragment extends  Fragment{
	private MediaPlayer mediaPlayer;
	@Override
	public View onCreateView(LayoutInflater inflater ,
							 ViewGroup container ,
							 Bundle savedInstanceState){
		View mView = inflater.inflate(R.layout.welcome_1_layout, null);
		return mView;
	}

	/**
	 * 播放本页的声音
	 */
	public void play() throws IOException {
		stop();
		mediaPlayer = MediaPlayer.create(getActivity(), R.raw.welcome_1);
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
		stop();
	}
}
