/*
 * Shows a short toast with the given text in the given context.
 */
package com.rendaza.reader.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具
 */
public class MToast {
	public static void showMToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
