package com.prirara.application.lazytask.util;

import android.widget.ImageView;

/**
 * Frame animation over drawable ids on an ImageView. It starts on construction; each frame shows
 * for frameTime ms and, when looping, the last frame stays delay ms longer before the first comes
 * back. Played once, it calls the OnAnimStop listener after the last frame.
 */
public class SceneAnimation {
	private ImageView mView;
	private int[] mFrameRess;
	private int mFrameTime;
	private long mDelay;
	private boolean mPlayOnce;
	private int mFrameNo;
	private OnAnimStop mOnAnimStop;

	/**
	 * Each run shows one frame, and showFrame posts this runnable again, so the chain goes on
	 * until stop() or the end of a single play.
	 */
	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			mFrameNo++;
			if (mFrameNo < mFrameRess.length) {
				showFrame();
			} else if (mPlayOnce) {
				if (mOnAnimStop != null) {
					mOnAnimStop.OnStop();
				}
			} else {
				mFrameNo = 0;
				showFrame();
			}
		}
	};

	public interface OnAnimStop {
		void OnStop();
	}

	public SceneAnimation(ImageView pView, int[] pFrameRess, int pFrameTime, long pDelay) {
		this(pView, pFrameRess, pFrameTime, pDelay, false);
	}

	public SceneAnimation(ImageView pView, int[] pFrameRess, int pFrameTime, long pDelay,
			boolean playOnce) {
		mView = pView;
		mFrameRess = pFrameRess;
		mFrameTime = pFrameTime;
		mDelay = pDelay;
		mPlayOnce = playOnce;
		mFrameNo = 0;
		// Starting here means the frame array must not be empty, or this throws
		// ArrayIndexOutOfBoundsException.
		showFrame();
	}

	public void setOnStopListener(OnAnimStop onAnimStop) {
		mOnAnimStop = onAnimStop;
	}

	private void showFrame() {
		mView.setImageResource(mFrameRess[mFrameNo]);
		boolean last = mFrameNo == mFrameRess.length - 1;
		// With frameTime 100 and delay 500, a looping animation holds its last frame 600 ms.
		// Played once, it holds it 100 ms before the stop listener runs.
		mView.postDelayed(mNextFrame, last && !mPlayOnce ? mFrameTime + mDelay : mFrameTime);
	}

	/**
	 * Stops the animation on the current frame. The stop listener is not called.
	 */
	public void stop() {
		mView.removeCallbacks(mNextFrame);
	}
}
