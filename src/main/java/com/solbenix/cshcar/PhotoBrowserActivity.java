package com.solbenix.cshcar;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Opens the images of the extra "IL", a comma-separated list of image URLs, in
 * ImagePagerActivity. Without images there is nothing to show and the screen just closes.
 */
public class PhotoBrowserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String IL = getIntent().getStringExtra("IL");
		ArrayList<String> urls = new ArrayList<String>();
		if (IL != null) {
			// Blank entries are skipped and the rest trimmed, so "a,,b, " yields [a, b].
			for (String url : IL.split(",")) {
				if (!"".equals(url.trim())) {
					urls.add(url.trim());
				}
			}
		}
		if (urls.size() > 0) {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putStringArrayListExtra("image_urls", urls);
			// The pager always opens on the first URL.
			intent.putExtra("image_index", 0);
			startActivity(intent);
		}
		// Finished in both cases, so this screen never stays under the pager.
		finish();
	}
}
