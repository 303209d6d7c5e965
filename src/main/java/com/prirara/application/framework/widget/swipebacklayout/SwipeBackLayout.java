package com.prirara.application.framework.widget.swipebacklayout;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps the activity's content. A drag that starts at a tracked edge pulls the content aside; when
 * it leaves the screen the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {
	/** Edge flags, the same values ViewDragHelper uses. */
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
	public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
	public static final int EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM;

	/** Share of the width (or height) the content must travel to finish on release. */
	private static final float SCROLL_THRESHOLD = 0.3f;

	private Activity mActivity;
	private View mContentView;
	private final ViewDragHelper mDragHelper;
	private boolean mEnable = true;
	/**
	 * mEdgeFlag holds the enabled edges. mTrackingEdge is the single edge that the current drag,
	 * or the current finishing slide, started from.
	 */
	private int mEdgeFlag;
	private int mTrackingEdge;
	private int mContentLeft;
	private int mContentTop;
	private float mScrollPercent;

	/** Moves the content one animation frame further while it settles. */
	private final Runnable mSettleRunnable = new Runnable() {
		@Override
		public void run() {
			// Each call moves one step. The runnable reposts itself until settling is done.
			if (mDragHelper.continueSettling(false)) {
				ViewCompat.postOnAnimation(SwipeBackLayout.this, this);
			}
		}
	};

	public SwipeBackLayout(Activity activity) {
		super(activity);
		mActivity = activity;
		mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
		// Only the left edge is tracked until this is changed.
		setEdgeTrackingEnabled(EDGE_LEFT);
	}

	/**
	 * @param edgeFlags a combination of EDGE_LEFT, EDGE_RIGHT and EDGE_BOTTOM
	 */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlag = edgeFlags;
		mDragHelper.setEdgeTrackingEnabled(edgeFlags);
	}

	public void setSwipeBackEnable(boolean enable) {
		mEnable = enable;
	}

	/**
	 * Moves the activity's content view into this layout and puts the layout in its place.
	 */
	public void attachToActivity() {
		ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
		// The decor's first child is the content root. It must leave the decor before addView,
		// because a view can have only one parent.
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		// Added last, in the place the content root left.
		decor.addView(this);
	}

	/**
	 * Slides the content out towards the tracked edge and finishes the activity, also when swiping
	 * is disabled.
	 */
	public void scrollToFinishActivity() {
		int left = 0, top = 0;
		// With several flags set, left wins over right and right over bottom.
		mTrackingEdge = mEdgeFlag;
		if ((mEdgeFlag & EDGE_LEFT) != 0) {
			// Left edge slides the content right by its width, right edge slides it left, and
			// bottom edge moves it up by its height.
			left = getWidth();
		} else if ((mEdgeFlag & EDGE_RIGHT) != 0) {
			left = -getWidth();
		} else if ((mEdgeFlag & EDGE_BOTTOM) != 0) {
			top = -getHeight();
		}
		// Nothing to slide (not laid out yet): finish at once.
		if (mContentView == null || !mDragHelper.smoothSlideViewTo(mContentView, left, top)) {
			mActivity.finish();
			return;
		}
		settle();
	}

	private void settle() {
		// Removing first keeps only one settle loop running.
		removeCallbacks(mSettleRunnable);
		ViewCompat.postOnAnimation(this, mSettleRunnable);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnable) {
			// While disabled, touches go to the children untouched.
			return false;
		}
		return mDragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Keeps the content where the drag left it when a layout pass runs meanwhile.
		if (mContentView != null) {
			// mContentLeft and mContentTop follow every drag step through onViewPositionChanged.
			mContentView.layout(mContentLeft, mContentTop,
					mContentLeft + mContentView.getMeasuredWidth(),
					mContentTop + mContentView.getMeasuredHeight());
		}
	}

	private class ViewDragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View view, int pointerId) {
			if (view != mContentView) {
				return false;
			}
			// The first edge in this order that is both enabled and touched becomes the tracking
			// edge.
			for (int edge : new int[] { EDGE_LEFT, EDGE_RIGHT, EDGE_BOTTOM }) {
				if ((mEdgeFlag & edge) != 0 && mDragHelper.isEdgeTouched(edge, pointerId)) {
					mTrackingEdge = edge;
					return true;
				}
			}
			return false;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// Nonzero only when a horizontal edge is enabled, so horizontal drags are possible
			// only then.
			return mEdgeFlag & (EDGE_LEFT | EDGE_RIGHT);
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// Nonzero only when the bottom edge is enabled.
			return mEdgeFlag & EDGE_BOTTOM;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if ((mTrackingEdge & EDGE_LEFT) != 0) {
				// Keeps left within 0..width. With a width of 1080, -20 becomes 0 and 1200 becomes
				// 1080.
				return Math.min(child.getWidth(), Math.max(left, 0));
			} else if ((mTrackingEdge & EDGE_RIGHT) != 0) {
				// Keeps left within -width..0.
				return Math.min(0, Math.max(left, -child.getWidth()));
			}
			return 0;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			if ((mTrackingEdge & EDGE_BOTTOM) != 0) {
				// Keeps top within -height..0, so the content only moves up.
				return Math.min(0, Math.max(top, -child.getHeight()));
			}
			return 0;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentLeft = left;
			mContentTop = top;
			if ((mTrackingEdge & EDGE_BOTTOM) != 0) {
				// The share moved. For example, left 540 on a width of 1080 gives 0.5.
				mScrollPercent = Math.abs((float) top / mContentView.getHeight());
			} else {
				mScrollPercent = Math.abs((float) left / mContentView.getWidth());
			}
			invalidate();
			// At 1 the content is fully off screen. isFinishing stops a second finish when the
			// callback fires again. The zero transition avoids an exit animation for content
			// already gone.
			if (mScrollPercent >= 1 && !mActivity.isFinishing()) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int width = releasedChild.getWidth();
			int height = releasedChild.getHeight();
			// True once past 30%, for example more than 324 px of a 1080 px width.
			boolean out = mScrollPercent > SCROLL_THRESHOLD;
			int left = 0, top = 0;
			if ((mTrackingEdge & EDGE_LEFT) != 0) {
				// A fling decides first: outward finishes and inward returns. With no velocity the
				// threshold decides. && binds tighter than ||.
				left = xvel > 0 || xvel == 0 && out ? width : 0;
			} else if ((mTrackingEdge & EDGE_RIGHT) != 0) {
				left = xvel < 0 || xvel == 0 && out ? -width : 0;
			} else if ((mTrackingEdge & EDGE_BOTTOM) != 0) {
				top = yvel < 0 || yvel == 0 && out ? -height : 0;
			}
			// Sets the target of the slide. settle() then drives it frame by frame.
			mDragHelper.settleCapturedViewAt(left, top);
			settle();
		}
	}
}
