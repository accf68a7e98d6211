/*
 * Subclasses the support ViewPager without adding behavior, forwarding both constructors to the
 * parent.
 */
package com.rendaza.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MViewPager extends ViewPager{


	/**
	 * The layout inflater calls this constructor when the pager is declared in XML.
	 */
	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MViewPager(Context context) {
		super(context);
	}
}
