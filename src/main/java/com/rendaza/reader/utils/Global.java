/*
 * Holds one static MainActivity reference shared across the app, initially null.
 */
package com.rendaza.reader.utils;

import com.rendaza.reader.fragment.MainActivity;

/**
 * Activity的当标签的全局管理工具
 */

public class Global {
	public static MainActivity mainActivity = null;

	
	}
