package com.prirara.application.framework.widget.swipebacklayout.app;

import com.prirara.application.framework.widget.swipebacklayout.SwipeBackLayout;

/**
 * Implemented by activities that host a SwipeBackLayout, so callers can reach the layout and
 * control swipe-to-finish without knowing the concrete activity.
 */
public interface SwipeBackActivityBase {
	/**
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();

	/**
	 * Enables or disables swiping back to finish the activity.
	 * @param enable
	 */
	public abstract void setSwipeBackEnable(boolean enable);

	/**
	 * Scrolls the activity away and finishes it.
	 */
	public abstract void scrollToFinishActivity();
}
