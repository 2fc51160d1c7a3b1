/*
 * Robolectric tests of where the app goes at launch: start opens StartPage, waits for the next
 * activity it starts and returns that intent. Each test first resets the environment and then
 * stores a different preference, so the stored state alone picks the screen: FirstPage on a fresh
 * install, SerachCustPage with a user area, LoginPage with an account area and no uid.
 */
package xt.crm.mobi.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.FirstPage;
import xt.crm.mobi.order.activity.LoginPage;
import xt.crm.mobi.order.activity.RegPage;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.StartPage;

/** The start: the launcher StartPage, then the screen BaseSP.startSelecter picks (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Clears the state of the previous test, so the fresh-install case really has no stored
		// preferences.
		TestEnv.reset();
	}

	/** Launches StartPage, lets its one-second timer run and returns the screen it started. */
	static Intent start() throws Exception {
		Activity page = Robolectric.buildActivity(StartPage.class).setup().get();
		System.out.println("Screen shown: " + page.getLocalClassName());
		Intent next = null;
		// Polls up to 50 times at 100 ms, about five seconds, idling the main looper each time so
		// work posted by StartPage's timer runs; next stays null if nothing has started by then.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(page).getNextStartedActivity();
		}
		System.out.println("Screen reached: " + next.getComponent().getClassName());
		return next;
	}

	@Test
	public void freshInstallReachesFirstPage() throws Exception {
		Intent next = start();
		assertEquals(FirstPage.class.getName(), next.getComponent().getClassName());
		FirstPage first = Robolectric.buildActivity(FirstPage.class, next).setup().get();
		first.findViewById(R.id.firstpage_login).performClick();
		// getNextStartedActivity removes what it returns, so the second click's check sees only
		// the RegPage start.
		assertEquals(LoginPage.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		first.findViewById(R.id.firstpage_reg).performClick();
		assertEquals(RegPage.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedAreaReachesHome() throws Exception {
		// Stored through the same Ctrler preferences that StartPage reads when it chooses the
		// screen.
		Ctrler.getInstance(TestEnv.app()).sp.edit().putInt("userarea", 1).commit();
		assertEquals(SerachCustPage.class.getName(), start().getComponent().getClassName());
	}

	/** Logged out, with an account area kept and no uid ever stored: the login page. */
	@Test
	public void loggedOutWithoutUidReachesLogin() throws Exception {
		Ctrler.getInstance(TestEnv.app()).sp.edit().putString("area", "{\"1\":1}").commit();
		assertEquals(LoginPage.class.getName(), start().getComponent().getClassName());
	}
}
