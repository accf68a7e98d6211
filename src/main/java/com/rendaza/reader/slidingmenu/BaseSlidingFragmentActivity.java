/*
 * Hosts the app's screens inside a SlidingMenu: onCreate builds the menu, setBehindContentView
 * fills its lower layer, and onPostCreate moves the activity's laid-out content into the menu's
 * upper layer and puts the menu where that content was. The behind view must therefore be set
 * after super.onCreate, and setSlidingActionBarEnabled only takes effect if it is called before
 * onPostCreate runs. The remaining methods pass straight through to the menu.
 */
package com.rendaza.reader.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * 带侧滑菜单的FragmentActivity：setContentView的布局在上，setBehindContentView的布局在下。
 * 菜单在onCreate之后才加入窗口，所以子类可以在super.onCreate之后调用requestWindowFeature。
 */
public class BaseSlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;
	private View mViewBehind;
	private boolean mSlidingActionBarEnabled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 整个窗口（含标题栏）或只有内容区随菜单滑动
		ViewGroup parent = (ViewGroup) (mSlidingActionBarEnabled ? getWindow().getDecorView()
				: findViewById(android.R.id.content));
		View above = parent.getChildAt(0);
		// The view must leave its parent before SlidingMenu.setContent can add it, since a view
		// may have only one parent.
		parent.removeView(above);
		mSlidingMenu.setContent(above);
		parent.addView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 菜单加入窗口之前，也能找到菜单里的View（如菜单Fragment的容器） */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && mViewBehind != null) {
			view = mViewBehind.findViewById(id);
		}
		return view;
	}

	@Override
	public void setBehindContentView(int id) {
		// Inflated without a parent, so the layout file's own root size is dropped in favour of
		// MATCH_PARENT from the next overload.
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, LayoutParams layoutParams) {
		mViewBehind = view;
		mSlidingMenu.setMenu(view, layoutParams);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBarEnabled = slidingActionBarEnabled;
	}
}
