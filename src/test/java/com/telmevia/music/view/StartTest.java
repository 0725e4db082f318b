/*
 * Robolectric tests of app start. A first start finishes LaunchActivity, starts LocationService
 * and opens the guide. Confirming the guide stores openFlag "false" and opens a launch screen that
 * stays open with login and register. A user saved under "userMessage" goes straight to the main
 * screen.
 */
package com.telmevia.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.telmevia.music.AppTestBase;
import com.telmevia.music.bean.UserTable;
import com.telmevia.music.service.LocationService;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** L1–L3: the app's start. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuideThenTheLaunchScreen() {
		LaunchActivity launch = launch(LaunchActivity.class);
		assertTrue(launch.isFinishing());
		// Starting the location service is the first start's side effect, checked before the guide
		// opens.
		assertEquals(LocationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		NewGuideActivity guide = next(launch, NewGuideActivity.class);
		System.out.println("NewGuideActivity shows: " + screenText(guide.getWindow().getDecorView()));
		click(guide, R.id.btn_ok);
		// The guide records that it has been shown, so later starts skip it.
		assertEquals("false", guide.getSharedPreferences("newguide", 0).getString("openFlag", null));
		LaunchActivity again = next(guide, LaunchActivity.class);
		assertTrue(!again.isFinishing());
		String shown = screenText(again.getWindow().getDecorView());
		System.out.println("LaunchActivity shows: " + shown);
		assertTrue(shown.contains("登录") && shown.contains("注册"));
	}

	@Test
	public void savedUserGoesStraightToTheMainScreen() throws Exception {
		UserTable user = newUser("小满");
		// The saved user is the JSON of a server user, which is what Utils reads back when the app
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("userMessage", JSON.toJSONString(user)).commit();
		LaunchActivity launch = launchScreen();
		assertTrue(launch.isFinishing());
		MainActivity main = next(launch, MainActivity.class);
		assertEquals(user.getUserid(), Utils.getUser().getUserid());
		// The bottom tab labels prove that the main screen, not the launch screen, is showing.
		assertTrue(screenText(main.getWindow().getDecorView()).contains("[首页] [交流] [消息] [我的]"));
	}

	@Test
	public void launchScreenOpensLoginAndRegister() {
		LaunchActivity launch = launchScreen();
		assertTrue(!launch.isFinishing());
		click(launch, R.id.to_login);
		next(launch, UserLoginActivity.class);
		click(launch, R.id.to_register);
		next(launch, RegisterActivity.class);
	}
}
