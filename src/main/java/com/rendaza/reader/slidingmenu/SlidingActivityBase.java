package com.rendaza.reader.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * 可以滑动的Activity接口
 */
public interface SlidingActivityBase {

    /**
     * 设置打开或者关闭界面的内容
     * @param view Set view
     * @param layoutParams LayoutParams for view
     */
	public abstract void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * 设置内容
     * @param view View
     */
    public abstract void setBehindContentView(View view);
    
    /**
     * 设置ID的内容
     * @param id ID ID
     */
    public abstract void setBehindContentView(int id);
    
    /**
     * SlidingMenu对象
     * @return sliding
     */
    public abstract SlidingMenu getSlidingMenu();

    /**
     * 强制切换两面内容
     */
    public abstract void toggle();

    /**
     * 开启页面
     */
    public abstract void showContent();

    /**
     * 展示菜单
     */
    public abstract void showMenu();

    /**
     * 展示二级菜单
     */
    public abstract void showSecondaryMenu();
    
    /**
     * 设置是的滑动按钮能被设置滑动
     */
    public abstract void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
