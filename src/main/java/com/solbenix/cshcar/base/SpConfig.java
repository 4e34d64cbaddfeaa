/*
 * Names the keys of one preference store called PREFERENCE_NAME and gives access to one shared
 * instance of it. getInstance obtains that object through SingTonInstance. The constructor passes
 * the store name to PreferenceUtil, and getContext supplies the application object as the context.
 */
package com.solbenix.cshcar.base;

import android.content.Context;

import com.solbenix.cshcar.JeepSaleApplication;
import com.solbenix.cshcar.base.config.PreferenceUtil;
import com.solbenix.cshcar.base.config.SingTonInstance;

public class SpConfig extends PreferenceUtil {

	private static final String PREFERENCE_NAME = "common_config";
	/**
	 * 用户id
	 */
	public static final String UID_INT = "uId_int";
	/**
	 * 用户类型
	 */
	public static final String USER_TYPE_INT = "user_type_int";
	/**
	 * 用户基本信息json
	 */
	public static final String USERINFO_JSON_STRING = "userInfo_json_string";
	/**
	 * 用户kry
	 */
	public static final String IM_TOKEN_STRING = "im_token_string";
	/**
	 * 第一次使用
	 */
	public static final String AGAIN_BOOLEAN = "again_boolean";
	/**
	 * 预约选择日期
	 */
	public static final String FRAGMENT_APPOINTMENT_SELECT = "FRAGMENT_APPOINTMENT_SELECT";
	/**
	 * 预约成功
	 */
	public static final String FRAGMENT_SUCCESS_ID = "FRAGMENT_SUCCESS";
	/**
	 * 失败订单
	 */
	public static final String FRAGMENT_FAILED_ID = "FRAGMENT_FAILED";
	/**
	 * 准备交易
	 */
	public static final String FRAGMENT_READY_ID = "FRAGMENT_READY";
	/**
	 * 交易完成
	 */
	public static final String FRAGMENT_DONE_ID = "FRAGMENT_DONE";

	public static final String USERINFO_OBJECT = "userInfo_object";

	public static SpConfig getInstance() {
		return SingTonInstance.getInstance(SpConfig.class);
	}

	public SpConfig() {
		super(PREFERENCE_NAME);
	}

	@Override
	protected Context getContext() {

		// Returns the application object rather than an activity, so the store does not need any
		// screen to be alive.
		return JeepSaleApplication.getInstance();
	}

}
