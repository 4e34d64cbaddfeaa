package com.solbenix.cshcar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Push: a message pushed to the device reaches MyReceiver, then MainActivity's receiver, and raises its dots
 * (in front: ShellJobsTest.messageDotsShowAndClearWhenTheirScreenIsOpened).
 */
public class PushJobsTest extends AppTestBase {

	/** A message arriving while the home screen is in the background shows its dot when the screen comes back. */
	@Test
	public void messageInBackgroundShowsOnReturn() throws Exception {
		home("13800000001");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = screen.get();
		// The screen is paused before delivery, so the dot must stay hidden until resume applies
		// the pushed flag.
		screen.pause();
		PushAgent.getInstance(main).deliver(main, message("MClogc"));
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.dlogc).getVisibility());
		screen.resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.dlogc).getVisibility());
	}

	/**
	 * Each flag becomes a key with the value "1"; no flags give an empty bundle.
	 */
	private static Bundle message(String... flags) {
		Bundle b = new Bundle();
		for (String f : flags) {
			b.putString(f, "1");
		}
		return b;
	}
}
