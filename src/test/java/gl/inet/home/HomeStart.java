/*
 * Runs the app against RouterStandIn and prints each visible text of the home screen, one per
 * line.
 */
package gl.inet.home;

import gl.inet.AppRun;
import gl.inet.common.Const;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RouterStandIn;

/**
 * The start command (see README): starts the router stand-in, launches HomeActivity as the host
 * would, runs it for a few seconds and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStart {

	@Test
	public void start() throws IOException {
		RouterStandIn router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		HomeActivity av = AppRun.start();
		// The system property start.seconds sets the run time, with a default of 5, giving 5000 ms
		// of real time.
		AppRun.run(Long.getLong("start.seconds", 5) * 1000);
		for (String text : AppRun.texts(av)) {
			System.out.println(text);
		}
		router.stop();
	}
}
