package com.prirara.application.framework.widget.swipebacklayout.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prirara.application.framework.widget.swipebacklayout.SwipeBackLayout;

/**
 * FragmentActivity whose content sits in a SwipeBackLayout, so an edge drag or
 * scrollToFinishActivity slides it away and finishes the activity.
 */
public class SwipeBackActivity extends FragmentActivity implements SwipeBackActivityBase {
	/**
	 * Set in onCreate. The methods below need onCreate to have run.
	 */
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before subclasses call setContentView after super.onCreate. The move into the
		// layout waits for onPostCreate.
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// By now setContentView has run, so the content can be moved into the layout.
		mSwipeBackLayout.attachToActivity();
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		// Disabling stops edge drags only. scrollToFinishActivity still finishes.
		mSwipeBackLayout.setSwipeBackEnable(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}
}
