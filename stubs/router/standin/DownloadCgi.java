package standin;

import static standin.RouterStandIn.obj;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.RouterStandIn.Reply;
import standin.RouterStandIn.Request;
import standin.RouterStandIn.Task;

/**
 * The router's download daemon (dl), which fetches links to its download root. Its tasks are
 * RouterStandIn.tasks; the first one not paused is fetched, fetchStep percent each time the app
 * asks after it (id=12), until it is done and leaves the list; its file, of taskMegabytes, then
 * stands in the download folder of the partition downloadRoot names. A refused link answers the
 * daemon's code as result: 2 for a kind of link it can't fetch, 4 for a link already queued.
 */
final class DownloadCgi implements RouterStandIn.Part {
	private static final List<String> SCHEMES = List.of("http", "https", "ftp", "magnet");
	private RouterStandIn s;

	@Override
	public void register(RouterStandIn standIn) {
		s = standIn;
		s.addPath("/cgi-bin/dl", req -> {
			synchronized (s) {
				return Reply.json(answer(req));
			}
		});
	}

	private Map<String, Object> answer(Request req) throws IOException {
		if (!s.logged) return result(false, "Not logged in");
		String id = req.param("id"), tkid = req.param("tkid");
		switch (id) {
		case "10":
			List<Object> list = new ArrayList<>();
			for (Task t : s.tasks)
				list.add(row(t));
			return result(true, list);
		case "8":
			return create(req.param("url"));
		case "12": // the task being fetched (the app asks with tkid=0); none: code 6, no task info
			return running() == null ? result(false, 6) : result(true, fetch(running()));
		}
		Task task = tkid.equals("0") ? running() : null;
		for (Task t : s.tasks)
			if (String.valueOf(t.id).equals(tkid)) task = t;
		if (task == null) return result(false, "No task " + tkid);
		switch (id) {
		case "13": // pause
		case "14": // resume
			task.paused = id.equals("13");
			return result(true, hint(task));
		case "9":
			s.tasks.remove(task);
			return result(true, "Deleted " + task.name);
		default:
			return result(false, "Unknown id: " + id);
		}
	}

	private Map<String, Object> create(String url) {
		int colon = url.indexOf(':');
		if (colon < 0 || !SCHEMES.contains(url.substring(0, colon).toLowerCase(Locale.ROOT)))
			return result(false, 2);
		int id = 1;
		for (Task t : s.tasks) {
			if (t.url.equals(url)) return result(false, 4);
			id = Math.max(id, t.id + 1);
		}
		Task task = new Task(id, url);
		s.tasks.add(task);
		return result(true, row(task));
	}

	/** One more step of the fetched task; done (status 5, else 4) it leaves the list for its file. */
	private Map<String, Object> fetch(Task t) throws IOException {
		t.percent = Math.min(100, t.percent + s.fetchStep);
		if (t.percent == 100) {
			s.tasks.remove(t);
			save(t);
		}
		double mb = s.taskMegabytes / 100.0;
		return obj("id", String.valueOf(t.id), "file", t.name, "status", t.percent == 100 ? 5 : 4, "hint",
				hint(t), "info", "", "percent", t.percent,
				"size", String.format(Locale.ROOT, "%.1f/%d MB", mb * t.percent, s.taskMegabytes),
				"speed", String.format(Locale.ROOT, "%.1f MB/s", mb * s.fetchStep), // asked once a second
				"time", (100 - t.percent + s.fetchStep - 1) / s.fetchStep + " s");
	}

	/** The done task's file in <partition>/download, when the partition is plugged in. */
	private void save(Task t) throws IOException {
		Path partition = s.storage == null ? null : s.storage.resolve(s.downloadRoot.replaceFirst("^/mnt/", ""));
		if (partition == null || !Files.isDirectory(partition)) return;
		Path file = Files.createDirectories(partition.resolve("download")).resolve(t.name);
		try (RandomAccessFile out = new RandomAccessFile(file.toFile(), "rw")) {
			out.setLength(s.taskMegabytes * 1024L * 1024L);
		}
	}

	private Map<String, Object> row(Task t) {
		return obj("id", String.valueOf(t.id), "name", t.name, "percent", t.percent, "hint", hint(t), "flag",
				t.paused ? "2" : "0");
	}

	private String hint(Task t) {
		return t.percent == 100 ? "Done" : t.paused ? "Paused" : t == running() ? "Downloading" : "Waiting";
	}

	private Task running() {
		for (Task t : s.tasks)
			if (!t.paused) return t;
		return null;
	}

	private static Map<String, Object> result(boolean success, Object result) {
		return obj("success", success, "result", result);
	}

	/** The file a link names: a magnet's dn (else its hash), else the path's last part, else the host. */
	static String nameOf(String url) {
		if (url.startsWith("magnet:")) {
			for (String p : url.substring(url.indexOf('?') + 1).split("&"))
				if (p.startsWith("dn=")) return URLDecoder.decode(p.substring(3), StandardCharsets.UTF_8);
			return url.replaceAll(".*btih:([^&]*).*", "$1");
		}
		String path = url.replaceFirst("^[^:]*://", "").replaceFirst("[?#].*", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.isEmpty() ? path.replace("/", "") : URLDecoder.decode(name, StandardCharsets.UTF_8);
	}
}
