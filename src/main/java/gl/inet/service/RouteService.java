/*
 * Keeps the app's list of known routers, keyed by DDNS name, and runs HTTP requests against the
 * selected one through HttpHelper at its routeHostCGI() base. The list, the map from DDNS name to
 * device and the current index are guarded by the singleton's own lock. save() writes them to
 * SharedPreferences and load() reads them back. Every ...Async method starts a new thread that
 * calls a blocking worker; the worker posts form fields, parses the JSON reply and records failure
 * text with setOperationResultDescription. All of these threads except loadDeviceAsync's then
 * report the outcome to controllers as a ServiceMsg.
 */
package gl.inet.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.base.BaseService;
import gl.inet.base.GuiUntil;
import gl.inet.base.SpinnerConfigItem;
import gl.inet.common.Const;
import gl.inet.home.R;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteService extends BaseService {
	/**
	 * Created on first use by getInstance(). The class lock guards only this field; the device
	 * state below is guarded by the instance lock.
	 */
	private static RouteService instance;

	/**
	 * Mirrors deviceList by DDNS name so addDevice can reject duplicates; both collections must be
	 * changed together.
	 */
	private HashMap<String, RouteDevice> deviceMap;
	/**
	 * Order here defines the indexes used by getDevice, currentDeviceIndex and the order save()
	 * writes.
	 */
	private ArrayList<RouteDevice> deviceList;
	/**
	 * -1 means no device is selected; otherwise a position in deviceList, shifted by deleteDevice
	 * so it keeps pointing at the same device.
	 */
	private int currentDeviceIndex;
	/**
	 * Result of the last successful scanWifi; setWanConfig reads it by the spinner's selected
	 * index to pick an encryption type.
	 */
	private WifiHotspots wifiHotspots;

	private RouteService() {
		deviceMap = new HashMap<String, RouteDevice>();
		deviceList = new ArrayList<RouteDevice>();
		currentDeviceIndex = -1;
	}

	/**
	 * Reads the list size without taking the lock.
	 */
	public boolean empty() {
		return deviceList.size() == 0;
	}

	/**
	 * An index outside the list throws from get(); the null check only covers a null element.
	 * Controllers are told whether the deleted device was the current one.
	 */
	public void deleteDevice(int index) {
		synchronized (this) {
			RouteDevice dev = deviceList.get(index);
			if (dev != null) {
				deviceMap.remove(dev.getDdns());
				deviceList.remove(index);
				if (index == currentDeviceIndex) {
					currentDeviceIndex = -1;
					sendMessageToControllers(ServiceMsg.ON_MSG_DELETEDEVICE, true, 0, "");
				} else {
					// Keeps the selection on the same device: with current 3, deleting 1 moves the
					// current device to index 2.
					if (index < currentDeviceIndex)
						currentDeviceIndex--;
					sendMessageToControllers(ServiceMsg.ON_MSG_DELETEDEVICE, false, 0, "");
				}
				// Runs inside the lock so the stored list and curIndex match the in-memory state.
				save();
			}
		}
	}

	/**
	 * Returns null for -1 or an empty list; any other out-of-range index throws.
	 */
	public RouteDevice getDevice(int index) {
		synchronized (this) {
			RouteDevice device = null;
			if (index != -1 && deviceList.size() != 0) {
				device = deviceList.get(index);
			}
			return device;
		}
	}

	public RouteDevice getCurrentRouteDevice() {
		synchronized (this) {
			RouteDevice device = null;
			if (currentDeviceIndex != -1) {
				device = this.getDevice(currentDeviceIndex);
			} else {
				// With nothing selected, the first device becomes current, so this getter can
				// change currentDeviceIndex.
				if (deviceList.size() > 0) {
					currentDeviceIndex = 0;
					device = this.getDevice(currentDeviceIndex);
				} else
					device = null;
			}
			return device;
		}
	}

	/**
	 * Only tells controllers to log out; the device list and selection are left as they are.
	 */
	@Override
	public void reset() {
		sendMessageToControllers(ServiceMsg.ON_MSG_LOGOUT, true, 0, "");
	}

	public int getCurrentDeviceIndex() {
		synchronized (this) {
			return currentDeviceIndex;
		}
	}

	/**
	 * Asks controllers to show the login flow again without changing any device state.
	 */
	public void relogin() {
		synchronized (this) {
			sendMessageToControllers(ServiceMsg.ON_MSG_CHANGELOGIN, true, 0, "");
		}
	}

	/**
	 * Reports false when no device is available. The description sent is whatever the service last
	 * recorded, since this path sets none itself.
	 */
	public void getConfigAsync() {
		new Thread(new Runnable() {
			public void run() {
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null) {
					result = getConfig(dev);
				}
				sendMessageToControllers(ServiceMsg.ON_MSG_GETTING_ALL_CONFIG_INFO, result, 0,
						getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Blocking and package-visible. It returns true only for a non-empty reply that parses as
	 * JSON.
	 */
	boolean getConfig(RouteDevice dev) {
		boolean result = false;
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		String resp = HttpHelper.getInstance().get(urlRequest);
		if (resp != null && !resp.isEmpty()) {
			JSONObject root;
			try {
				root = new JSONObject(resp);
				// dev.root is replaced before getSysParam runs, so that call sees the new reply; a
				// parse failure leaves the old root in place.
				dev.root = root;
			} catch (JSONException e) {
				return result;
			}
			dev.getSysParam();
			result = true;
		}
		return result;
	}

	/**
	 * The indication value computed by checkLogin travels as the message's integer argument.
	 */
	public void checkLoginAsync(final RouteDevice dev) {
		new Thread(new Runnable() {
			public void run() {
				boolean result = checkLogin(dev);
				sendMessageToControllers(ServiceMsg.ON_MSG_FIRSTLOGING, result, getIndication(),
						getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Fails early when neither WAN nor LAN is reachable. Otherwise result is true for any
	 * non-empty reply, even one that doesn't parse.
	 */
	private boolean checkLogin(RouteDevice dev) {
		boolean result = false;
		if (this.resolveiNetHostAddress(dev)) {
			boolean needChangePassword = false;
			boolean accessSuccess = false;
			boolean isLogin = false;
			String urlRequest = dev.routeHostCGI() + "/login_cgi?action=checklogin";
			String resp = HttpHelper.getInstance().get(urlRequest);
			if (resp != null && !resp.isEmpty()) {
				JSONObject root;
				accessSuccess = true;
				try {
					root = new JSONObject(resp);
					needChangePassword = root.getBoolean("new_password");
					isLogin = root.getBoolean("logged");
				} catch (JSONException e) {
					needChangePassword = false;
				}
			} else {
				accessSuccess = false;
				this.setOperationResultDescription(BaseConst.NET_ACCCESS_EXCEPTION);
			}
			if (accessSuccess) {
				dev.setLogged(isLogin);
				// Indication 1 tells controllers the router wants a new password; 0 means a normal
				// login can follow.
				if (needChangePassword) {
					this.setIndication(1);
				} else {
					this.setIndication(0);
				}
				result = true;
			}
		}
		return result;
	}

	public void firstLoginAsync(final RouteDevice dev,
			final String routePassword, final String sysPassword) {
		new Thread(new Runnable() {
			public void run() {
				boolean result = firstLogin(dev, routePassword, sysPassword);
				sendMessageToControllers(ServiceMsg.ON_MSG_WAIT_WIFI_STARTUP, result, 0,
						getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Sends the new router and system passwords with a 10000 ms timeout. On success the router
	 * password is stored on the device.
	 */
	private boolean firstLogin(RouteDevice dev, String routePassword,
			String sysPassword) {
		boolean result;
		String urlRequest = dev.routeHostCGI() + "/login_cgi";
		NameValuePair param1 = new BasicNameValuePair("action", "newpassword");
		NameValuePair param2 = new BasicNameValuePair("code", dev.getCode());
		NameValuePair param3 = new BasicNameValuePair("password", routePassword);
		NameValuePair param4 = new BasicNameValuePair("root_password",
				sysPassword);
		boolean loginResult = false;
		String resp = HttpHelper.getInstance().postWithTimeout(urlRequest,
				10000, param1, param2, param3, param4);
		// A reply with success false carries an error text that becomes the operation description.
		if (resp != null && !resp.isEmpty()) {
			try {
				JSONObject root = new JSONObject(resp);
				loginResult = root.getBoolean("success");
				if (!loginResult) {
					String errReason = root.getString("error");
					this.setOperationResultDescription(errReason);
				}
			} catch (JSONException e) {
				loginResult = false;
			}
		} else {
			// A missing or empty reply is taken as success here, unlike login(), and the password
			// is still stored.
			loginResult = true;
		}
		if (loginResult == true) {
			dev.setPwd(routePassword);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Only posts the auto-login message with a true result; no request is made.
	 */
	public void updateStatus() {
		sendMessageToControllers(ServiceMsg.ON_MSG_LOGING_AUTO, true, 0, "");
	}

	/**
	 * Order matters here: config is fetched only after a successful login. Storage, video and
	 * download data are then refreshed for that device. isAuto chooses message 3 over 16.
	 */
	public void loginAsync(final RouteDevice dev, final String password,
			final boolean isAuto) {
		new Thread(new Runnable() {
			public void run() {
				boolean result = login(dev, password);
				if (result) {
					getConfig(dev);

					StorageService.getInstance().reset();
					StorageService.getInstance().getPartitions();

					VideoService.getInstance().reset();
					VideoService.getInstance().getVideos(dev);
					DownloadService.getInstance().queryAllTask2();
				} else {
					// The failure text is kept on the device so it can be shown for that device
					// later.
					dev.setErrorDescription(getOperationResultDescription());
				}
				if (isAuto)
					sendMessageToControllers(ServiceMsg.ON_MSG_LOGING_AUTO, result, 0,
							getOperationResultDescription());
				else
					sendMessageToControllers(ServiceMsg.ON_MSG_LOGING, result, 0,
							getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * The router code and password are posted as form fields. Only a reply with success true marks
	 * the device logged in, stores the password and saves, so that password persists.
	 */
	private boolean login(RouteDevice dev, String password) {
		boolean result;
		String urlRequest = dev.routeHostCGI() + "/login_cgi?action=login";
		NameValuePair param1 = new BasicNameValuePair("code", dev.getCode());
		NameValuePair param2 = new BasicNameValuePair("password", password);
		boolean loginResult = false;
		String resp = HttpHelper.getInstance().post(urlRequest, param1, param2);
		if (resp != null && !resp.isEmpty()) {
			try {
				JSONObject root = new JSONObject(resp);
				loginResult = root.getBoolean("success");
				if (!loginResult) {
					String errReason = root.getString("error");
					this.setOperationResultDescription(errReason);
				}
			} catch (JSONException e) {
				loginResult = false;
			}
		} else {
			// No reply is reported as a network access failure, the same text checkLogin uses.
			this.setOperationResultDescription(BaseConst.NET_ACCCESS_EXCEPTION);
			loginResult = false;
		}
		if (loginResult == true) {
			dev.setPwd(password);
			dev.setLogged(true);
			// save() takes the instance lock from this worker thread.
			save();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * After a successful reset request, controllers are notified only after 30000 ms (1000 * 30),
	 * not as soon as the request returns.
	 */
	public void rebootAsync() {
		new Thread(new Runnable() {
			public void run() {
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null) {
					result = reboot(dev);
					if (result)
						try {
							Thread.sleep(1000 * 30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
				sendMessageToControllers(ServiceMsg.ON_MSG_CONFIG_REBOOT, result, 0,
						getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Any non-empty reply counts as success; its content isn't parsed.
	 */
	private boolean reboot(RouteDevice dev) {
		boolean result;
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		NameValuePair param1 = new BasicNameValuePair("action", "reset");
		String resp = HttpHelper.getInstance().post(urlRequest, param1);
		if (resp != null && !resp.isEmpty()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Tries WAN by resolving the device's DNS URL, then LAN by pinging its local IP with a 5000 ms
	 * limit. Returns false only when both fail, and stores both flags on the device.
	 */
	boolean resolveiNetHostAddress(RouteDevice dev) {
		boolean result = true;
		boolean isWanReachable = false;
		boolean isLanReachable = false;
		try {
			String dnsUrl = dev.getDnsUrl();
			String wanUrl = HttpHelper.getInstance().resolveDns(dnsUrl);
			if (wanUrl != null && !wanUrl.isEmpty()) {
				String[] ss = wanUrl.split(":");
				String wanIp = ss[1].substring(2, ss[1].length());
				isWanReachable = true;
				dev.setWanUrl(wanUrl);
				dev.setWanIp(wanIp);
			} else {
				// When resolution gives nothing, a WAN IP stored earlier still counts as
				// reachable.
				if (!dev.getWanIp().isEmpty())
					isWanReachable = true;
			}

		} catch (IOException ex) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			InetAddress address = InetAddress.getByName(dev.getLocalIp());
			// isReachable may use ICMP or a TCP echo attempt; either way it gives up after 5
			// seconds.
			isLanReachable = address.isReachable(5 * 1000);

		} catch (IOException ex) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isWanReachable && !isLanReachable) {
			this.setOperationResultDescription(BaseConst.NET_ACCCESS_EXCEPTION);
		}
		dev.isWanReachable = isWanReachable;
		dev.isLanReachable = isLanReachable;
		if (!isWanReachable && !isLanReachable)
			result = false;

		return result;
	}

	/**
	 * Reloads config after the update whatever the outcome, and always reports true to
	 * controllers.
	 */
	public void setWifiConfigAsync(final SparseArray<BaseConfigItem> map) {
		new Thread(new Runnable() {
			public void run() {
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				if (dev != null) {
					setWifiConfig(dev, map);
					getConfig(dev);
				}
				sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_WIFI_CONFIG_INFO, true, 0,
						getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Reads SSID, key, mode and LAN IP from the form map, which must hold items for those ids.
	 * Channel and encryption are resent from the device's current values, so they don't change.
	 */
	private boolean setWifiConfig(RouteDevice dev,
			SparseArray<BaseConfigItem> map) {
		boolean result = false;
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		String ssid = map.get(R.id.wifi_ssid).valueString();
		String ip = map.get(R.id.lan_ipaddr).valueString();
		NameValuePair param1 = new BasicNameValuePair("action", "updatewifi");
		NameValuePair param2 = new BasicNameValuePair("submit", "Apply");
		NameValuePair param3 = new BasicNameValuePair("wifi-ssid", ssid);
		NameValuePair param4 = new BasicNameValuePair("wifi-key", map
				.get(R.id.wifi_key).valueString());
		NameValuePair param5 = new BasicNameValuePair("wifi-mode", map
				.get(R.id.wifi_mode).valueString());
		NameValuePair param6 = new BasicNameValuePair("lan-ipaddr", ip);
		NameValuePair param7 = new BasicNameValuePair("wifi-channel",
				dev.getWifiChannel());
		NameValuePair param8 = new BasicNameValuePair("wifi-encryption",
				dev.getWifiEncryptMode());

		String resp = HttpHelper.getInstance().postWithTimeout(urlRequest,
				20000, param1, param2, param3, param4, param5, param6, param7,
				param8);
		// The new LAN IP is stored on the device before the reply is checked, so it changes even
		// when the request fails.
		if (!ip.isEmpty() && !ip.equalsIgnoreCase(dev.getLocalIp())) {
			dev.setLocalIp(ip);
		}
		if (resp != null && !resp.isEmpty()) {
			try {
				JSONObject json = new JSONObject(resp);
				result = json.getBoolean("success");
				if (!result) {
					String errReason = json.getString("error");
					this.setOperationResultDescription(errReason);
				}
				result = true;
			} catch (JSONException e) {
				return result;
			}
			// Changing Wi-Fi settings marks the device logged out and records the new SSID.
			dev.setLogged(false);
			dev.setSsid(ssid);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Config is refetched only when the update succeeded.
	 */
	public void setSysConfigAsync(final SparseArray<BaseConfigItem> map) {
		new Thread(new Runnable() {
			public void run() {
				boolean result = false;
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				if (dev != null) {
					result = setSysConfig(dev, map);
					if (result) {
						getConfig(dev);
					}
				}
				sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_SYS_CONFIG_INFO, result, 0,
						getOperationResultDescription());
			}
		}).start();

	}

	/**
	 * Same flow as setSysConfigAsync, with proto choosing which WAN fields are sent.
	 */
	public void setWanConfigAsync(final String proto,
			final SparseArray<BaseConfigItem> map) {
		new Thread(new Runnable() {
			public void run() {
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null) {
					result = setWanConfig(dev, proto, map);
					if (result) {
						getConfig(dev);
					}
				}
				sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_WAN_CONFIG_INFO, result, 0,
						getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Compares proto case-insensitively against dhcp, static, pppoe and wifi; any other value
	 * returns false without a request. dhcp and static use the plain post, while pppoe and wifi
	 * use a 10000 ms timeout.
	 */
	private boolean setWanConfig(RouteDevice dev, String proto,
			SparseArray<BaseConfigItem> map) {
		boolean result = false;
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		String resp = null;
		if (proto.equalsIgnoreCase("dhcp")) {
			NameValuePair param1 = new BasicNameValuePair("action", "updatewan");
			NameValuePair param2 = new BasicNameValuePair("wan-proto", "dhcp");
			resp = HttpHelper.getInstance().post(urlRequest, param1, param2);
		} else if (proto.equalsIgnoreCase("static")) {
			NameValuePair param1 = new BasicNameValuePair("action", "updatewan");
			NameValuePair param2 = new BasicNameValuePair("wan-proto", "static");
			NameValuePair param3 = new BasicNameValuePair("wan-ipaddr",
					map.get(R.id.ipaddr).valueString());
			NameValuePair param4 = new BasicNameValuePair("wan-gateway",
					map.get(R.id.gateway).valueString());
			NameValuePair param5 = new BasicNameValuePair("wan-dns",
					map.get(R.id.dns).valueString());
			resp = HttpHelper.getInstance().post(urlRequest, param1, param2,
					param3, param4, param5);
		} else if (proto.equalsIgnoreCase("pppoe")) {
			NameValuePair param1 = new BasicNameValuePair("action", "updatewan");
			NameValuePair param2 = new BasicNameValuePair("wan-proto", "pppoe");
			NameValuePair param3 = new BasicNameValuePair("wan-username",
					map.get(R.id.username).valueString());
			NameValuePair param4 = new BasicNameValuePair("wan-password",
					map.get(R.id.password).valueString());
			resp = HttpHelper.getInstance().postWithTimeout(urlRequest, 10000,
					param1, param2, param3, param4);
		} else if (proto.equalsIgnoreCase("wifi")) {
			// The map item for R.id.ssid must be a SpinnerConfigItem or the cast throws.
			SpinnerConfigItem sci = (SpinnerConfigItem) map.get(R.id.ssid);
			int index = sci.getSelectItemIndex();
			// Used when no scan result is held; otherwise the selected spinner index must line up
			// with the hotspot order from scanWifi.
			String encryption = "psk-mixed";
			if (wifiHotspots != null) {
				encryption = wifiHotspots.getSpot(index).getEncryption();
			}
			NameValuePair param1 = new BasicNameValuePair("action", "updatewan");
			NameValuePair param2 = new BasicNameValuePair("wan-proto", "wifi");
			NameValuePair param3 = new BasicNameValuePair("wan-ssid",
					sci.valueString());
			NameValuePair param4 = new BasicNameValuePair("wan-key", map.get(
					R.id.password_repeator).valueString());
			NameValuePair param5 = new BasicNameValuePair("wan-encryption",
					encryption);
			resp = HttpHelper.getInstance().postWithTimeout(urlRequest, 10000,
					param1, param2, param3, param4, param5);
		} else {
			return result;
		}
		if (resp != null && !resp.isEmpty()) {
			try {
				JSONObject json = new JSONObject(resp);
				result = json.getBoolean("success");
				if (!result) {
					String errReason = json.getString("error");
					this.setOperationResultDescription(errReason);
				}
			} catch (JSONException e) {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Posts the DDNS port, DDNS password and video port. On success the device is logged out and
	 * its stored password cleared, so a new login is needed.
	 */
	private boolean setSysConfig(RouteDevice dev,
			SparseArray<BaseConfigItem> map) {
		boolean result = false;
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		NameValuePair param1 = new BasicNameValuePair("action",
				"updateportnpass");
		NameValuePair param2 = new BasicNameValuePair("ddns-port", map.get(
				R.id.sys_port).valueString());
		NameValuePair param3 = new BasicNameValuePair("ddns-password", map.get(
				R.id.inet_password).valueString());
		NameValuePair param4 = new BasicNameValuePair("video-port", map.get(
				R.id.video_port).valueString());

		// Equal ports are refused locally: "8080" for both fails here without contacting the
		// router.
		if (param2.getValue().equalsIgnoreCase(param4.getValue())) {
			this.setOperationResultDescription(Const.INET_SERVICE_PORT_NOIDENTICAL);
			result = false;
		} else {
			String resp = HttpHelper.getInstance().postWithTimeout(urlRequest,
					10000, param1, param2, param3, param4);
			if (resp != null && !resp.isEmpty()) {
				try {
					JSONObject json = new JSONObject(resp);
					result = json.getBoolean("success");
					if (!result) {
						String errReason = json.getString("error");
						this.setOperationResultDescription(errReason);
					}
					if (!result)
						return result;
				} catch (JSONException e) {
					return false;
				}
				// Reached only when success was true; a false result returned above without
				// touching login state.
				dev.setLogged(false);
				dev.setPwd("");
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * The scan result is kept in wifiHotspots for later reads through getWifiHotspots and
	 * setWanConfig.
	 */
	public void scanWifiAsync() {
		new Thread(new Runnable() {
			public void run() {
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null) {
					result = scanWifi(dev);
				}
				sendMessageToControllers(ServiceMsg.ON_MSG_GETTING_SCANWIFI_LIST_INFO, result, 0,
						getOperationResultDescription());
			}
		}).start();
	}

	private boolean scanWifi(RouteDevice dev) {
		boolean result = false;
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		NameValuePair param1 = new BasicNameValuePair("action", "scanwifi");
		String resp = HttpHelper.getInstance().get(urlRequest, param1);
		if (resp != null && !resp.isEmpty()) {
			try {
				JSONObject json = new JSONObject(resp);
				// wifiHotspots is replaced only when the reply parses, so a failed scan keeps the
				// previous list.
				this.setWifiHotspots(new WifiHotspots(json));
				result = true;
			} catch (JSONException e) {
				return result;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Writes DDNS names joined by newlines under "devices" in the gl.inet.devices file. Each
	 * device saves its own fields into a file named by its DDNS, and curIndex is written last.
	 */
	public void save() {
		synchronized (this) {
			StringBuffer sb = new StringBuffer();
			int i;
			for (i = 0; i < deviceList.size(); i++) {
				RouteDevice dev = deviceList.get(i);
				sb.append(dev.getDdns());
				sb.append("\n");
			}
			// Drops the trailing newline: "a\nb\n" becomes "a\nb", which load() splits back into
			// two names.
			if (sb.length() > 1)
				sb.setLength(sb.length() - 1);
			// getActivity() must return a live Context, or this call fails.
			SharedPreferences config = getActivity().getSharedPreferences(
					"gl.inet.devices", Context.MODE_PRIVATE);
			config.edit().putString("devices", sb.toString())
					.commit();
			for (i = 0; i < deviceList.size(); i++) {
				RouteDevice dev = deviceList.get(i);
				SharedPreferences device = getActivity().getSharedPreferences(
						dev.getDdns(), Context.MODE_PRIVATE);
				dev.save(device);
			}
			// A second commit, so the device list and index are stored in separate writes.
			config.edit()
					.putString("curIndex",
							String.valueOf(currentDeviceIndex)).commit();
		}
	}

	/**
	 * Runs load() off the calling thread; no message reports when it finishes, apart from those
	 * addDevice sends.
	 */
	public void loadDeviceAsync() {
		new Thread(new Runnable() {
			public void run() {
				load();
			}
		}).start();
	}

	/**
	 * Clears both collections, then rebuilds them through addDevice, which rejects repeated names
	 * and saves once per device. The saved index is restored afterwards.
	 */
	public void load() {
		synchronized (this) {
			deviceList.clear();
			deviceMap.clear();
			SharedPreferences config = getActivity().getSharedPreferences(
					"gl.inet.devices", Context.MODE_PRIVATE);
			String devicesStrings = config.getString(
					"devices", "");
			if (!devicesStrings.isEmpty()) {
				// Read first: addDevice() saves, which stores the index it has then (0).
				String curIndex = config.getString(
						"curIndex", "");
				String[] deviceDdns = devicesStrings.split("\n");
				for (int i = 0; i < deviceDdns.length; i++) {
					String ddns = deviceDdns[i];
					RouteDevice dev = new RouteDevice();
					SharedPreferences device = getActivity()
							.getSharedPreferences(ddns, Context.MODE_PRIVATE);
					dev.load(device);
					// Each call also sends ON_MSG_ADDDEVICE to controllers and rewrites the stored
					// list.
					addDevice(dev);
				}
				// A missing or non-numeric curIndex leaves no device selected.
				try {
					this.currentDeviceIndex = Integer.valueOf(curIndex);
				} catch (Exception ex) {
					this.currentDeviceIndex = -1;
				}

			}
		}
	}

	/**
	 * Ignored for -1 or an empty list. Controllers are asked to log in again when the selection
	 * changes, or when the same device is picked again while logged out.
	 */
	public void setCurrentDeviceIndex(int index) {
		synchronized (this) {
			if (deviceList.size() != 0 && index != -1) {

				// No current device after the current one was deleted
				RouteDevice curDev = currentDeviceIndex != -1 ? deviceList
						.get(currentDeviceIndex) : null;

				// Selecting the device already current and logged in just keeps it without a new
				// login prompt.
				if (currentDeviceIndex != index
						|| (index == currentDeviceIndex && (curDev != null && curDev
								.isLogged() == false))) {

					// The newly selected device is marked logged out with its old error text
					// cleared before controllers get the message.
					RouteDevice dev = deviceList.get(index);
					dev.setLogged(false);
					dev.setErrorDescription("");
					sendMessageToControllers(ServiceMsg.ON_MSG_CHANGELOGIN, true, 0, "");
				}
				// Stored without a range check; a bad index fails later in getDevice.
				currentDeviceIndex = index;
			}
		}
	}

	public int deviceCount() {
		synchronized (this) {
			return deviceList.size();
		}
	}

	/**
	 * Lazy singleton; the class lock makes concurrent first calls create one instance.
	 */
	public static synchronized RouteService getInstance() {
		if (instance == null)
			instance = new RouteService();
		return instance;
	}

	/**
	 * Returns false and reports failure when a device with the same DDNS already exists. Otherwise
	 * it adds the device to both collections, reports success, then saves.
	 */
	public boolean addDevice(RouteDevice dev) {
		boolean result = false;
		synchronized (this) {
			RouteDevice findDev = deviceMap.get(dev.getDdns());
			if (findDev != null) {
				sendMessageToControllers(ServiceMsg.ON_MSG_ADDDEVICE, false, 0, "");
			} else {
				deviceMap.put(dev.getDdns(), dev);
				deviceList.add(dev);
				// The first device added becomes current automatically.
				if (deviceList.size() == 1)
					this.currentDeviceIndex = 0;
				sendMessageToControllers(ServiceMsg.ON_MSG_ADDDEVICE, true, 0, "");
				save();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Names come back in list order, so array positions match device indexes.
	 */
	public String[] getDeviceNames() {
		synchronized (this) {
			String[] names = new String[deviceList.size()];
			for (int i = 0; i < deviceList.size(); i++) {
				RouteDevice dev = deviceList.get(i);
				names[i] = dev.getDdns();
			}
			return names;
		}
	}

	public ArrayList<RouteDevice> getDeviceList2() {
		return deviceList;
	}

	/**
	 * Returns null rather than an empty list when no devices exist; callers must check for it.
	 */
	public ArrayList<HashMap<String, Object>> getDeviceList() {
		synchronized (this) {
			if (deviceMap.size() != 0) {
				ArrayList<HashMap<String, Object>> devices = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < deviceList.size(); i++) {
					RouteDevice dev = deviceList.get(i);
					devices.add(dev.getData());
				}
				return devices;
			}
			return null;
		}
	}

	/**
	 * Calling getCurrentRouteDevice may select index 0 as a side effect. With no device, a
	 * notification is shown and false returned.
	 */
	public boolean hasSelectiNet() {
		boolean result = false;
		if (this.getCurrentRouteDevice() == null) {
			GuiUntil.applyNotify(getActivity(),
					Const.INET_HOME_NOINETAVAIALBE, false);
		} else
			result = true;
		return result;
	}

	public WifiHotspots getWifiHotspots() {
		return wifiHotspots;
	}

	public void setWifiHotspots(WifiHotspots wifiHotspots) {
		this.wifiHotspots = wifiHotspots;
	}

	/**
	 * Shows a notification and returns false when the list is empty.
	 */
	public boolean checkDeviceUI() {
		boolean result = false;
		if (this.empty()) {
			GuiUntil.applyNotify(getActivity(), Const.INET_NO_ROUTE_AVAILABLE,
					false);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Same test as empty(): true only when no device has been added.
	 */
	public boolean isFirst() {
		return this.deviceList.size() < 1;
	}
}
