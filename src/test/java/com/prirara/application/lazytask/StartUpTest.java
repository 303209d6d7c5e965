/*
 * Tests the two start paths. On a first run, the test pages through the four-page welcome pager,
 * checking that the dots follow. It then enters, waits out the loading screen, and reaches Home
 * with learn=1, which opens the guide; it also checks that the current version was saved in the
 * "setting" preferences. On a later run, that version is already stored, so the welcome screen
 * finishes at once and Home opens with nothing after it.
 */
package com.prirara.application.lazytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.baidu.android.pushservice.PushManager;
import com.prirara.application.lazytask.ui.HomeActivity;
import com.prirara.application.lazytask.ui.LearnPageActivity;
import com.prirara.application.lazytask.ui.WelcomeAnimActvity;
import com.prirara.application.lazytask.ui.WelcomeLoadingActivity;
import com.prirara.application.lazytask.util.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void firstRunGoesThroughWelcomeAndSplashToHomeWithGuide() throws Exception {
		WelcomeAnimActvity welcome = TestSupport.open(WelcomeAnimActvity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_vp);
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.welcome_dots_container);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(dots.getChildAt(0).isSelected());
		// Gives every media source a known duration (300 ms) and no preparation delay, so pages
		// that play sound can prepare and complete under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			// Lets the page-change handling run before the selected dot is checked.
			TestSupport.idle(500);
			assertTrue(dots.getChildAt(page).isSelected());
			assertTrue(!dots.getChildAt(page - 1).isSelected());
		}
		TestSupport.click(welcome, R.id.welcome_4_enter_btn);
		assertTrue(welcome.isFinishing());

		Activity splash = TestSupport.next(welcome);
		assertTrue(splash instanceof WelcomeLoadingActivity);
		// 2500 ms covers the loading screen's delay before it moves on to Home.
		TestSupport.idle(2500);
		assertTrue(splash.isFinishing());
		Activity home = TestSupport.next(splash);
		assertTrue(home instanceof HomeActivity);
		// learn=1 marks the first run, and with it Home opens LearnPageActivity.
		assertEquals(1, home.getIntent().getIntExtra("learn", 0));
		assertTrue(TestSupport.next(home) instanceof LearnPageActivity);
		// The saved version is what makes the later run skip the welcome screens.
		assertEquals(UIUtils.getVersion(), RuntimeEnvironment.getApplication()
				.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("version", null));
	}

	@Test
	public void laterRunGoesStraightHome() throws Exception {
		// commit writes synchronously, so the value is in place before the welcome activity reads
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("version", UIUtils.getVersion()).commit();
		WelcomeAnimActvity welcome = TestSupport.open(WelcomeAnimActvity.class);
		assertTrue(welcome.isFinishing());
		Activity home = TestSupport.next(welcome);
		assertTrue(home instanceof HomeActivity);
		assertEquals(null, TestSupport.next(home));
		// the app's push notifications clear themselves when tapped
		assertEquals(Notification.FLAG_AUTO_CANCEL, PushManager.notificationBuilders.get(1).notificationFlags);
	}
}
