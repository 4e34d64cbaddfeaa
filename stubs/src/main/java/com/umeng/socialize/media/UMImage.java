/*
 * Stand-in for the share SDK's UMImage: the image given to a ShareAction, here a drawable resource.
 * With no share service it is never sent anywhere, so nothing of it is kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}
}
