/*
 * A stand-in for the travel router's CGI and camera (the router is a device) and for the vendor's
 * DDNS, news and update servers, for this machine only. One JDK HttpServer answers the app's
 * requests from the public state below and changes that state with each request; tests start it
 * in-process and set and read the fields.
 *
 * Dispatch: a request whose Host (without port) matches a registered host (addHost; a key starting
 * with "." matches every name ending in it) goes to that host's handler; any other request is the
 * router, dispatched by path (addPath). Each part is a class implementing Part that registers its
 * hosts and paths in register(); start() lists the parts. The router's own CGI is RouterCgi, its
 * USB storage StorageCgi, its download daemon DownloadCgi; its camera is Camera, whose stream
 * serves on a port of its own; the vendor's news server is NewsServer.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RouterStandIn {
	// ---- The router's state; handlers hold this instance's lock while they read or change it. ----
	public String password = "goodlife";
	/** The router still wants its first password (login_cgi action=newpassword). */
	public boolean newPassword = true;
	public boolean logged = false;
	/** The router is starting up: its CGI answers 503 (busy), while the vendor's servers answer. */
	public boolean starting = false;
	/** The router's S/N, which the app sends as "code". */
	public String code = "AABBCCDDEEFF0011";
	public String version = "1.073";
	/** The newest firmware on offer (firmware_cgi version_new); null: the same as version. */
	public String versionNew = null;
	/** The system (root) password, set with the first password. */
	public String rootPassword = "";
	public boolean wifiUp = true;
	public String wifiSsid = "Travel-Router", wifiKey = "goodlife", wifiMode = "11ng", wifiChannel = "6",
			wifiEncryption = "psk2";
	/** Only reported: the stand-in serves where it was started. */
	public String lanIp = "192.168.8.1";
	/** "DHCP", "STATIC", "PPPoE" or "wifi", the spellings ConfigWanController matches. */
	public String wanProto = "DHCP", wanIp = "192.168.1.100", wanGateway = "192.168.1.1";
	public List<String> wanDns = new ArrayList<>(List.of("192.168.1.1"));
	public String wanUser = "", wanPassword = "", wanSsid = "", wanKey = "", wanEncryption = "";
	public String servicePort = "80", videoPort = "8083", downloadRoot = "/mnt/sda1";
	/** Nearby stations a scan finds: {SSID, Encryption}. */
	public List<String[]> stations = new ArrayList<>(List.of(new String[] { "Cafe", "psk2" },
			new String[] { "Airport", "none" }, new String[] { "Hotel-5G", "psk" }));
	/** What the DDNS redirect answers as Location, e.g. "http://127.0.0.1:18080". */
	public String wanAddress;
	/** The folder of app packages the vendor's update server serves. */
	public File packages = new File("stubs/packages");
	/** The update server sends each package's length (false: streamed, with no length). */
	public boolean packageLength = true;
	/** The USB storage: a folder on this machine, each sub-folder a partition mounted at /mnt/<name>;
	 * null: nothing plugged in. */
	public Path storage;
	/** Shared files: share name -> the file's path on the router (/mnt/...). */
	public Map<String, String> shares = new LinkedHashMap<>();
	/** The router's cameras: {device, model, formats ("MJPEG", "YUV", both or none), sizes "WxH WxH"}. */
	public List<String[]> cameras = new ArrayList<>(List.of(
			new String[] { "/dev/video0", "HD Webcam", "MJPEG", "640x480 320x240" },
			new String[] { "/dev/video1", "Mini Camera", "MJPEG YUV", "352x288 176x144" }));
	/** What the stream runs: the camera, its resolution and frame rate (video_cgi action=set). */
	public String videoDevice = "/dev/video0", videoResolution = "640x480", videoFps = "15";
	/** The download daemon's tasks in queue order; the first one not paused is the one fetched. */
	public List<Task> tasks = new ArrayList<>();
	/** Percent the fetched task gains each time the app asks after it (dl id=12); each file's size. */
	public int fetchStep = 10, taskMegabytes = 100;

	/** A download task, made from the link it was sent. */
	public static final class Task {
		public final int id;
		public final String url, name;
		public int percent;
		public boolean paused;

		public Task(int id, String url) {
			this.id = id;
			this.url = url;
			this.name = DownloadCgi.nameOf(url);
		}
	}
	/** The vendor's news (NewsServer), in order: each item's id, tag, publish, expire, title, text. */
	public List<Map<String, String>> news = new ArrayList<>();

	// ---- Dispatch ----

	/** Answers one request; returning null means the handler has answered the exchange itself. */
	@FunctionalInterface
	public interface Handler { Reply handle(Request req) throws IOException; }

	/** A part of the stand-in (router CGI, storage, downloads, camera, vendor servers ...). */
	public interface Part { void register(RouterStandIn standIn) throws IOException; }

	private final Map<String, Handler> hosts = new ConcurrentHashMap<>();
	private final Map<String, Handler> paths = new ConcurrentHashMap<>();
	private HttpServer server;
	private ExecutorService pool;
	/** The address served at; a part that serves a port of its own opens it here. */
	String host;
	/** What stop() closes besides the main server: the parts' own ports. */
	final List<Runnable> onStop = new ArrayList<>();

	/** Requests whose Host is hostKey (or ends in it, when it starts with ".") go to handler. */
	public void addHost(String hostKey, Handler handler) {
		hosts.put(hostKey.toLowerCase(Locale.ROOT), handler);
	}

	/** A path of the router (e.g. "/cgi-bin/storage_cgi"). */
	public void addPath(String path, Handler handler) {
		paths.put(path, handler);
	}

	public static RouterStandIn start(String host, int port) throws IOException {
		RouterStandIn s = new RouterStandIn();
		s.server = HttpServer.create(new InetSocketAddress(host, port), 0);
		int bound = s.server.getAddress().getPort();
		s.wanAddress = "http://" + host + (bound == 80 ? "" : ":" + bound);
		s.host = host;
		s.addHost(".ddns-host.example", req -> Reply.redirect(s.ddnsLocation()));
		for (Part part : new Part[] { new RouterCgi(), new StorageCgi(), new DownloadCgi(), new Camera(),
				new NewsServer(), new UpdateServer(), new FilmServer() })
			part.register(s);
		s.pool = Executors.newFixedThreadPool(8, r -> { // daemon: a test that forgets stop() still ends
			Thread t = new Thread(r, "router-standin");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::serve);
		s.server.start();
		return s;
	}

	/** Stops at once and frees the port. */
	public void stop() {
		onStop.forEach(Runnable::run);
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		RouterStandIn s = start(host, port);
		s.storage = args.length > 2 ? Paths.get(args[2]) : null;
		System.out.println("Router stand-in (router CGI, USB storage " + s.storage + ", downloads, camera, DDNS *.ddns-host.example, www.notify.example)"
				+ " serving on http://" + host + ":" + s.server.getAddress().getPort() + "/, the camera's stream on port "
				+ s.videoPort);
		Thread.currentThread().join();
	}

	private synchronized String ddnsLocation() {
		return wanAddress;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Request req = new Request(ex);
			Handler h = null;
			for (Map.Entry<String, Handler> e : hosts.entrySet()) {
				String k = e.getKey();
				if (req.host.equals(k) || (k.startsWith(".") && req.host.endsWith(k))) {
					h = e.getValue();
					break;
				}
			}
			if (h == null) h = paths.get(req.path);
			Reply reply = h == null ? Reply.json(404, fail("Not found: " + req.path)) : h.handle(req);
			if (reply != null) send(ex, reply);
		} catch (Exception e) {
			System.err.println("router stand-in: " + ex.getRequestURI() + ": " + e);
			try {
				send(ex, Reply.json(500, fail(String.valueOf(e))));
			} catch (IOException | RuntimeException ignored) {
				// the answer had already begun
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		if (r.contentType != null) ex.getResponseHeaders().set("Content-Type", r.contentType);
		r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(r.body);
			}
	}

	// ---- Requests and replies ----

	public static final class Request {
		public final HttpExchange exchange; // for a handler that answers by itself (a stream)
		public final String method, path, query; // query: raw, null when absent
		public final String host; // the Host header without port, lower case ("" when absent)
		public final byte[] body;
		/** Query and url-encoded form parameters, decoded as UTF-8; a form value wins. */
		public final Map<String, String> params = new LinkedHashMap<>();

		Request(HttpExchange ex) throws IOException {
			exchange = ex;
			method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			String h = ex.getRequestHeaders().getFirst("Host");
			h = h == null ? "" : h.trim().toLowerCase(Locale.ROOT);
			int colon = h.startsWith("[") ? h.indexOf("]:") + 1 : h.indexOf(':');
			host = colon > 0 ? h.substring(0, colon) : h;
			path = ex.getRequestURI().getRawPath();
			query = ex.getRequestURI().getRawQuery();
			body = ex.getRequestBody().readAllBytes();
			parseForm(query, params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT)
					.startsWith("application/x-www-form-urlencoded")))
				parseForm(new String(body, StandardCharsets.UTF_8), params);
		}

		/** The parameter as sent, or "" when absent. */
		public String param(String name) {
			return params.getOrDefault(name, "");
		}

		private static void parseForm(String raw, Map<String, String> into) {
			if (raw == null || raw.isEmpty()) return;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)),
						eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s; // sent unencoded (HttpService.get appends values as they are)
			}
		}
	}

	public static final class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<>();

		public Reply(int status, String contentType, byte[] body) {
			this.status = status; this.contentType = contentType; this.body = body;
		}

		public static Reply json(Object value) { return json(200, value); }

		public static Reply json(int status, Object value) {
			return new Reply(status, "application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
		}

		public static Reply redirect(String location) {
			Reply r = new Reply(302, null, new byte[0]);
			r.headers.put("Location", location);
			return r;
		}
	}

	// ---- JSON, written by hand ----

	/** An object with the given keys and values, in order: obj("a", 1, "b", "x"). */
	public static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			m.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		return m;
	}

	public static Map<String, Object> ok() { return obj("success", true); }

	public static Map<String, Object> fail(String error) { return obj("success", false, "error", error); }

	/** Maps, iterables and arrays, strings, booleans, numbers and null; anything else as its text. */
	public static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Integer || v instanceof Long)
			sb.append(v);
		else if (v instanceof Number)
			sb.append(Double.isFinite(((Number) v).doubleValue()) ? v.toString() : "null");
		else if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				quote(sb.append(sep), String.valueOf(e.getKey()));
				write(sb.append(':'), e.getValue());
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof Iterable || v instanceof Object[]) {
			String sep = "[";
			for (Object item : v instanceof Object[] ? Arrays.asList((Object[]) v) : (Iterable<?>) v) {
				write(sb.append(sep), item);
				sep = ",";
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		} else
			quote(sb, v.toString());
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
