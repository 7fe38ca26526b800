/*
 * Shows a string as a long-duration Android toast in the given context.
 */
package com.example.buaahelper.Tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 小型提示框
 * 应用范围受限，请先检查是不是有可用的系统方法
 *
 */
public class toast {
	public static void showToast(Context context,String s)
	{
		Toast toast=Toast.makeText(context, s, Toast.LENGTH_LONG);
		toast.show();
	}
}
