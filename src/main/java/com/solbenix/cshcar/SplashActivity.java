package com.solbenix.cshcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solbenix.cshcar.base.SpConfig;

/**
 * The launcher: the first start shows the guide (SlideActivity), later starts go straight to the
 * home screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SlideActivity writes false when the guide is left; until then the flag is unset.
		if (SpConfig.getInstance().getBool("is_first_use_boolean", true)) {
			startActivity(new Intent(this, SlideActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		// Finished so that Back from the next screen leaves the app instead of coming back here.
		finish();
	}
}
