/*
 * Serves a fixed list of ImageViews to a ViewPager, and each page is one of those ImageViews
 * itself. With more than three images it reports an endless page count and maps every position
 * back onto the list by modulo, so the pager can keep scrolling in one direction. Because one view
 * then stands for many positions, it is detached and reattached as pages come and go.
 */
package com.rendaza.reader.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.List;

/**
 * ViewPager的适配器，超过3张图片时循环显示
 * 
 */
public class HomeViewPagerAdapter extends PagerAdapter {

	private List<ImageView> imageViews;

	public HomeViewPagerAdapter(
			List<ImageView> imageViews) {
		super();

		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		// For example, four images give Integer.MAX_VALUE pages, while three images give exactly 3
		// pages with no wrapping.
		return imageViews.size() <= 3 ? imageViews.size() : Integer.MAX_VALUE;
	}

	@Override
	public void startUpdate(View container) {
		
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = imageViews.get(position % imageViews.size());
		// With four images, positions 1 and 5 share a view. If that view is still attached, it is
		// removed from its current parent first, since a View can have only one parent.
		if (imageViews.get(position % imageViews.size()).getParent() == null) {
			((ViewPager) container).addView(imageViews.get(position
					% imageViews.size()), 0);
		} else {
			ViewParent vp = imageView.getParent();
            ((ViewPager) vp).removeView(imageView);
            ((ViewPager) container).addView(imageViews.get(position
					% imageViews.size()), 0);
		}
		return imageViews.get(position % imageViews.size());
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// With three or fewer images, views stay attached here, and instantiateItem reattaches
		// them when needed.
		if (imageViews.size() > 3)
			((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View container) {
	}
}
