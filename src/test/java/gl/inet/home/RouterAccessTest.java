/*
 * Each test starts RouterStandIn on the LAN address with its password already set, then drives the
 * app as a user would. It covers adding a router by hand or by QR code from WelcomeActivity,
 * logging in from the home screen and the first-password setup. It also covers switching, editing
 * and deleting routers in RouterManageActivity. startWithSavedRouters stands for routers saved on
 * an earlier run: it saves them and restarts. Progress is awaited through the router's logged flag
 * and the home title, which becomes the router's alias after login.
 */
package gl.inet.home;

import static gl.inet.AppRun.click;
import static gl.inet.AppRun.type;
import static gl.inet.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.Zxing.view.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import gl.inet.AppRun;
import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.router.RouteLoginController;
import gl.inet.router.RouterManageActivity;
import gl.inet.welcome.SetupActivity;
import gl.inet.welcome.WelcomeActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;

/**
 * Adding routers, logging in, the first setup and the router list, against the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterAccessTest {
	private RouterStandIn router;

	@Before
	public void startRouter() throws Exception {
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		router.newPassword = false;
	}

	@After
	public void stopRouter() {
		router.stop();
		// The QR test sets this property; clearing it keeps its frame from reaching later tests in
		// this JVM.
		System.clearProperty("gl.inet.camera.frame");
	}

	private static RouteDevice current() {
		return RouteService.getInstance().getCurrentRouteDevice();
	}

	private static String title(Activity home) {
		return ((TextView) home.findViewById(R.id.title)).getText().toString();
	}

	/** A router the app saved on an earlier run, with its password when pwd is not null. */
	private HomeActivity startWithSavedRouters(String pwd, String... ddns) {
		AppRun.start();
		RouteService rs = RouteService.getInstance();
		for (String name : ddns) {
			// The alias is the name's first four characters, so box1.ddns-host.example gives box1;
			// a name shorter than four characters throws.
			RouteDevice dev = new RouteDevice(Const.INET_LAN_IP, name, router.code, name.substring(0, 4), 0);
			// With pwd null no password is saved, so the home screen asks for one.
			if (pwd != null) {
				dev.setPwd(pwd);
			}
			rs.addDevice(dev);
		}
		rs.setCurrentDeviceIndex(0);
		rs.save();
		return AppRun.start();
	}

	/** The login screen that the home screen pushes for a router with no saved password. */
	private static void logInAs(HomeActivity home, String pwd) {
		// The login panel is part of the home activity's own views, so its fields are found
		// through home.
		until(() -> home.findViewById(R.id.login_password) != null);
		type(home, R.id.config_edit_value, pwd);
		click(home, R.id.ok);
	}

	@Test
	public void addsARouterByHandAndLogsInToIt() {
		HomeActivity home = AppRun.start();
		// With no router, back on home opens WelcomeActivity.
		click(home, R.id.back);
		WelcomeActivity welcome = AppRun.rotate(AppRun.<WelcomeActivity>next(home));
		click(welcome, R.id.manual_add);
		((Spinner) welcome.findViewById(R.id.config_accesstype_spinner_value)).setSelection(0);
		type(welcome, R.id.config_ddns_edit_value, "box1.ddns-host.example");
		type(welcome, R.id.config_sn_edit_value, router.code);
		type(welcome, R.id.config_alias_edit_value, "Travel");
		// 256 is out of range for an address octet, so the router is refused and nothing is saved.
		type(welcome, R.id.config_ipaddr_edit_value, "256.1.1.1");
		click(welcome, R.id.ok);
		assertEquals(BaseConfigItem.IP_ADDRESS_FORMAT_ERROR, ShadowToast.getTextOfLatestToast());
		assertTrue(RouteService.getInstance().empty());

		type(welcome, R.id.config_ipaddr_edit_value, Const.INET_LAN_IP);
		click(welcome, R.id.ok);
		assertTrue(welcome.isFinishing());
		assertEquals("box1.ddns-host.example", current().getDdns());
		// The added router has no password yet, so the home screen asks for it.
		logInAs(home, router.password);
		// The alias Travel typed above becomes the title.
		until(() -> router.logged && title(home).equals("Travel"));
	}

	@Test
	public void addsARouterByItsQrCodeThroughTheDdns() throws Exception {
		HomeActivity home = AppRun.start();
		click(home, R.id.back);
		WelcomeActivity welcome = AppRun.next(home);
		click(welcome, R.id.scan_add);
		// Without camera permission the scan is refused with a toast and no scanner starts.
		assertEquals(welcome.getString(R.string.INET_WELCOME_NO_CAMERA_PERMISSION),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// The QR text is a name and the router's code separated by a space; the test expects the
		// ddns host box2.ddns-host.example to be built from the name box2.
		BitMatrix code = new QRCodeWriter().encode("box2 " + router.code, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage frame = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// Each matrix cell becomes one pixel: set cells black, the others white.
				frame.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("frame", ".png");
		file.deleteOnExit();
		ImageIO.write(frame, "png", file);
		// The frame's path goes into this property, which @After clears.
		System.setProperty("gl.inet.camera.frame", file.getPath());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		click(welcome, R.id.scan_add);
		CaptureActivity scanner = AppRun.next(welcome);
		// Robolectric does not deliver activity results by itself, so the scanner's result is
		// handed to welcome here.
		shadowOf(welcome).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());

		assertTrue(welcome.isFinishing());
		assertEquals("box2.ddns-host.example", current().getDdns());
		assertEquals(1, current().getAccessType());
		logInAs(home, router.password);
		until(() -> router.logged);
		// After login, the router's WAN address is stored on the device.
		assertEquals(router.wanAddress, current().getWanUrl());
	}

	@Test
	public void logsInWithTheSavedPasswordAndFillsTheTiles() {
		// A service port of 81 must reach the saved device under ddns and service_port.
		router.servicePort = "81";
		HomeActivity home = startWithSavedRouters(router.password, "box1.ddns-host.example");
		until(() -> router.logged && title(home).equals("box1"));
		assertEquals("81", current().getValueByKey("ddns", "service_port"));
		assertTrue(((TextView) home.findViewById(R.id.setting_textview)).getText().toString()
				.startsWith("box1"));
		// The phone turned: the home screen is made anew, still logged in.
		HomeActivity turned = AppRun.rotate(home);
		// Three seconds for the rebuilt screen to refresh before the title and tile are read.
		AppRun.run(3000);
		assertEquals("box1", title(turned));
		assertTrue(((TextView) turned.findViewById(R.id.setting_textview)).getText().toString()
				.startsWith("box1"));
	}

	@Test
	public void tellsOfARouterStillStartingUp() {
		// The router answers as one still starting, and the login fails with a network-access
		// toast.
		router.starting = true;
		HomeActivity home = startWithSavedRouters(router.password, "box1.ddns-host.example");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Const.INET_HOME_LOGGIN_FAILURE + ": " + BaseConst.NET_ACCCESS_EXCEPTION,
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logsInByPasswordAfterARefusedOne() {
		HomeActivity home = startWithSavedRouters(null, "box1.ddns-host.example");
		logInAs(home, "wrong-password");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The router's refusal text follows the failure prefix.
		assertEquals(Const.INET_HOME_LOGGIN_FAILURE + ": Password error", ShadowToast.getTextOfLatestToast());
		assertFalse(router.logged);

		logInAs(home, router.password);
		until(() -> router.logged && title(home).equals("box1"));
		// The login panel is gone once logged in.
		assertNull(home.findViewById(R.id.login_password));
	}

	@Test
	public void setsTheFirstPasswordButNotTheDefaultOne() {
		router.newPassword = true;
		HomeActivity home = startWithSavedRouters(null, "box1.ddns-host.example");
		// A router needing its first password makes home start the setup screen; peek detects it
		// without taking the intent.
		until(() -> shadowOf(home).peekNextStartedActivity() != null);
		SetupActivity setup = AppRun.rotate(AppRun.next(home));
		type(setup, R.id.config_edit_value, "goodlife");
		click(setup, R.id.ok);
		// goodlife is refused as the default password, and the router still needs a new one.
		assertEquals(Const.INET_HOME_LOGGIN_PWD_NOTDEFAULT, ShadowToast.getTextOfLatestToast());
		assertTrue(router.newPassword);

		type(setup, R.id.config_edit_value, "travel2026");
		click(setup, R.id.ok);
		until(setup::isFinishing);
		assertEquals("travel2026", router.password);
		assertFalse(router.newPassword);
	}

	@Test
	public void keepsTheFirstSetupOpenWhenTheRouterAnswersTooLate() {
		router.newPassword = true;
		HomeActivity home = startWithSavedRouters(null, "box1.ddns-host.example");
		until(() -> shadowOf(home).peekNextStartedActivity() != null);
		SetupActivity setup = AppRun.next(home);
		type(setup, R.id.config_edit_value, "travel2026");
		synchronized (router) { // busy for 11 s, past the app's 10 s
			// The click and the looper run both happen while the test holds router's lock; only
			// the app's threads wait for it.
			click(setup, R.id.ok);
			AppRun.run(11000);
		}
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(setup.isFinishing());
		// The device keeps no password from the timed-out attempt.
		assertEquals("", current().getPwd());
	}

	@Test
	public void managesTheRouters() {
		HomeActivity home = startWithSavedRouters(router.password, "box1.ddns-host.example",
				"box2.ddns-host.example");
		until(() -> router.logged && title(home).equals("box1"));
		click(home, R.id.back);
		RouterManageActivity manage = AppRun.next(home);
		ListView list = (ListView) manage.findViewById(R.id.device_list);
		assertEquals(2, list.getCount());

		// Cleared so that the wait below needs a fresh login to box2, not the earlier one to box1.
		router.logged = false;
		shadowOf(list).performItemClick(1);
		// Choosing a router closes the manage screen, and the home screen logs in to that router.
		assertTrue(manage.isFinishing());
		until(() -> router.logged && title(home).equals("box2"));

		click(home, R.id.back);
		manage = AppRun.next(home);
		list = (ListView) manage.findViewById(R.id.device_list);
		shadowOf(list).populateItems();
		// modify_dev of row 1, box2, fills the edit form on the manage screen itself.
		list.getChildAt(1).findViewById(R.id.modify_dev).performClick();
		AppRun.run(0);
		assertEquals("box2.ddns-host.example",
				((TextView) manage.findViewById(R.id.config_ddns_edit_value)).getText().toString());
		type(manage, R.id.config_alias_edit_value, "Cabin");
		click(manage, R.id.ok);
		assertTrue(manage.isFinishing());
		// The new alias is the title at the next start too.
		HomeActivity again = AppRun.start();
		until(() -> title(again).equals("Cabin"));

		click(again, R.id.back);
		manage = AppRun.next(again);
		list = (ListView) manage.findViewById(R.id.device_list);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.delete_dev).performClick();
		AppRun.run(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Still two routers while the confirmation is open.
		assertEquals(2, RouteService.getInstance().deviceCount());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.run(0);
		assertEquals(1, RouteService.getInstance().deviceCount());
		// Row 0, box1, was deleted, leaving box2.
		assertEquals("box2.ddns-host.example", RouteService.getInstance().getDevice(0).getDdns());
		// The list shrinks in place without the screen being reopened.
		assertEquals(1, list.getCount());
	}

	@Test
	public void keepsTheRouterListOnRotation() {
		HomeActivity home = startWithSavedRouters(router.password, "box1.ddns-host.example",
				"box2.ddns-host.example");
		until(() -> router.logged && title(home).equals("box1"));
		click(home, R.id.back);
		// Rotated before use: the rebuilt manage screen must still list both routers and switch to
		// box2.
		RouterManageActivity manage = AppRun.rotate(AppRun.<RouterManageActivity>next(home));
		ListView list = (ListView) manage.findViewById(R.id.device_list);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(1);
		assertTrue(manage.isFinishing());
		until(() -> title(home).equals("box2"));
	}
}
