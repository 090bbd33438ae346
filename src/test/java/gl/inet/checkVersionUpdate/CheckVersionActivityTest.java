/*
 * Each test starts RouterStandIn on the LAN address at port 80, marks external storage mounted,
 * and opens CheckVersionActivity from home with a data map as its extra. Pressing Update downloads
 * the package named by appUrl. The tests check the prompt shown and the description handed to the
 * WebView. They also check the progress dialog, and that the install intent's file matches the
 * served package byte for byte. Two further cases cover a download sent without its length and a
 * failed download.
 */
package gl.inet.checkVersionUpdate;

import static gl.inet.AppRun.click;
import static gl.inet.AppRun.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import gl.inet.AppRun;
import gl.inet.common.Const;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;

/**
 * The update screen, started as a version check would start it, against the vendor's update server
 * of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionActivityTest {
	private RouterStandIn router;

	@Before
	public void startRouter() throws Exception {
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopRouter() {
		router.stop();
	}

	private static CheckVersionActivity open(String appUrl) {
		HomeActivity home = AppRun.start();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("version", "1.1");
		data.put("firmware", "Router firmware 1.074");
		data.put("description", "<p>Faster downloads</p>");
		data.put("appUrl", appUrl);
		// A HashMap is Serializable, so the whole map travels as the single extra "data".
		home.startActivity(new Intent(home, CheckVersionActivity.class).putExtra("data", data));
		return AppRun.next(home);
	}

	@Test
	public void downloadsThePackageWithProgressAndInstallsIt() throws Exception {
		CheckVersionActivity check = open("http://update.vendor.example/AppVendor.1.1.apk");
		// subList(1, 5) skips the first shown text; the prompt ends with the file name taken from
		// the last path segment of appUrl.
		assertEquals(Arrays.asList("检测到有版本更新，是否更新到\nAppVendor.1.1.apk", "Router firmware 1.074", "Update",
				"Cancel"), AppRun.texts(check).subList(1, 5));
		assertEquals("<p>Faster downloads</p>",
				shadowOf((WebView) check.findViewById(R.id.update_content)).getLastLoadDataWithBaseURL().data);

		click(check, R.id.ok);
		until(check::isFinishing);
		// The progress dialog must have reached 100 by the time the screen finished.
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		Intent install = shadowOf(check).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Byte for byte: the file the install intent points to must equal the package in the
		// router's packages folder.
		assertArrayEquals(Files.readAllBytes(new File(router.packages, "AppVendor.1.1.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void installsAPackageSentWithoutItsLength() {
		// With no length sent, the test checks only that the install still follows.
		router.packageLength = false;
		CheckVersionActivity check = open("http://update.vendor.example/AppVendor.1.1.apk");
		click(check, R.id.ok);
		until(check::isFinishing);
		assertEquals("application/vnd.android.package-archive",
				shadowOf(check).getNextStartedActivity().getType());
	}

	@Test
	public void tellsOfAFailedDownloadAndCancelGoesHome() {
		// The router serves no package of this name, so the download is expected to fail with the
		// network-error toast.
		CheckVersionActivity check = open("http://update.vendor.example/AppVendor.9.9.apk");
		click(check, R.id.ok);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
		// The screen stays open after the failure, leaving Update or Cancel to the user.
		assertFalse(check.isFinishing());

		click(check, R.id.cancel);
		assertTrue(check.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}
}
