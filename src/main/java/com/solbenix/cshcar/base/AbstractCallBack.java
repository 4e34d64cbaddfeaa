package com.solbenix.cshcar.base;

import android.content.Intent;

/**
 * 
 * BASE类,提供一些属性规范
 * 
 */
public interface AbstractCallBack {

	/**
	 * 返回主布局对应的资源Id
	 * 
	 * @return
	 */
	int getMainLyaoutId();

	/**
	 * 初始化附加信息
	 * 
	 * @param intent
	 */
	void init(Intent intent);

	/**
	 * 初始化布局
	 */
	void initView();

	/**
	 * 初始化事件监听
	 */
	void initEvent();

}
