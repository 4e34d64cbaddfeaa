/*
 * Stand-in for the share SDK's ShareAction. There is no share service and no client app of any
 * platform to hand the content to, so share() reports that outcome to the UMShareListener:
 * onError, with a Throwable saying the platform is not available. The content given is not kept.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		return this;
	}

	public void share() {
		if (callback != null) {
			callback.onError(platform, new Throwable(platform + " is not available: no share service on this device"));
		}
	}
}
