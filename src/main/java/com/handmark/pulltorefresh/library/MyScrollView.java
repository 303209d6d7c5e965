package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to an OnScrollListener.
 */
public class MyScrollView extends ScrollView {

	/**
	 * May be null. Scrolling is then not reported.
	 */
	private OnScrollListener onScrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so ScrollView keeps its own handling. Only the vertical position t is
		// passed on, on every change, so the listener should stay cheap.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * Hears every change of the scroll position.
	 */
	public interface OnScrollListener {
		/**
		 * @param scrollY the new vertical scroll position in pixels
		 */
		void onScroll(int scrollY);
	}
}
