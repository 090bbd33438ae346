/*
 * Keeps an ordered list of known routers, tracks which one is current, persists them in shared
 * preferences, and sends HTTP requests to each router's CGI endpoints to log in, read and write
 * settings, reboot, switch wifi and scan for stations. Each public method ending in Async starts
 * its own thread, runs a private request method, then reports to controllers with a ServiceMsg
 * code, a success flag and the service's operation result description. The device list, the name
 * map and the current index are guarded by synchronizing on the one instance handed out by
 * getInstance. deleteDevice, setCurrentDeviceIndex and a successful login write the list back
 * through save, while addDevice does not. load must run before stored devices appear, and save,
 * load and the notice helpers all need an activity from getActivity.
 */
package gl.inet.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.base.BaseService;
import gl.inet.base.GuiUtil;
import gl.inet.base.SpinnerConfigItem;
import gl.inet.download.DownloadService;
import gl.inet.home.R;
import gl.inet.monitor.VideoService;
import gl.inet.router.WifiHotspots;
import gl.inet.storage.StorageService;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteService extends BaseService
{

	/**
	 * Index from ddns name to device, used by addDevice to reject a second device with the same
	 * name; deleteDevice removes entries from it and deviceList together so the two stay in step.
	 */
	private HashMap<String, RouteDevice>	deviceMap	= new HashMap<String, RouteDevice>();
	/**
	 * Display and storage order of devices; every device index used by this class, including
	 * currentDeviceIndex, is a position in this list.
	 */
	private ArrayList<RouteDevice>			deviceList	= new ArrayList<RouteDevice>();

	/**
	 * -1 means no device is selected; getCurrentRouteDevice and load replace -1 with 0 whenever
	 * the list is non-empty.
	 */
	private int								currentDeviceIndex	= -1;
	/**
	 * Only read and written through isAutoLogin and setAutoLogin; no request in this class
	 * consults it.
	 */
	private boolean							isAutoLogin			= true;

	private WifiHotspots					wifiHotspots;

	/**
	 * Created lazily by the synchronized getInstance, which is the only place the private
	 * constructor is called.
	 */
	private static RouteService				instance;

	private RouteService()
	{
	}

	public boolean empty()
	{
		return this.deviceList.size() == 0;
	}

	/**
	 * Removes the device at index and shifts the current index so it keeps pointing at the same
	 * device, then persists. Example: with current 2, deleting 0 makes current 1; deleting 2 makes
	 * it -1; deleting 3 leaves it at 2. The boolean in ON_MSG_DELETEDEVICE is true only when the
	 * current device itself was removed.
	 */
	public void deleteDevice(int index)
	{
		synchronized (this)
		{
			RouteDevice dev = this.deviceList.get(index);
			if (dev != null)
			{
				// The map entry is removed by ddns before the list entry, so a later addDevice
				// with the same name is accepted again.
				this.deviceMap.remove(dev.getDdns());
				this.deviceList.remove(index);

				if (index == this.currentDeviceIndex)
				{
					this.currentDeviceIndex = -1; // appHome 删除后
													// getCurrentRouteDevice会默认找第一个。
					this.sendMessageToControllers(ServiceMsg.ON_MSG_DELETEDEVICE, true, 0, "");
				}
				else if (index < this.currentDeviceIndex)
				{
					this.currentDeviceIndex--;
					this.sendMessageToControllers(ServiceMsg.ON_MSG_DELETEDEVICE, false, 0, "");
				}
				else
				{
					this.sendMessageToControllers(ServiceMsg.ON_MSG_DELETEDEVICE, false, 0, "");
				}
				// Persists the shortened list and the adjusted index so a restart reloads the same
				// selection.
				save();
			}
		}
	}

	public RouteDevice getDevice(int index)
	{
		synchronized (this)
		{
			// Returns null for -1 or an empty list rather than calling get, which lets callers
			// pass the raw current index.
			return index == -1 || this.deviceList.size() == 0 ? null : this.deviceList.get(index);
		}
	}

	/**
	 * Besides reading, this selects device 0 when nothing is selected and the list is non-empty;
	 * the new index stays in memory until something calls save.
	 */
	public RouteDevice getCurrentRouteDevice()
	{
		synchronized (this)
		{
			if (this.currentDeviceIndex != -1)
			{
				return getDevice(this.currentDeviceIndex);
			}
			else
			{
				if (this.deviceList.size() > 0)
				{
					this.currentDeviceIndex = 0;
					return getDevice(this.currentDeviceIndex);
				}
				else
					return null;
			}
		}
	}

	/**
	 * Only broadcasts a logout message; the device list, selection and stored passwords are left
	 * as they are.
	 */
	@Override
	public void reset()
	{
		this.sendMessageToControllers(ServiceMsg.ON_MSG_LOGOUT, true, 0, "");
	}

	/**
	 * @return the currentDeviceIndex
	 */
	public int getCurrentDeviceIndex()
	{
		synchronized (this)
		{
			return this.currentDeviceIndex;
		}
	}

	/**
	 * Reports ON_MSG_GETTING_ALL_CONFIG_INFO with false and skips the request when no device is
	 * selected.
	 */
	public void getConfigAsync()
	{
		new Thread(new Runnable() {
			public void run()
			{
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null)
					result = getConfig(dev);
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_GETTING_ALL_CONFIG_INFO, result, 0,
						RouteService.this.getOperationResultDescription());
			}

		}).start();
	}

	/**
	 * Fetches the router's full settings as JSON and keeps them in dev.root, then fills the
	 * version fields and lets the device parse system values. A response that is not JSON returns
	 * false and leaves the earlier dev.root, version and system values untouched.
	 */
	public boolean getConfig(RouteDevice dev)
	{
		boolean result = false;
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		String resp = HttpService.getInstance().get(urlRequest);
		if (resp != null && !resp.isEmpty())
		{

			try
			{
				dev.root = new JSONObject(resp);
			}
			catch (JSONException e)
			{
				return result;
			}
			// Runs only after dev.root holds the new document, so getSysParam reads the fresh
			// settings rather than the previous ones.
			getVersion(dev);
			dev.getSysParam();
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns true only when the current firmware string sorts after "1.072"; otherwise it shows a
	 * notice with the version and an upgrade hint. Returns false without a notice when no device
	 * is selected.
	 */
	public boolean checkVerison171(){
		boolean result = false;
		RouteDevice dev = getCurrentRouteDevice();
		if(dev!=null){
			// String order, not numeric: "1.073" passes, "1.072" fails, and "1.1" passes because
			// '1' sorts after '0' in the third character.
			if(dev.getVersion().compareTo("1.072") > 0){
				result = true;
			}else{
				Activity av = getActivity();
				GuiUtil.applyNotify(
						av,
						av.getString(R.string.INET_ROUTER_FIRMWARE_VERSION)
								+ dev.getVersion() + "，"
								+ av.getString(R.string.INET_ROUTER_FIRMWARE_UPGRADE_1073),
						true);
			}
		}
		return result;
	}

	/**
	 * Checks that the router can be reached at all before asking its login state; the message
	 * carries getIndication, which is 1 when the router asks for a new password and 0 otherwise.
	 */
	public void checkLoginAsync(final RouteDevice dev)
	{

		new Thread(new Runnable() {
			public void run()
			{

				// Also records isWanReachable and isLanReachable on dev, which checkLogin uses to
				// choose its single retry.
				boolean result = resolveiNetHostAddress(dev);
				if (result)
				{
					result = checkLogin(dev, false);
				}
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_FIRSTLOGING, result, getIndication(),
						getOperationResultDescription());
			}
		}).start();
	}
	

	/**
	 * Asks the router whether it is logged in and whether it wants a new password, trying the
	 * other access type once if the first request gets no answer. retried stops the recursion
	 * after one switch. A reply that is not valid JSON still counts as reached: the device is
	 * marked not logged in, indication 0, result true.
	 */
	private boolean checkLogin(RouteDevice dev, boolean retried)
	{
		boolean result = true;
		boolean needChangePassword = false;
		boolean isLogin = false;
		boolean accessSuccess = false;
		String urlRequest = dev.routeHostCGI() + "/login_cgi?action=checklogin";
		String resp = HttpService.getInstance().get(urlRequest);
		if (resp == null || resp.isEmpty())
		{
			// Example: access type 1 with no reply and isLanReachable set switches dev to type 0
			// and asks again; if that also fails, retried is true and the network error
			// description is set.
			if (!retried && dev.getAccessType() == 1 && dev.isLanReachable)
			{
				dev.setAccessType(0);
				return checkLogin(dev, true);
			}
			else if (!retried && dev.getAccessType() == 0 && dev.isWanReachable)
			{
				dev.setAccessType(1);
				return checkLogin(dev, true);
			}
			else
				setOperationResultDescription(BaseConst.NET_ACCCESS_EXCEPTION);
		}
		else
		{
			accessSuccess = true;
			try
			{
				// If "new_password" parses but "logged" is missing, the catch resets
				// needChangePassword and isLogin stays false.
				JSONObject root = new JSONObject(resp);
				needChangePassword = root.getBoolean("new_password");
				isLogin = root.getBoolean("logged");
			}
			catch (JSONException e)
			{
				needChangePassword = false;
			}
		}

		// Logged state and indication change only when the router answered; on a network failure
		// dev keeps its previous logged flag.
		if (accessSuccess)
		{
			dev.setLogged(isLogin);
			if (needChangePassword)
				setIndication(1);
			else
				setIndication(0);
		}
		else
			result = false;

		return result;
	}

	/**
	 * Completion is reported as ON_MSG_WAIT_WIFI_STARTUP, with the success flag of firstLogin.
	 */
	public void firstLoginAsync(final RouteDevice dev, final String routePassword, final String sysPassword)
	{
		new Thread(new Runnable() {
			public void run()
			{
				boolean result = firstLogin(dev, routePassword, sysPassword);
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_WAIT_WIFI_STARTUP, result, 0,
						RouteService.this.getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Sets the router password and system password together through action newpassword, with the
	 * device code to authorize it. On success only the router password is stored on dev; unlike
	 * login this neither marks the device logged in nor calls save.
	 */
	private boolean firstLogin(RouteDevice dev, String routePassword, String sysPassword)
	{
		String urlRequest = dev.routeHostCGI() + "/login_cgi";

		NameValuePair param1 = new BasicNameValuePair("action", "newpassword");
		NameValuePair param2 = new BasicNameValuePair("code", dev.getCode());
		NameValuePair param3 = new BasicNameValuePair("password", routePassword);
		NameValuePair param4 = new BasicNameValuePair("root_password", sysPassword);
		// Uses a 10000 ms timeout instead of the default post.
		String resp = HttpService.getInstance().postWithTimeout(urlRequest, 10000, param1,
				param2, param3, param4);
		boolean loginResult = false;

		if (resp != null && !resp.isEmpty())
		{

			try
			{
				JSONObject root = new JSONObject(resp);
				loginResult = root.getBoolean("success");
				if (!loginResult)
					setOperationResultDescription(root.getString("error"));
			}
			catch (JSONException e)
			{
				loginResult = false;
			}
		}
		else
			setOperationResultDescription(BaseConst.NET_ACCCESS_EXCEPTION);
		// A reply with success false has already stored the router's "error" text as the
		// description; a malformed reply returns false without changing it.
		if (loginResult)
		{
			dev.setPwd(routePassword);
		}
		else
			return false;

		return true;
	}

	/**
	 * Sends the automatic-login message with success and no request, so controllers refresh as if
	 * an automatic login had succeeded.
	 */
	public void updateStatus()
	{
		this.sendMessageToControllers(ServiceMsg.ON_MSG_LOGING_AUTO, true, 0, "");
	}


	/**
	 * Clears storage and video state before querying again so lists from a previously selected
	 * device are not mixed in; the video query is scoped to dev.
	 */
	public void initLogMsg(RouteDevice dev)
	{
		// get init log ...
		StorageService.getInstance().reset();
		StorageService.getInstance().getPartitions();
		VideoService.getInstance().reset();
		VideoService.getInstance().getVideos(dev);
		DownloadService.getInstance().queryAllTask();
	}
	
	

	/**
	 * After a successful login the settings and the storage, video and download state are fetched
	 * on the same thread before controllers hear of it. isAuto only picks ON_MSG_LOGING_AUTO over
	 * ON_MSG_LOGING.
	 */
	public void loginAsync(final RouteDevice dev, final String password, final boolean isAuto)
	{
		new Thread(new Runnable() {
			public void run()
			{
				boolean result = login(dev, password);
				if (result)
				{
					// Its own result is ignored: the login is reported as successful even if
					// reading settings fails.
					getConfig(dev);
					initLogMsg(dev);
				}
				else
				{
					// The failure text is also kept on the device so it can be shown per device
					// later.
					dev.setErrorDescription(getOperationResultDescription());
				}
				if (isAuto)
					RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_LOGING_AUTO, result, 0,
							RouteService.this.getOperationResultDescription());
				else
					RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_LOGING, result, 0,
							RouteService.this.getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Posts the device code and password to login_cgi; a reply with success true stores the
	 * password, marks the device logged in and saves all devices.
	 */
	private boolean login(RouteDevice dev, String password)
	{
		boolean result = true;
		String urlRequest = dev.routeHostCGI() + "/login_cgi?action=login";
		NameValuePair param1 = new BasicNameValuePair("code", dev.getCode());
		NameValuePair param2 = new BasicNameValuePair("password", password);
		String resp = HttpService.getInstance().post(urlRequest, param1, param2);
		boolean loginResult = false;
		if (resp != null && !resp.isEmpty())
		{
			try
			{
				JSONObject root = new JSONObject(resp);
				loginResult = root.getBoolean("success");
				if (!loginResult)
					setOperationResultDescription(root.getString("error"));
			}
			catch (JSONException e)
			{
				loginResult = false;
			}
		}
		else
		{
			loginResult = false;
			setOperationResultDescription(BaseConst.NET_ACCCESS_EXCEPTION);
		}

		if (loginResult)
		{
			dev.setPwd(password);
			dev.setLogged(true);
			// Persists the password just accepted, so the saved device can be logged in again
			// later.
			save();
		}
		else
			return false;
		return true;
	}

	/**
	 * After a successful reset request the thread sleeps 30000 ms before reporting, so
	 * ON_MSG_CONFIG_REBOOT arrives about 30 seconds later; on interruption it reports at once.
	 */
	public void rebootAsync()
	{
		new Thread(new Runnable() {
			public void run()
			{
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null)
				{
					result = reboot(dev);
					if (result)
					{
						try
						{
							Thread.sleep(30000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_CONFIG_REBOOT, result, 0,
						RouteService.this.getOperationResultDescription());
			}

		}).start();
	}

	/**
	 * Any non-empty reply counts as success; the body is not parsed.
	 */
	private boolean reboot(RouteDevice dev)
	{
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		NameValuePair param1 = new BasicNameValuePair("action", "reset");
		String resp = HttpService.getInstance().post(urlRequest, param1);
		if (resp != null && !resp.isEmpty())
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * Reports with ON_MSG_CONFIG_WIFICTRL; dev is used as passed, not the current device.
	 */
	public void closewifiAsync(final RouteDevice dev, final boolean close)
	{
		new Thread(new Runnable() {
			public void run()
			{
				boolean result = closewifi(dev, close);
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_CONFIG_WIFICTRL, result, 0,
						RouteService.this.getOperationResultDescription());
			}

		}).start();
	}

	/**
	 * Reads version and version_new from firmware_cgi; if "version" parses but "version_new" is
	 * missing, only the version is updated.
	 */
	private void getVersion(RouteDevice dev)
	{
		String urlRequest = dev.routeHostCGI() + "/firmware_cgi?action=checkversion";
		String resp = HttpService.getInstance().post(urlRequest);
		if (resp != null && !resp.isEmpty())
		{
			try
			{
				JSONObject root = new JSONObject(resp);
				dev.setVersion(root.getString("version"));
				dev.setNewVersion(root.getString("version_new"));
			}
			catch (JSONException e)
			{

			}
		}
	}

	/**
	 * Success means only that the reply was non-empty.
	 */
	private boolean closewifi(RouteDevice dev, boolean close)
	{
		boolean result = true;
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		// true sends "Turn On" and false sends "Turn Off", and the same value is stored in
		// isWifiOpen on success.
		String param = close ? "Turn On" : "Turn Off";
		NameValuePair param1 = new BasicNameValuePair("action", "updatewifi");
		NameValuePair param2 = new BasicNameValuePair("submit", param);
		String resp = HttpService.getInstance().post(urlRequest, param1, param2);
		if (resp != null && !resp.isEmpty())
		{
			dev.isWifiOpen = close;
		}
		else
			result = false;
		return result;
	}

	/**
	 * Tests two routes to the router: resolving its DNS name to a WAN address, and pinging its
	 * local IP for up to 5000 ms. Both results are stored on dev, and it returns false, with the
	 * network error description, only when neither route works.
	 */
	boolean resolveiNetHostAddress(RouteDevice dev)
	{
		boolean result = true;
		boolean ddnsReachable = false;
		boolean lanipReachable = false;
		try
		{
			String dnsUrl = dev.getDnsUrl();
			String wanUrl = HttpService.getInstance().resolveDns(dnsUrl);
			Log.i("resolveiNetHostAddress", "dnsUrl ==" + dnsUrl);
			Log.i("resolveiNetHostAddress", "wanUrl ==" + wanUrl);
			if (wanUrl != null && !wanUrl.isEmpty())
			{
				String[] ss = wanUrl.split(":");
				String wanIp = ss[1].substring(2, ss[1].length());
				ddnsReachable = true;
				dev.setWanUrl(wanUrl);
				dev.setWanIp(wanIp);
			}
			else if (!dev.getWanIp().isEmpty())
			{
				// When resolution returns nothing, a WAN IP stored earlier still counts the WAN
				// route as reachable.
				ddnsReachable = true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.i("click", "!dev.isLogged() resolveiNetHostAddress ");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// Runs even when the WAN route already works, because checkLogin needs both flags to
			// pick its retry.
			lanipReachable = InetAddress.getByName(dev.getLocalIp()).isReachable(5000);
		}
		catch (IOException e)
		{

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.i("click", "!dev.isLogged() resolveiNetHostAddress ");
		}

		if (!ddnsReachable && !lanipReachable)
		{
			setOperationResultDescription(BaseConst.NET_ACCCESS_EXCEPTION);
		}

		dev.isWanReachable = ddnsReachable;
		dev.isLanReachable = lanipReachable;
		if (!ddnsReachable && !lanipReachable)
			return false;
		return result;
	}

	/**
	 * The settings are fetched again whether or not the update worked, unlike the system and WAN
	 * updates, which refresh only on success.
	 */
	public void setWifiConfigAsync(final SparseArray<BaseConfigItem> map)
	{
		new Thread(new Runnable() {
			public void run()
			{
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null)
				{
					result = RouteService.this.setWifiConfig(dev, map);
					getConfig(dev);
				}
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_WIFI_CONFIG_INFO, result, 0,
						RouteService.this.getOperationResultDescription());
			}

		}).start();
	}

	/**
	 * Sends SSID, key, mode and LAN IP from the form, plus channel and encryption from the
	 * device's current values, so those two stay unchanged. Each form field must be present in
	 * map, since valueString is called on each lookup result.
	 */
	private boolean setWifiConfig(RouteDevice dev, SparseArray<BaseConfigItem> map)
	{
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		String ssid = map.get(R.id.wifi_ssid).valueString();
		String ip = map.get(R.id.lan_ipaddr).valueString();

		NameValuePair param1 = new BasicNameValuePair("action", "updatewifi");
		NameValuePair param2 = new BasicNameValuePair("submit", "Apply");
		NameValuePair param3 = new BasicNameValuePair("wifi-ssid", ssid);
		NameValuePair param4 = new BasicNameValuePair("wifi-key", map.get(R.id.wifi_key).valueString());
		NameValuePair param5 = new BasicNameValuePair("wifi-mode", map.get(R.id.wifi_mode).valueString());
		NameValuePair param6 = new BasicNameValuePair("lan-ipaddr", ip);

		NameValuePair param7 = new BasicNameValuePair("wifi-channel", dev.getWifiChannel());
		NameValuePair param8 = new BasicNameValuePair("wifi-encryption", dev.getWifiEncryptMode());
		// Uses a 20000 ms timeout, longer than any other request here.
		String resp = HttpService.getInstance().postWithTimeout(urlRequest, 20000, param1,
				param2, param3, param4, param5, param6, param7, param8);
		
		// Runs before the reply is checked, so the new LAN IP is kept even when the request fails
		// or times out; an empty field or the same IP in another case leaves it alone.
		if(!ip.isEmpty()&&!ip.equalsIgnoreCase(dev.getLocalIp()))
			dev.setLocalIp(ip);
		
		if (resp != null && !resp.isEmpty())
		{
			try
			{
				JSONObject json = new JSONObject(resp);
				boolean result = json.getBoolean("success");
				if (!result)
				{
					String error = json.getString("error");
					setOperationResultDescription(error);
					return result;
				}
			}
			catch (JSONException e)
			{
				return false;
			}
			// After a successful response the device is marked logged out, so the next access logs
			// in again.
			dev.setLogged(false);
			dev.setSsid(ssid);
		}
		else
			return false;
		return true;
	}

	/**
	 * The settings are fetched again only when setSysConfig succeeded.
	 */
	public void setSysConfigAsync(final SparseArray<BaseConfigItem> map)
	{
		new Thread(new Runnable() {
			public void run()
			{
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null)
				{
					result = RouteService.this.setSysConfig(dev, map);
					if (result)
						getConfig(dev);
				}
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_SYS_CONFIG_INFO, result, 0,
						RouteService.this.getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * proto picks which fields of map are sent; the settings are fetched again only on success.
	 */
	public void setWanConfigAsync(final String proto, final SparseArray<BaseConfigItem> map)
	{
		new Thread(new Runnable() {
			public void run()
			{
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null)
				{
					result = RouteService.this.setWanConfig(dev, proto, map);
					if (result)
						getConfig(dev);
				}
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_WAN_CONFIG_INFO, result, 0,
						RouteService.this.getOperationResultDescription());
			}
		}).start();
	}

	/**
	 * Builds an updatewan request for one of four protocols, matched case-insensitively: dhcp,
	 * static, pppoe and wifi. Any other value returns false without a request and without setting
	 * a description. An empty or missing reply also returns false with the description unchanged.
	 */
	private boolean setWanConfig(RouteDevice dev, String proto, SparseArray<BaseConfigItem> map)
	{
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		String resp;
		if (proto.equalsIgnoreCase("dhcp"))
		{
			NameValuePair param1 = new BasicNameValuePair("action", "updatewan");
			NameValuePair param2 = new BasicNameValuePair("wan-proto", "dhcp");
			resp = HttpService.getInstance().post(urlRequest, param1, param2);
		}
		else if (proto.equalsIgnoreCase("static"))
		{
			NameValuePair param1 = new BasicNameValuePair("action", "updatewan");
			NameValuePair param2 = new BasicNameValuePair("wan-proto", "static");
			NameValuePair param3 = new BasicNameValuePair("wan-ipaddr", map.get(R.id.ipaddr)
					.valueString());
			NameValuePair param4 = new BasicNameValuePair("wan-gateway", map.get(R.id.gateway)
					.valueString());
			NameValuePair param5 = new BasicNameValuePair("wan-dns", map.get(R.id.dns).valueString());

			resp = HttpService.getInstance().post(urlRequest, param1, param2, param3, param4, param5);
		}
		else if (proto.equalsIgnoreCase("pppoe"))
		{
			NameValuePair param1 = new BasicNameValuePair("action", "updatewan");
			NameValuePair param2 = new BasicNameValuePair("wan-proto", "pppoe");
			NameValuePair param3 = new BasicNameValuePair("wan-username", map.get(R.id.username)
					.valueString());
			NameValuePair param4 = new BasicNameValuePair("wan-password", map.get(R.id.password)
					.valueString());
			resp = HttpService.getInstance().postWithTimeout(urlRequest, 10000, param1, param2,
					param3, param4);
		}
		else if (proto.equalsIgnoreCase("wifi"))
		{
			SpinnerConfigItem sci = (SpinnerConfigItem) map.get(R.id.ssid);
			String ssid = sci.valueString();
			// Used when the last scan does not hold the chosen station. Otherwise its encryption
			// is the one that scan found for that name.
			String encryption = "psk-mixed";
			// Takes the encryption from the last scan result whose name equals the chosen SSID; if
			// several match, the last one wins, and with no scan stored the default stays.
			if (wifiHotspots != null)
			{
				String[] names = wifiHotspots.getHotspotNames();
				for (int i = 0; i < names.length; i++)
					if (ssid.equals(names[i]))
						encryption = wifiHotspots.getSpot(i).getEncryption();
			}
			NameValuePair param1 = new BasicNameValuePair("action", "updatewan");
			NameValuePair param2 = new BasicNameValuePair("wan-proto", "wifi");
			NameValuePair param3 = new BasicNameValuePair("wan-ssid", ssid);
			NameValuePair param4 = new BasicNameValuePair("wan-key", map.get(R.id.password_repeator)
					.valueString());
			NameValuePair param5 = new BasicNameValuePair("wan-encryption", encryption);
			resp = HttpService.getInstance().postWithTimeout(urlRequest, 10000, param1, param2,
					param3, param4, param5);
		}
		else
			return false;
		boolean result = false;
		// The router's "error" text becomes the description only when it replies with success
		// false.
		if (resp != null && !resp.isEmpty())
		{
			try
			{
				JSONObject json = new JSONObject(resp);
				result = json.getBoolean("success");
				if (!result)
				{
					String error = json.getString("error");
					setOperationResultDescription(error);
				}
			}
			catch (JSONException e)
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Sends the service port, service password and video port. On success the device is marked
	 * logged out and its stored password cleared, so the next access needs a new login.
	 */
	private boolean setSysConfig(RouteDevice dev, SparseArray<BaseConfigItem> map)
	{
		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		NameValuePair param1 = new BasicNameValuePair("action", "updateportnpass");
		NameValuePair param2 = new BasicNameValuePair("ddns-port", map.get(R.id.sys_port).valueString());
		NameValuePair param3 = new BasicNameValuePair("ddns-password", map.get(R.id.inet_password)
				.valueString());
		NameValuePair param4 = new BasicNameValuePair("video-port", map.get(R.id.video_port)
				.valueString());
		// The two ports must differ before anything is sent. Example: "8080" for both is refused
		// with INET_SERVICE_PORT_NOIDENTICAL and no request.
		if (param2.getValue().equalsIgnoreCase(param4.getValue()))
		{
			setOperationResultDescription(Const.INET_SERVICE_PORT_NOIDENTICAL);
			return false;
		}

		String resp = HttpService.getInstance().postWithTimeout(urlRequest, 10000, param1,
				param2, param3, param4);
		if (resp != null && !resp.isEmpty())
		{
			try
			{
				JSONObject json = new JSONObject(resp);
				boolean result = json.getBoolean("success");
				if (!result)
				{
					String error = json.getString("error");
					setOperationResultDescription(error);
					return result;
				}
			}
			catch (JSONException e)
			{
				return false;
			}
			dev.setLogged(false);
			dev.setPwd("");
		}
		else
			return false;
		return true;
	}

	/**
	 * Reports ON_MSG_GETTING_SCANWIFI_LIST_INFO; results are read back through getWifiHotspots.
	 */
	public void scanWifiAsync()
	{
		new Thread(new Runnable() {
			public void run()
			{
				RouteDevice dev = RouteService.this.getCurrentRouteDevice();
				boolean result = false;
				if (dev != null)
				{
					result = RouteService.this.scanWifi(dev);
				}
				RouteService.this.sendMessageToControllers(ServiceMsg.ON_MSG_GETTING_SCANWIFI_LIST_INFO, result, 0,
						RouteService.this.getOperationResultDescription());
			}

		}).start();
	}

	private boolean scanWifi(RouteDevice dev)
	{

		String urlRequest = dev.routeHostCGI() + "/router_cgi";
		NameValuePair param1 = new BasicNameValuePair("action", "scanwifi");

		String resp = HttpService.getInstance().get(urlRequest, param1);
		if (resp != null && !resp.isEmpty())
		{
			try
			{
				JSONObject json = new JSONObject(resp);
				// Replaces the stored scan only when the reply parses, so a failed scan leaves the
				// previous list for setWanConfig to use.
				setWifiHotspots(new WifiHotspots(json));
			}
			catch (JSONException e)
			{
				return false;
			}
		}
		else
			return false;
		return true;
	}


	/**
	 * Writes the ddns names, one per line, under "devices" in the gl.inet.devices preferences,
	 * then each device into a preferences file named by its ddns, and finally the current index as
	 * a string under "curIndex".
	 */
	public void save()
	{
		synchronized (this)
		{
			int i;
			StringBuffer sb = new StringBuffer();
			for (i = 0; i < this.deviceList.size(); i++)
			{
				RouteDevice dev = this.deviceList.get(i);
				sb.append(dev.getDdns());
				sb.append("\n");
			}
			// Drops the trailing newline. Example: names "a" and "b" build "a\nb\n", which is
			// stored as "a\nb"; an empty list stores "".
			if (sb.length() > 1)
				sb.setLength(sb.length() - 1);

			SharedPreferences store = getActivity().getSharedPreferences("gl.inet.devices",
					Activity.MODE_PRIVATE);
			store.edit().putString("devices", sb.toString()).commit();

			for (i = 0; i < this.deviceList.size(); i++)
			{
				RouteDevice dev = this.deviceList.get(i);
				SharedPreferences device = getActivity().getSharedPreferences(dev.getDdns(),
						Activity.MODE_PRIVATE);
				dev.save(device);

			}

			store.edit().putString("curIndex", String.valueOf(this.currentDeviceIndex)).commit();
		}
	}

	/**
	 * Loads on a new thread and sends no message when done, so callers cannot tell when the list
	 * is ready.
	 */
	public void loadDeviceAsync()
	{
		new Thread(new Runnable() {
			public void run()
			{
				load();
			}
		}).start();
	}

	/**
	 * Rebuilds the list from what save wrote: split the names on newlines, load each device from
	 * its own preferences file, then restore the selection.
	 */
	public void load()
	{
		synchronized (this)
		{
			int i;
			this.deviceList.clear();
			this.deviceMap.clear();

			SharedPreferences store = getActivity().getSharedPreferences("gl.inet.devices",
					Activity.MODE_PRIVATE);
			String devicesStrings = store.getString("devices", "");

			if (devicesStrings.isEmpty())
				return;

			// Order in the stored string becomes list order, so the saved index refers to the same
			// device again.
			String deviceDdns[] = devicesStrings.split("\n");

			for (i = 0; i < deviceDdns.length; i++)
			{
				String ddns = deviceDdns[i];
				RouteDevice dev = new RouteDevice();
				SharedPreferences device = getActivity().getSharedPreferences(ddns, Activity.MODE_PRIVATE);
				dev.load(device);
				// Goes through addDevice, so each loaded device sends ON_MSG_ADDDEVICE and a
				// repeated ddns is skipped.
				addDevice(dev);
			}
			String curIndex = store.getString("curIndex", "");
			try
			{
				// If parsing fails, including for the "" default, the index keeps the value it had
				// before load.
				this.currentDeviceIndex = Integer.valueOf(curIndex);
			}
			catch (Exception e)
			{
			}
			// A non-empty list never ends with -1 selected, and an empty one always does.
			if (this.deviceList.size() > 0)
			{
				if (this.currentDeviceIndex == -1)
					this.currentDeviceIndex = 0;
			}
			else
				this.currentDeviceIndex = -1;
		}
	}


	/**
	 * Selects the device at index and persists it; -1 and an empty list are ignored. When the
	 * selection changes, or the present device is not logged in, the target is marked logged out,
	 * its error text cleared and ON_MSG_CHANGELOGIN sent so controllers log in again.
	 */
	public void setCurrentDeviceIndex(int index)
	{
		synchronized (this)
		{

			if (this.deviceList.size() == 0 || index == -1)
				return;
			RouteDevice curDev = null;
			// The catch covers a current index of -1, leaving curDev null so only the index
			// comparison decides.
			try
			{
				curDev = this.deviceList.get(this.currentDeviceIndex);
			}
			catch (Exception e)
			{
			}
			if (this.currentDeviceIndex != index
					|| (curDev != null && !curDev.isLogged()))
			{
				RouteDevice dev = this.deviceList.get(index);
				dev.setLogged(false);
				dev.setErrorDescription("");
				this.sendMessageToControllers(ServiceMsg.ON_MSG_CHANGELOGIN, true, 0, "");
			}
			this.currentDeviceIndex = index;
			save();
		}
	}

	public int deviceCount()
	{
		synchronized (this)
		{
			return this.deviceList.size();
		}
	}

	/**
	 * Lazily creates the single instance; the static lock makes concurrent first calls share one
	 * object.
	 */
	public static synchronized RouteService getInstance()
	{
		if (instance == null)
		{
			instance = new RouteService();
		}
		return instance;
	}

	/**
	 * Appends dev unless a device with the same ddns exists, and reports either outcome through
	 * ON_MSG_ADDDEVICE. It does not call save, so a new device is kept only after a later save.
	 */
	public boolean addDevice(RouteDevice dev)
	{
		synchronized (this)
		{
			RouteDevice findDev = this.deviceMap.get(dev.getDdns());
			if (findDev != null)
				sendMessageToControllers(ServiceMsg.ON_MSG_ADDDEVICE, false, 0, "");
			else
			{
				this.deviceMap.put(dev.getDdns(), dev);
				this.deviceList.add(dev);
				sendMessageToControllers(ServiceMsg.ON_MSG_ADDDEVICE, true, 0, "");
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the ddns names in list order, or an empty array when there are no devices.
	 */
	public String[] getDeviceNames()
	{
		synchronized (this)
		{
			String[] names = new String[this.deviceList.size()];

			for (int i = 0; i < this.deviceList.size(); i++)
			{
				RouteDevice dev = this.deviceList.get(i);
				names[i] = dev.getDdns();
			}
			return names;
		}
	}

	/**
	 * Hands out the live list itself without locking, so changes through it also change the
	 * service's list.
	 */
	public ArrayList<RouteDevice> getDeviceList2()
	{
		return this.deviceList;
	}

	/**
	 * Returns null rather than an empty list when no device is known; otherwise one getData map
	 * per device, in list order.
	 */
	public ArrayList<HashMap<String, Object>> getDeviceList()
	{
		synchronized (this)
		{
			if (this.deviceMap.size() == 0)
				return null;
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < this.deviceList.size(); i++)
			{
				RouteDevice dev = this.deviceList.get(i);
				list.add(dev.getData());
			}
			return list;
		}
	}

	/**
	 * Shows the no-device notice and returns false when nothing can be selected;
	 * getCurrentRouteDevice may select device 0 as a side effect.
	 */
	public boolean hasSelectiNet()
	{
		boolean result = false;
		if (getCurrentRouteDevice() == null)
		{
			GuiUtil.applyNotify(this.getActivity(), Const.INET_HOME_NOINETAVAIALBE, false);
		}
		else
			result = true;
		return result;
	}

	/**
	 * @return the wifiHotspots
	 */
	public WifiHotspots getWifiHotspots()
	{
		return wifiHotspots;
	}

	/**
	 * @param wifiHotspots
	 *            the wifiHotspots to set
	 */
	public void setWifiHotspots(WifiHotspots wifiHotspots)
	{
		this.wifiHotspots = wifiHotspots;
	}

	/**
	 * Tells apart an empty list, with INET_NO_ROUTE_AVAILABLE, from no current device, with
	 * INET_HOME_NOINETAVAIALBE, and returns true only when a current device exists.
	 */
	public boolean checkDeviceUI()
	{
		boolean result = false;
		if (empty())
		{
			GuiUtil.applyNotify(getActivity(), Const.INET_NO_ROUTE_AVAILABLE, false);
		}
		else
		{
			RouteDevice dev = getCurrentRouteDevice();
			if (dev == null)
			{
				GuiUtil.applyNotify(getActivity(), Const.INET_HOME_NOINETAVAIALBE, false);
			}
			else
				result = true;
		}
		return result;
	}

	/**
	 * Same test as empty: true only when no device is stored.
	 */
	public boolean isFirst()
	{
		return this.deviceList.size() < 1;
	}

	/**
	 * @return the isAutoLogin
	 */
	public boolean isAutoLogin()
	{
		return isAutoLogin;
	}

	/**
	 * @param isAutoLogin
	 *            the isAutoLogin to set
	 */
	public void setAutoLogin(boolean isAutoLogin)
	{
		this.isAutoLogin = isAutoLogin;
	}

}
