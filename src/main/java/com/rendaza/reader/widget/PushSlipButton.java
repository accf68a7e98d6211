/*
 * Draws an on/off switch from three bitmaps set by setImageResource: the background for the
 * current state stretched over the view, and a square knob as tall as the view that sits at the
 * right end when on, at the left when off, or under the finger while dragging. A release counts
 * either as a tap, which flips the state, or as a slide, which sets it by the side the finger
 * lifts on; the listener hears only real changes.
 */
package com.rendaza.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 推送开关：开时滑块在右，关时在左；点击或滑动切换。
 */
public class PushSlipButton extends View {

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private Bitmap mSwitchOnBackground;
	private Bitmap mSwitchOffBackground;
	private Bitmap mSlipButton;
	private boolean mSwitchOn;
	private OnSwitchListener mListener;
	private float mDownX;
	/** 滑动中滑块中心的位置，不在滑动时为-1 */
	private float mSlipX = -1;

	public PushSlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int onBackground, int offBackground, int slipButton,
			boolean initialState) {
		mSwitchOnBackground = BitmapFactory.decodeResource(getResources(), onBackground);
		mSwitchOffBackground = BitmapFactory.decodeResource(getResources(), offBackground);
		mSlipButton = BitmapFactory.decodeResource(getResources(), slipButton);
		mSwitchOn = initialState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		mListener = listener;
	}

	public boolean getSwitchState() {
		return mSwitchOn;
	}

	/** 只改变状态并重绘，不通知监听器 */
	public void updateSwitchState(boolean isSwitchOn) {
		mSwitchOn = isSwitchOn;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setImageResource has supplied the bitmaps.
		if (mSlipButton == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		canvas.drawBitmap(mSwitchOn ? mSwitchOnBackground : mSwitchOffBackground, null,
				new Rect(0, 0, width, height), null);
		float center = mSlipX >= 0 ? mSlipX : mSwitchOn ? width : 0;
		// Clamped so the knob stays inside: with width 100 and height 40, a finger at 50 gives
		// left 30, and the idle centres 0 and 100 pin it to 0 and 60.
		int left = (int) Math.max(0, Math.min(width - height, center - height / 2));
		canvas.drawBitmap(mSlipButton, null, new Rect(left, 0, left + height, height), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			mSlipX = event.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			boolean tap = Math.abs(event.getX() - mDownX) < ViewConfiguration.get(getContext())
					.getScaledTouchSlop();
			// Example with width 100: a slide released at 70 turns the switch on and one released
			// at 30 turns it off, wherever it started.
			boolean switchOn = tap ? !mSwitchOn : event.getX() > getWidth() / 2;
			mSlipX = -1;
			invalidate();
			if (switchOn != mSwitchOn) {
				mSwitchOn = switchOn;
				if (mListener != null) {
					mListener.onSwitched(mSwitchOn);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mSlipX = -1;
			invalidate();
			break;
		}
		return true;
	}
}
