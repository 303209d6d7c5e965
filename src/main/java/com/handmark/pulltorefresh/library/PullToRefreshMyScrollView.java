/*
 * Makes a MyScrollView the vertically pulled view of PullToRefreshBase. It also tells the base
 * when a pull may begin: at the very top of the scroll, or once the first child has been scrolled
 * to its bottom.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh wrapper around a MyScrollView, so callers can also hear its scrolling.
 */
public class PullToRefreshMyScrollView extends PullToRefreshBase<MyScrollView> {

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView = new MyScrollView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			// For example, a child 2000 px tall inside this 800 px view is ready once scrollY
			// reaches 1200.
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		// With no child the view is never ready for a pull from the end.
		return false;
	}
}
