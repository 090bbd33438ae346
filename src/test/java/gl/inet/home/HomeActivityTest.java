package gl.inet.home;

import static org.junit.Assert.assertEquals;

import gl.inet.AppRun;
import gl.inet.base.BaseConst;
import gl.inet.common.Const;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startsOnTheHomeScreenWithNoRouter() {
		HomeActivity av = AppRun.start();
		AppRun.run(500);
		assertEquals(Arrays.asList(Const.INET_NO_ROUTE_AVAILABLE, Const.INET_MONITOR_TITLE,
				Const.INET_DOWNLOAD_TITLE, Const.INET_STORAGE_TITLE, Const.INET_CONFIG_TITLE,
				"Shortcut", BaseConst.GUI_LABEL_LATEST_NEWS), AppRun.texts(av));
	}
}
