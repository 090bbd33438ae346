package gl.inet.home;

import gl.inet.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches HomeActivity as the host would, runs it for a few
 * seconds and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStart {

	@Test
	public void start() {
		HomeActivity av = Robolectric.setupActivity(HomeActivity.class);
		AppRun.run(Long.getLong("start.seconds", 5) * 1000);
		for (String text : AppRun.texts(av)) {
			System.out.println(text);
		}
	}
}
