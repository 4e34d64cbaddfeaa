/*
 * Inherits all WeChat callback handling unchanged from the Umeng WXCallbackActivity base class.
 */
package com.solbenix.cshcar.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
