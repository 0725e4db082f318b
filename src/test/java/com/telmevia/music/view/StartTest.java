package com.telmevia.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telmevia.music.AppTestBase;
import com.telmevia.music.service.LocationService;
import com.telmevia.music.view.view.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** L1–L3: the app's start. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuideThenTheLaunchScreen() {
		LaunchActivity launch = launch(LaunchActivity.class);
		assertTrue(launch.isFinishing());
		assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		NewGuideActivity guide = next(launch, NewGuideActivity.class);
		click(guide, R.id.btn_ok);
		assertEquals("false", guide.getSharedPreferences("newguide", 0).getString("openFlag", null));
		LaunchActivity again = next(guide, LaunchActivity.class);
		assertTrue(!again.isFinishing());
		String shown = screenText(again.getWindow().getDecorView());
		System.out.println("LaunchActivity shows: " + shown);
		assertTrue(shown.contains("登录") && shown.contains("注册"));
	}
}
