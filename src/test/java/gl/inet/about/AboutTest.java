/*
 * Opens each row of HomeActivity's About tab by its position, 0 to 3, and checks the screen that
 * row starts. Each screen is rotated first, so the checks run on an activity rebuilt from saved
 * state. The feedback test saves a current router and restarts, so the feedback mail has a router
 * to name.
 */
package gl.inet.about;

import static gl.inet.AppRun.click;
import static gl.inet.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;

import gl.inet.AppRun;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The About tab's rows: function introduction, help, feedback and version.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/** Opens the About tab of home and clicks its row, counted from the top. */
	private static <T extends Activity> T open(HomeActivity home, int row) {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("about");
		// Lets the tab switch attach the About fragment, so R.id.about exists before its row is
		// clicked.
		AppRun.run(0);
		((ViewGroup) home.findViewById(R.id.about)).getChildAt(row).performClick();
		return AppRun.next(home);
	}

	@Test
	public void showsTheFunctionsAndTheHelpUntilBack() {
		HomeActivity home = AppRun.start();
		Activity function = AppRun.rotate(open(home, 0));
		assertTrue(AppRun.texts(function).contains(function.getString(R.string.INET_ABOUT_FUNCTION_CONTENT)));
		click(function, R.id.back);
		// Back finishes the screen, and the same home screen then serves for the help row.
		assertTrue(function.isFinishing());

		Activity help = AppRun.rotate(open(home, 1));
		assertTrue(AppRun.texts(help).contains(help.getString(R.string.INET_ABOUT_HELP_CONTENT)));
		click(help, R.id.back);
		assertTrue(help.isFinishing());
	}

	@Test
	public void mailsTheFeedbackAboutTheCurrentRouter() {
		AppRun.start();
		RouteService rs = RouteService.getInstance();
		rs.addDevice(new RouteDevice(Const.INET_LAN_IP, "box1.ddns-host.example", "AABBCCDDEEFF0011", "", 0));
		rs.setCurrentDeviceIndex(0);
		rs.save();
		// The second start reloads the saved router, with index 0 as the current one.
		Activity feedback = AppRun.rotate(open(AppRun.start(), 2));
		type(feedback, R.id.feedback_text_content, "The camera stops");
		type(feedback, R.id.feedback_contanct_edit, "me@mail.example");
		// A phone with no mail app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(feedback, R.id.ok);
		assertEquals(feedback.getString(R.string.INET_FEEDBACK_NO_MAIL_APP), ShadowToast.getTextOfLatestToast());
		// Turned off again, so the next click's mail intent is recorded for the checks below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(feedback, R.id.ok);

		Intent mail = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@contact.example", mail.getDataString());
		// The subject ends with today's date in yyyy-MM-dd form.
		assertEquals("Feedback from box1 (" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ")",
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The camera stops\n\nContact: me@mail.example", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void showsTheManifestVersionName() {
		Activity version = AppRun.rotate(open(AppRun.start(), 3));
		assertTrue(AppRun.texts(version).contains("Version: 1.0"));
	}
}
