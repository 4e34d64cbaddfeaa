/*
 * Stand-in for the share SDK's WXCallbackActivity, the screen a share client returns to.
 * With no share service it is a plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
