package standin;

import static standin.RouterStandIn.fail;
import static standin.RouterStandIn.obj;
import static standin.RouterStandIn.ok;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import standin.RouterStandIn.Reply;
import standin.RouterStandIn.Request;

/**
 * The router's own CGI (login_cgi, router_cgi, firmware_cgi), answered from RouterStandIn's state
 * under its lock. Refusals are {"success":false,"error":...} with status 200, as the app reads them.
 */
final class RouterCgi implements RouterStandIn.Part {
	private static final List<String> WIFI_MODES = List.of("11b", "11g", "11ng", "ng150"); // ConfigWifiController.modeValue
	private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)", IPV4 = "(" + OCTET + "\\.){3}" + OCTET;
	private RouterStandIn s;

	@Override
	public void register(RouterStandIn standIn) {
		s = standIn;
		add("/cgi-bin/login_cgi", this::login);
		add("/cgi-bin/router_cgi", this::router);
		add("/cgi-bin/firmware_cgi", this::firmware);
	}

	private void add(String path, Function<Request, Map<String, Object>> answer) {
		s.addPath(path, req -> {
			synchronized (s) {
				return s.starting ? Reply.json(503, fail("Starting up")) : Reply.json(answer.apply(req));
			}
		});
	}

	private Map<String, Object> login(Request req) {
		String action = req.param("action");
		boolean rightCode = s.code.equalsIgnoreCase(req.param("code"));
		switch (action) {
		case "checklogin":
			return obj("new_password", s.newPassword, "logged", s.logged);
		case "login":
			if (!rightCode) return fail("Wrong S/N: this router's code is not " + req.param("code"));
			if (s.newPassword) // worded with "Password" so HomeController checks the login again and sets up
				return fail("Password not set: the router needs its first password");
			if (!s.password.equals(req.param("password"))) return fail("Password error");
			s.logged = true;
			return ok();
		case "newpassword":
			if (!s.newPassword) return fail("The router has its password already: log in with it");
			if (!rightCode) return fail("Wrong S/N: this router's code is not " + req.param("code"));
			if (req.param("password").isEmpty() || req.param("root_password").isEmpty())
				return fail("Password and root password must not be empty");
			s.password = req.param("password");
			s.rootPassword = req.param("root_password");
			s.newPassword = false;
			s.logged = true;
			return ok();
		default:
			return fail("Unknown action: " + action);
		}
	}

	private Map<String, Object> firmware(Request req) {
		if (!s.logged) return fail("Not logged in");
		if (!req.param("action").equals("checkversion")) return fail("Unknown action: " + req.param("action"));
		return obj("version", s.version, "version_new", s.versionNew == null ? s.version : s.versionNew);
	}

	private Map<String, Object> router(Request req) {
		if (!s.logged) return fail("Not logged in");
		String action = req.param("action");
		switch (action) {
		case "":
			return config();
		case "scanwifi":
			List<Object> list = new ArrayList<>();
			for (String[] st : s.stations)
				list.add(obj("SSID", st[0], "Encryption", st[1]));
			return obj("stations", list);
		case "reset": // the router reboots and forgets the session
			s.logged = false;
			return ok();
		case "updatewifi":
			return updateWifi(req);
		case "updatewan":
			return updateWan(req);
		case "updateportnpass":
			return updatePortAndPassword(req);
		case "updatedownload":
			if (!req.param("root").startsWith("/"))
				return fail("The download root must be an absolute path: " + req.param("root"));
			s.downloadRoot = req.param("root");
			return ok();
		default:
			return fail("Unknown action: " + action);
		}
	}

	private Map<String, Object> config() {
		return obj("ddns", obj("video_port", s.videoPort, "service_port", s.servicePort, "ddns-password", s.password),
				"wifi", obj("wifi_ssid", s.wifiSsid, "up", String.valueOf(s.wifiUp), "wifi_channel", s.wifiChannel,
						"wifi_encryption", s.wifiEncryption, "wifi_mode", s.wifiMode, "wifi_key", s.wifiKey,
						"lan_ipaddr", s.lanIp),
				"download_config", obj("root", s.downloadRoot),
				"wan", obj("proto", s.wanProto, "ipaddr", s.wanIp, "gateway", s.wanGateway,
						"dns", s.wanDns == null ? List.of() : new ArrayList<>(s.wanDns), "username", s.wanUser,
						"password", s.wanPassword, "ssid", s.wanSsid, "wan-key", s.wanKey));
	}

	private Map<String, Object> updateWifi(Request req) {
		String submit = req.param("submit");
		if (submit.equals("Turn On") || submit.equals("Turn Off")) {
			s.wifiUp = submit.equals("Turn On");
			return ok();
		}
		if (!submit.equals("Apply")) return fail("Unknown submit: " + submit);
		// Mode, address, channel and encryption left out (empty) stay as they are.
		String ssid = req.param("wifi-ssid"), key = req.param("wifi-key"), mode = req.param("wifi-mode");
		String ip = req.param("lan-ipaddr"), channel = req.param("wifi-channel"), enc = req.param("wifi-encryption");
		enc = enc.isEmpty() ? s.wifiEncryption : enc;
		if (ssid.isEmpty() || ssid.getBytes(StandardCharsets.UTF_8).length > 32)
			return fail("The SSID must have 1 to 32 bytes");
		if (keyError(enc, key) != null) return fail(keyError(enc, key));
		if (!mode.isEmpty() && !WIFI_MODES.contains(mode)) return fail("Unknown Wi-Fi mode: " + mode);
		if (!ip.isEmpty() && !ip.matches(IPV4)) return fail("Bad LAN address: " + ip);
		if (!channel.isEmpty() && !channel.matches("auto|[1-9]|1[0-3]"))
			return fail("Bad Wi-Fi channel: " + channel);
		s.wifiSsid = ssid;
		s.wifiKey = enc.equals("none") ? "" : key;
		s.wifiEncryption = enc;
		s.wifiMode = mode.isEmpty() ? s.wifiMode : mode;
		s.lanIp = ip.isEmpty() ? s.lanIp : ip;
		s.wifiChannel = channel.isEmpty() ? s.wifiChannel : channel;
		return ok();
	}

	private Map<String, Object> updateWan(Request req) {
		switch (req.param("wan-proto").toLowerCase(Locale.ROOT)) {
		case "dhcp":
			s.wanProto = "DHCP";
			return ok();
		case "static":
			String ip = req.param("wan-ipaddr"), gateway = req.param("wan-gateway");
			if (!ip.matches(IPV4) || !gateway.matches(IPV4))
				return fail("Bad WAN address or gateway: " + ip + " " + gateway);
			List<String> dns = new ArrayList<>(); // the app sends one text field and reads back an array
			for (String d : req.param("wan-dns").split("[,;\\s]+")) {
				if (!d.isEmpty() && !d.matches(IPV4)) return fail("Bad DNS address: " + d);
				if (!d.isEmpty()) dns.add(d);
			}
			s.wanProto = "STATIC";
			s.wanIp = ip;
			s.wanGateway = gateway;
			s.wanDns = dns;
			return ok();
		case "pppoe":
			if (req.param("wan-username").isEmpty()) return fail("The PPPoE user name must not be empty");
			s.wanProto = "PPPoE";
			s.wanUser = req.param("wan-username");
			s.wanPassword = req.param("wan-password");
			return ok();
		case "wifi":
			String ssid = req.param("wan-ssid"), enc = req.param("wan-encryption"), key = req.param("wan-key");
			String[] station = s.stations.stream().filter(st -> st[0].equals(ssid)).findFirst().orElse(null);
			if (station == null) return fail("No station in range named " + ssid);
			if (!station[1].equals(enc))
				return fail("Station " + ssid + " uses " + station[1] + ", not " + enc);
			if (keyError(enc, key) != null) return fail(keyError(enc, key));
			s.wanProto = "wifi";
			s.wanSsid = ssid;
			s.wanKey = enc.equals("none") ? "" : key;
			s.wanEncryption = enc;
			return ok();
		default:
			return fail("Unknown WAN protocol: " + req.param("wan-proto"));
		}
	}

	private Map<String, Object> updatePortAndPassword(Request req) {
		int port = port(req.param("ddns-port")), video = port(req.param("video-port"));
		if (port == 0 || video == 0) return fail("Ports must be numbers from 1 to 65535");
		if (port == video) return fail("The service port and the video port must differ");
		if (req.param("ddns-password").isEmpty()) return fail("The access password must not be empty");
		s.servicePort = String.valueOf(port);
		s.videoPort = String.valueOf(video);
		s.password = req.param("ddns-password");
		s.logged = false; // the router wants the new password
		return ok();
	}

	/** The port, or 0 when the text is not one. */
	private static int port(String text) {
		int p = text.matches("\\d{1,5}") ? Integer.parseInt(text) : 0;
		return p <= 65535 ? p : 0;
	}

	/** Null when the key suits the encryption: none needs none, WEP 5/13 (10/26 hex), WPA 8 to 63. */
	private static String keyError(String encryption, String key) {
		if (encryption.equals("none")) return null;
		if (encryption.startsWith("wep"))
			return List.of(5, 10, 13, 26).contains(key.length()) ? null : "A WEP key has 5 or 13 characters";
		return key.length() >= 8 && key.length() <= 63 ? null : "The key must have 8 to 63 characters";
	}
}
