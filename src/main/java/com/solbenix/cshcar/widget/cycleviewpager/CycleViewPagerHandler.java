/*
 * Handler subclass that keeps the Context passed to its constructor and adds no message handling.
 */
package com.solbenix.cshcar.widget.cycleviewpager;

import android.content.Context;
import android.os.Handler;

/**
 * 无限循环图片轮换控件辅助Handler类
 * 
 */
public class CycleViewPagerHandler extends Handler{
	Context context;
	public CycleViewPagerHandler(Context context){
		this.context = context;
	}
}
