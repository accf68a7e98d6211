/*
 * A ListView that remembers its header view and declines to intercept a down touch that lands on
 * the header's still-visible part, leaving the gesture to the header's children. Other down
 * touches, and all later events, go through ListView's normal interception.
 */
package com.rendaza.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {

	private int mHeaderWidth;
	private int mHeaderHeight;
	private View mHeadView;
	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	
	
	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addHeaderView(View v) {
		// Only the most recently added header is remembered.
		this.mHeadView = v;
		super.addHeaderView(v);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev == null) {
			return false;
		}
		
		int action = ev.getAction();
		
		if (action == MotionEvent.ACTION_DOWN) {
			if (mHeadView == null) {
				return false;
			}
			
			mHeaderWidth = mHeadView.getWidth();
			mHeaderHeight = mHeadView.getHeight();
			
			// The check continues only when this child is the header and part of it is still on
			// screen.
			View view = getChildAt(getFirstVisiblePosition());
			if(view == null || view != mHeadView || Math.abs(view.getTop()) >= mHeaderHeight) {
				return false;
			}
			// This is the header's visible height. For example, height 200 with top -50 leaves
			// 150, so a down at y 100 is not intercepted, while one at y 180 goes to ListView.
			float firstViewLeftY = mHeaderHeight - Math.abs(view.getTop());
			Log.d("come", "mHeaderWidth"+mHeaderWidth+"\t\t");
			Log.d("come", "firstVisibleView.getTop():::"+Math.abs(view.getTop())+"\t\t");
			if (mHeaderHeight == 0 || mHeaderWidth ==0) {
				return false;
			}
			downX = ev.getX();
			downY = ev.getY();
			Log.d("come", "ev X:"+downX+"\t\ty  :"+downY);
			Log.d("come", "firstViewLeftY:"+firstViewLeftY);
			if (firstViewLeftY > downY) {
				return false;
			}
			
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
	
}
