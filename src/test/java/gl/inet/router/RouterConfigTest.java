package gl.inet.router;

import static gl.inet.AppRun.click;
import static gl.inet.AppRun.type;
import static gl.inet.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import gl.inet.AppRun;
import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.common.Const;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;

/**
 * The settings screen's Internet, Wi-Fi and Access tabs and the home screen's shortcut menu, for a
 * logged-in router, against the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterConfigTest {
	/**
	 * Started again before each test and stopped after it, so no router state carries from one
	 * test to the next.
	 */
	private RouterStandIn router;
	/**
	 * Set only by logIn, so shortcut and the access test need logIn or settings to have run first.
	 */
	private HomeActivity home;

	@Before
	public void startRouter() throws Exception {
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		router.newPassword = false;
	}

	@After
	public void stopRouter() {
		router.stop();
	}

	private boolean onHome() {
		return router.logged && ((TextView) home.findViewById(R.id.title)).getText().toString().equals("box1");
	}

	/** The home screen, logged in with the password the app saved on an earlier run. */
	private void logIn() {
		home = AppRun.startWithSavedRouter(router);
		until(this::onHome);
	}

	/** The Settings tile's screen on tab 0 (Internet), 1 (Wi-Fi) or 2 (Access). */
	private RouterConfigActivity settings(int tab) {
		logIn();
		click(home, R.id.setting_layout_view);
		RouterConfigActivity cfg = AppRun.next(home);
		((TabHost) cfg.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// run(0) lets the tab switch settle without moving the clock; run(30000) further down
		// moves it by 30 s.
		AppRun.run(0);
		return cfg;
	}

	private static void select(Activity av, int id, int position) {
		((Spinner) av.findViewById(id)).setSelection(position);
		// A Spinner reports a new selection to its listener from a posted message, so the queue
		// must run before the form shows the chosen mode.
		AppRun.run(0);
	}

	/** Clicks OK and gives the toast that answers it: a refusal, or the router's answer. */
	private static String apply(Activity av) {
		// The count is taken before the click because the latest toast may still be the one from
		// an earlier apply; waiting for the count to grow ties the returned text to this press.
		int shown = ShadowToast.shownToastCount();
		click(av, R.id.ok);
		until(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void setsTheInternetByDhcpStaticAndPppoe() {
		router.wanProto = "PPPoE";
		RouterConfigActivity cfg = settings(0);
		Spinner proto = (Spinner) cfg.findViewById(R.id.config_proto_spinner_value);
		assertEquals(2, proto.getSelectedItemPosition());
		select(cfg, R.id.config_proto_spinner_value, 0);
		// A DHCP, static or PPPoE change is answered with the WAN success text followed by the
		// system success hint; the repeater mode uses a different hint.
		String applied = Const.INET_CONFIG_WAN_SUCCESS + Const.INET_CONFIG_SYS_SUCCESS_HINT;
		assertEquals(applied, apply(cfg));
		assertEquals("DHCP", router.wanProto);

		select(cfg, R.id.config_proto_spinner_value, 1);
		type(cfg, R.id.config_wanip_edit_value, "10.0.0.30");
		type(cfg, R.id.config_gateway_edit_value, "10.0.0.256");
		type(cfg, R.id.config_dns_edit_value, "10.0.0.1,8.8.8.8");
		assertEquals(BaseConfigItem.IP_ADDRESS_FORMAT_ERROR, apply(cfg));
		assertEquals("DHCP", router.wanProto);
		type(cfg, R.id.config_gateway_edit_value, "10.0.0.1");
		assertEquals(applied, apply(cfg));
		assertEquals(List.of("STATIC", "10.0.0.30", "10.0.0.1", List.of("10.0.0.1", "8.8.8.8")),
				List.of(router.wanProto, router.wanIp, router.wanGateway, router.wanDns));

		// The router's refusal is shown as it words it.
		select(cfg, R.id.config_proto_spinner_value, 2);
		assertEquals("The PPPoE user name must not be empty", apply(cfg));
		type(cfg, R.id.config_username_edit_value, "alice");
		type(cfg, R.id.config_userpwd_edit_value, "dial-up");
		assertEquals(applied, apply(cfg));
		assertEquals(List.of("PPPoE", "alice", "dial-up"), List.of(router.wanProto, router.wanUser, router.wanPassword));
	}

	@Test
	public void repeatsAStationFromTheScan() {
		router.stations.add(1, new String[] { "Library-Guest", "psk2" });
		RouterConfigActivity cfg = settings(0);
		// Position 3 is the repeater mode, which shows the scan button and the station spinner.
		select(cfg, R.id.config_proto_spinner_value, 3);
		click(cfg, R.id.config_wifi_scan);
		Spinner ssid = (Spinner) cfg.findViewById(R.id.config_wifissid_spinner_value);
		until(() -> ssid.getCount() == 4);
		// Scanned again where only two are in range, the second is the one sent.
		router.stations = new ArrayList<>(List.of(new String[] { "Hotel-5G", "psk" }, new String[] { "Gate12", "psk2" }));
		click(cfg, R.id.config_wifi_scan);
		until(() -> ssid.getCount() == 2);
		select(cfg, R.id.config_wifissid_spinner_value, 1);
		type(cfg, R.id.config_wifipwd_edit_value, "gate-key");
		// Repeater success pairs the WAN success text with the WAN hint, not the system hint.
		String applied = Const.INET_CONFIG_WAN_SUCCESS + Const.INET_CONFIG_WAN_SUCCESS_HINT;
		assertEquals(applied, apply(cfg));
		// psk2 is never typed. It comes from the scanned entry of the selected station.
		assertEquals(List.of("wifi", "Gate12", "gate-key", "psk2"),
				List.of(router.wanProto, router.wanSsid, router.wanKey, router.wanEncryption));

		// Shown again, the screen offers the station in use, first, with its own encryption.
		select(cfg, R.id.config_proto_spinner_value, 0);
		select(cfg, R.id.config_proto_spinner_value, 3);
		type(cfg, R.id.config_wifipwd_edit_value, "gate-key2");
		assertEquals(applied, apply(cfg));
		assertEquals(List.of("Gate12", "gate-key2", "psk2"), List.of(router.wanSsid, router.wanKey, router.wanEncryption));
	}

	@Test
	public void keepsEachTabAndFormOnRotation() {
		router.wanProto = "PPPoE";
		RouterConfigActivity cfg = settings(0);
		// repeater, PPPoE, static and DHCP in turn
		for (int proto = 3; proto >= 0; proto--) {
			select(cfg, R.id.config_proto_spinner_value, proto);
			// rotate returns the recreated activity, so cfg must be reassigned; the old instance's
			// views no longer count.
			cfg = AppRun.rotate(cfg);
			assertEquals(proto, ((Spinner) cfg.findViewById(R.id.config_proto_spinner_value)).getSelectedItemPosition());
			assertTrue(AppRun.texts(cfg).contains(router.wanIp));
		}
		assertEquals(Const.INET_CONFIG_WAN_SUCCESS + Const.INET_CONFIG_SYS_SUCCESS_HINT, apply(cfg));
		assertEquals("DHCP", router.wanProto);

		((TabHost) cfg.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		cfg = AppRun.rotate(cfg);
		assertEquals(router.wifiSsid, ((TextView) cfg.findViewById(R.id.config_wifissid_edit_value)).getText().toString());
		((TabHost) cfg.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		cfg = AppRun.rotate(cfg);
		// On the Access tab an untouched port of 80 is refused with PORT_SYS_RESERVED, so this
		// answer shows the restored tab is Access.
		assertEquals(Const.INET_CONFIG_PORT_SYS_RESERVED, apply(cfg));
	}

	@Test
	public void setsTheWifi() {
		RouterConfigActivity cfg = settings(1);
		type(cfg, R.id.config_wifissid_edit_value, "Road-Trip");
		type(cfg, R.id.config_wifipwd_edit_value, "short");
		// Wi-Fi mode position 3 is sent as "ng150", as the final check shows.
		select(cfg, R.id.config_wifimode_spinner_value, 3);
		type(cfg, R.id.config_ipaddr_edit_value, Const.INET_LAN_IP);
		assertEquals(Const.INET_CONFIG_PWD_VALIDATE_FAILURE, apply(cfg));
		assertEquals("Travel-Router", router.wifiSsid);

		type(cfg, R.id.config_wifipwd_edit_value, "roadtrip42");
		// This name is 40 characters, over the 32-byte SSID limit of 802.11; it passes the
		// password check but gets INET_CONFIG_WIFI_FAILURE and changes nothing.
		type(cfg, R.id.config_wifissid_edit_value, "Road-Trip-with-a-name-too-long-for-Wi-Fi");
		assertEquals(Const.INET_CONFIG_WIFI_FAILURE, apply(cfg));
		assertEquals("Travel-Router", router.wifiSsid);

		type(cfg, R.id.config_wifissid_edit_value, "Road-Trip");
		assertEquals(Const.INET_CONFIG_WIFI_SUCCESS + Const.INET_CONFIG_WIFI_SUCCESS_HINT, apply(cfg));
		assertEquals(List.of("Road-Trip", "roadtrip42", "ng150", Const.INET_LAN_IP),
				List.of(router.wifiSsid, router.wifiKey, router.wifiMode, router.lanIp));
	}

	@Test
	public void setsTheAccessThenTheRouterWantsTheNewPassword() {
		RouterConfigActivity cfg = settings(2);
		assertEquals("80", ((TextView) cfg.findViewById(R.id.config_sysport_edit_value)).getText().toString());
		assertEquals(Const.INET_CONFIG_PORT_SYS_RESERVED, apply(cfg));
		type(cfg, R.id.config_sysport_edit_value, router.videoPort);
		assertEquals(Const.INET_SERVICE_PORT_NOIDENTICAL, apply(cfg));
		assertEquals("80", router.servicePort);

		type(cfg, R.id.config_sysport_edit_value, "8080");
		type(cfg, R.id.config_syspwd_edit_value, "travel2026");
		type(cfg, R.id.config_videoport_edit_value, "8090");
		assertEquals(Const.INET_CONFIG_SYS_SUCCESS + Const.INET_CONFIG_SYS_SUCCESS_HINT, apply(cfg));
		assertEquals(List.of("8080", "8090", "travel2026"), List.of(router.servicePort, router.videoPort, router.password));
		assertFalse(router.logged);
		click(cfg, R.id.back);
		assertTrue(cfg.isFinishing());

		// The login field appears on the home screen; typing the new password and pressing OK must
		// bring back the logged-in title.
		until(() -> home.findViewById(R.id.login_password) != null);
		type(home, R.id.config_edit_value, "travel2026");
		click(home, R.id.ok);
		until(this::onHome);
	}

	/** Opens the Shortcut tile's menu and clicks the item that reads label; false when none does. */
	private boolean shortcut(String label) {
		click(home, R.id.shortcut_layout_view);
		// The menu is the popup window shown last. Only its direct TextView children are matched
		// against the label.
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View item = menu.getChildAt(i);
			if (item instanceof TextView && ((TextView) item).getText().toString().equals(label)) {
				item.performClick();
				AppRun.run(0);
				return true;
			}
		}
		return false;
	}

	private static boolean progressShown() {
		// Reads the dialog shown last, which is the shortcut action's progress; it is called only
		// after a shortcut has opened one.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void turnsTheWifiOffAndOnAndReboots() {
		logIn();
		assertTrue(shortcut(BaseConst.GUI_ACTION_CLOSEWIFI));
		until(() -> !progressShown());
		assertFalse(router.wifiUp);
		assertTrue(shortcut(BaseConst.GUI_ACTION_OPENWIFI));
		until(() -> !progressShown());
		assertTrue(router.wifiUp);

		assertTrue(shortcut(BaseConst.GUI_ACTION_REBOOT));
		until(() -> !router.logged);
		assertTrue(progressShown());
		// The app gives the router 30 s to come back before it closes the progress.
		AppRun.run(30000);
		until(() -> !progressShown());
	}
}
