package com.android.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: the children sit side by side, each one screen (this view's width) wide.
 * Dragging and paging are done by the owner's OnTouchListener through the public fields;
 * this view only intercepts horizontal drags from its children and runs mScroller.
 */
public class CMPscrollLayout extends ViewGroup {
	public Scroller mScroller;
	public VelocityTracker mVelocityTracker;
	public int mCurScreen;
	public int oldPage;
	public float mLastMotionX;
	/** 0 = at rest, 1 = scrolling. */
	public int mTouchState = 0;
	public boolean bScrollLeft, bScrollRight;
	private int mTouchSlop;

	public CMPscrollLayout(Context context, int startScreen) {
		super(context);
		mScroller = new Scroller(context);
		mCurScreen = startScreen;
		oldPage = startScreen;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Jumps to a page without animation; before the first layout it is applied in onLayout. */
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		oldPage = whichScreen;
		scrollTo(whichScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
				childLeft += width;
			}
		}
		if (changed) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Takes over a gesture once it moves sideways past the touch slop (or starts while a page is
	 * still sliding), so the OnTouchListener receives the rest of it. mLastMotionX keeps the
	 * DOWN position, so the listener's first move covers the whole drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && mTouchState != 0) {
			return true;
		}
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mTouchState = mScroller.isFinished() ? 0 : 1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(mLastMotionX - x) > mTouchSlop) {
				mTouchState = 1;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = 0;
			break;
		}
		return mTouchState != 0;
	}
}
