/*
 * Stand-in for the share SDK's UMShareAPI. No share client app is ever started, so there is no
 * result to take from onActivityResult.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
