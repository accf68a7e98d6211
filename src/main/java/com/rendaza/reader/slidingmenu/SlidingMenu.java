/*
 * Lays a content layer over a menu layer and slides the content sideways by an offset between 0
 * (closed) and the menu width (open), which is the view width less behindOffset. Every change of
 * position goes through setOffset, which moves both layers and redraws the fade and shadow; settle
 * picks a side and animates or jumps there. Touches pass through dispatchTouchEvent, which feeds
 * the velocity tracker, then onInterceptTouchEvent, which decides whether a gesture belongs to the
 * menu, then onTouchEvent, which drags and, on release, settles by fling speed or by the halfway
 * point.
 */
package com.rendaza.reader.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：内容在上，菜单在下。模式0时菜单在左侧，打开时内容向右滑动，直到只剩behindOffset像素的内容可见。
 */
public class SlidingMenu extends ViewGroup {

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;
	private final List<View> mIgnoredViews = new ArrayList<View>();
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	/**
	 * In touch mode 0 a drag on a closed menu is accepted only if it starts within this many
	 * pixels, 48 dp, of the left edge.
	 */
	private final int mMarginWidth;
	private int mMode;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	/**
	 * How far the menu trails the content: 0 keeps the menu still, 1 moves it exactly with the
	 * content's edge.
	 */
	private float mBehindScrollScale;
	/** 1: 在内容任意处横向拖动；0: 只从内容的左边缘拖动；2: 不能拖动 */
	private int mTouchModeAbove = 1;
	/** 内容向右移动的距离：关闭时为0，打开时为菜单宽度 */
	private int mOffset;
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	/**
	 * Offset at ACTION_DOWN; during a drag the offset is this plus the finger's total horizontal
	 * travel.
	 */
	private int mDownOffset;
	private boolean mDragging;
	/**
	 * Set at ACTION_DOWN when this gesture may not drag the menu; it holds until the next down.
	 */
	private boolean mUnableToDrag;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// The behind layer is added first, so the content draws on top of the menu.
		addView(mBehind);
		addView(mAbove);
		// 内容上的触摸不会落到下面的菜单上
		mAbove.setClickable(true);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		// A drag released faster than eight times the system minimum fling speed settles toward
		// its direction, whatever the offset.
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	/** 上层的内容 */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 下层的菜单 */
	public void setMenu(View view, ViewGroup.LayoutParams layoutParams) {
		mBehind.removeAllViews();
		mBehind.addView(view, layoutParams);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setBehindOffset(int behindOffset) {
		mBehindOffset = behindOffset;
		requestLayout();
	}

	public void setShadowWidth(int shadowWidth) {
		mShadowWidth = shadowWidth;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** 右侧菜单的阴影，模式0没有右侧菜单 */
	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		mFadeEnabled = fadeEnabled;
		invalidate();
	}

	public void setFadeDegree(float fadeDegree) {
		mFadeDegree = fadeDegree;
		invalidate();
	}

	public void setBehindScrollScale(float behindScrollScale) {
		mBehindScrollScale = behindScrollScale;
		setOffset(mOffset);
	}

	public void setTouchModeAbove(int touchModeAbove) {
		mTouchModeAbove = touchModeAbove;
	}

	/** 从这些View上开始的拖动留给它们自己 */
	public void addIgnoredView(View view) {
		mIgnoredViews.add(view);
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		settle(true, animate);
	}

	public void showContent() {
		settle(false, true);
	}

	public void toggle() {
		settle(!mMenuShowing, true);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** 模式0没有右侧菜单，没有可显示的 */
	public void showSecondaryMenu() {
	}

	private int getMenuWidth() {
		// Example: width 320 and behindOffset 106 give 214; before layout the width is 0, so the
		// menu width is 0 as well.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void settle(boolean open, boolean animate) {
		// The flag changes at once, before any animation ends, so isMenuShowing and onLayout
		// already see the target side.
		mMenuShowing = open;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		int target = open ? getMenuWidth() : 0;
		if (!animate) {
			setOffset(target);
			return;
		}
		// Starts from the current offset, so a slide cut short by a drag or another call continues
		// from where it stopped.
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		mOffset = offset;
		mAbove.setTranslationX(offset);
		// Example with menu width 214 and scale 0.25: closed, the menu sits at -53.5; open, at 0.
		mBehind.setTranslationX((offset - getMenuWidth()) * mBehindScrollScale);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset),
				MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mAbove.layout(0, 0, r - l, b - t);
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		// Re-places the content after a size change unless a drag or slide owns the offset, so an
		// open menu stays fully open at the new width.
		if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
			setOffset(mMenuShowing ? getMenuWidth() : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mFadeEnabled && getMenuWidth() > 0) {
			// 关闭时菜单按fadeDegree变暗，越打开越亮
			mFadePaint.setAlpha((int) (255 * mFadeDegree * (1 - (float) mOffset / getMenuWidth())));
			canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
		} else if (child == mAbove && mShadowDrawable != null && mOffset > 0) {
			mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
		return more;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Every event is recorded here, before interception, so the velocity at ACTION_UP covers
		// the whole gesture.
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			// Touch mode 2, a start on an ignored view, or, in mode 0, a start beyond the edge
			// margin while closed blocks dragging for the whole gesture.
			mUnableToDrag = mTouchModeAbove == 2 || isOnIgnoredView(ev)
					|| (!mMenuShowing && mTouchModeAbove == 0 && mDownX > mMarginWidth);
			// 打开时，露出的内容部分属于菜单：点击它关闭菜单
			return mMenuShowing && mDownX >= mOffset;
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			if (mDragging) {
				int offset = (int) (mDownOffset + ev.getX() - mDownX);
				setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				// Example with menu width 214: a slow release at offset 80 closes and one at 130
				// opens; a quick leftward flick from offset 174 closes although it is past half.
				settle(Math.abs(velocity) > mMinFlingVelocity ? velocity > 0
						: mOffset > getMenuWidth() / 2, true);
			} else if (mMenuShowing && ev.getX() >= mOffset) {
				settle(false, true);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag returns to the side it started on, since mMenuShowing was set
				// only by the last settle.
				settle(mMenuShowing, true);
			}
			endTouch();
			break;
		}
		return true;
	}

	private void startDragIfHorizontal(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mDragging && !mUnableToDrag && Math.abs(dx) > mTouchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && (mMenuShowing || dx > 0)) {
			mDragging = true;
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endTouch() {
		mDragging = false;
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private boolean isOnIgnoredView(MotionEvent ev) {
		int[] location = new int[2];
		for (View view : mIgnoredViews) {
			// Compared in screen coordinates against the raw event position, so an ignored view
			// anywhere in the tree is found; views not shown are skipped.
			view.getLocationOnScreen(location);
			Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(),
					location[1] + view.getHeight());
			if (view.isShown() && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}
}
