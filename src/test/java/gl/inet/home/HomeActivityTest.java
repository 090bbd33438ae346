/*
 * Starts with no saved router and checks the home screen's texts before and after a rotation. It
 * also counts live threads named Timer-, the default name of java.util.Timer threads, before and
 * after four tab switches, to show that returning to home starts no further timer.
 */
package gl.inet.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentTabHost;

import gl.inet.AppRun;
import gl.inet.base.BaseConst;
import gl.inet.common.Const;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startsOnTheHomeScreenWithNoRouterAndKeepsItWhenThePhoneTurns() {
		HomeActivity av = AppRun.start();
		// Half a second of real time lets the start's background work post to the screen.
		AppRun.run(500);
		List<String> home = Arrays.asList(Const.INET_NO_ROUTE_AVAILABLE, Const.INET_MONITOR_TITLE,
				Const.INET_DOWNLOAD_TITLE, Const.INET_STORAGE_TITLE, Const.INET_CONFIG_TITLE,
				"Shortcut", BaseConst.GUI_LABEL_LATEST_NEWS);
		assertEquals(home, AppRun.texts(av));
		av = AppRun.rotate(av);
		AppRun.run(500);
		assertEquals(home, AppRun.texts(av));
	}

	@Test
	public void watchesTheNetworkWithOneTimerHoweverOftenHomeIsShown() {
		HomeActivity av = AppRun.start();
		int timers = timers();
		FragmentTabHost tabs = (FragmentTabHost) av.findViewById(android.R.id.tabhost);
		for (String tab : new String[] { "about", "home", "about", "home" }) {
			tabs.setCurrentTabByTag(tab);
			AppRun.run(0);
		}
		assertEquals(timers, timers());
	}

	private static int timers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Counts every live Timer thread in the JVM, so timers left by earlier tests appear
			// equally in both counts.
			n += t.getName().startsWith("Timer-") && t.isAlive() ? 1 : 0;
		}
		return n;
	}
}
