/*
 * Stand-in for the share SDK's WBShareCallBackActivity, the screen a share client returns to.
 * With no share service it is a plain Activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
