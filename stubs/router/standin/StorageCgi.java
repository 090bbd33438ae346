/*
 * Stands for the router's USB storage (the storage is a device): storage_cgi, download_file and the
 * links of shared files (download.php). The folder RouterStandIn.storage on this machine is the
 * storage, each of its sub-folders a partition mounted at /mnt/<name>; listing, deleting, renaming
 * and new folders happen there for real. A share is a name in RouterStandIn.shares.
 */
package standin;

import static standin.RouterStandIn.fail;
import static standin.RouterStandIn.obj;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import standin.RouterStandIn.Reply;
import standin.RouterStandIn.Request;

final class StorageCgi implements RouterStandIn.Part {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private RouterStandIn s;

	@Override
	public void register(RouterStandIn standIn) {
		s = standIn;
		s.addPath("/cgi-bin/storage_cgi", req -> {
			synchronized (s) {
				return Reply.json(s.logged ? storage(req) : no("Not logged in"));
			}
		});
		s.addPath("/cgi-bin/download_file", req -> {
			synchronized (s) { // the whole query is the file's path
				String path = req.exchange.getRequestURI().getQuery();
				return s.logged ? file(path) : Reply.json(403, fail("Not logged in"));
			}
		});
		s.addPath("/download.php", req -> { // a shared file's link: no login
			synchronized (s) {
				return file(s.shares.get(req.param("file")));
			}
		});
	}

	/** storage_cgi answers as JsonResult reads them: "success" and "result". */
	private static Map<String, Object> yes(Object result) { return obj("success", true, "result", result); }

	private static Map<String, Object> no(String why) { return obj("success", false, "result", why); }

	private Map<String, Object> storage(Request req) throws IOException {
		String pwd = req.param("pwd"), id = req.param("id");
		Path dir = local(pwd);
		switch (id) {
		case "1":
			return yes(partitions());
		case "2":
			if (dir == null || !Files.isDirectory(dir)) return no("No such folder: " + pwd);
			List<String> list = new ArrayList<>();
			try (Stream<Path> in = Files.list(dir)) {
				for (Path p : in.sorted().toList())
					list.add(entry(pwd + "/" + p.getFileName(), p));
			}
			return yes(list);
		case "3":
			String gone = pwd + "/" + req.param("file");
			Path target = plain(req.param("file")) ? local(gone) : null;
			if (target == null || !Files.exists(target)) return no("No such file: " + gone);
			delete(target);
			s.shares.values().removeIf(v -> v.equals(gone) || v.startsWith(gone + "/"));
			return yes("");
		case "5": // a new folder when "dir" is given, else a rename of src to dest
			if (dir == null || !Files.isDirectory(dir)) return no("No such folder: " + pwd);
			String made = req.param("dir"), src = req.param("src"), dest = req.param("dest");
			if (!made.isEmpty()) {
				if (!plain(made) || Files.exists(dir.resolve(made))) return no("Can't make folder " + made);
				Files.createDirectory(dir.resolve(made));
				return yes("");
			}
			if (!plain(src) || !plain(dest) || !Files.exists(dir.resolve(src))
					|| Files.exists(dir.resolve(dest)))
				return no("Can't rename " + src + " to " + dest);
			Files.move(dir.resolve(src), dir.resolve(dest));
			String from = pwd + "/" + src, to = pwd + "/" + dest; // shares follow the file
			s.shares.replaceAll((k, v) -> v.equals(from) || v.startsWith(from + "/")
					? to + v.substring(from.length()) : v);
			return yes("");
		case "6": // share answers only the link, remove only "success"
			String file = req.param("file");
			if (req.param("action").equals("remove")) return obj("success", s.shares.values().remove(file));
			if (!req.param("action").equals("share")) return no("Unknown action: " + req.param("action"));
			if (local(file) == null || !Files.isRegularFile(local(file))) return no("No such file: " + file);
			String name = shareName(file);
			if (name.isEmpty()) {
				name = UUID.randomUUID().toString().substring(0, 8);
				s.shares.put(name, file);
			}
			return obj("success", true, "url", s.wanAddress + "/download.php?file=" + name);
		default:
			return no("Unknown id: " + id);
		}
	}

	/** "name:size:use:remain:percent:mount" for each sub-folder, sizes from the disk it is on. */
	private List<String> partitions() throws IOException {
		List<String> list = new ArrayList<>();
		if (s.storage == null) return list;
		try (Stream<Path> in = Files.list(s.storage)) {
			for (Path p : in.filter(Files::isDirectory).sorted().toList()) {
				FileStore disk = Files.getFileStore(p);
				long size = disk.getTotalSpace(), remain = disk.getUsableSpace(), use = size - remain;
				list.add(String.join(":", p.getFileName().toString(), gib(size), gib(use), gib(remain),
						(size == 0 ? 0 : use * 100 / size) + "%", "/mnt/" + p.getFileName()));
			}
		}
		return list;
	}

	/** "type|size|time|name|shareName|fileSize": type d or -, size as "12MB", fileSize in bytes. */
	private String entry(String path, Path p) throws IOException {
		boolean folder = Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS);
		long bytes = Files.size(p), n = bytes;
		int unit = 0;
		for (; n >= 1024 && unit < 3; unit++)
			n /= 1024;
		String time = TIME.format(Files.getLastModifiedTime(p).toInstant().atZone(ZoneId.systemDefault()));
		return String.join("|", folder ? "d" : "-", n + List.of("B", "KB", "MB", "GB").get(unit), time,
				p.getFileName().toString(), folder ? "" : shareName(path), String.valueOf(bytes));
	}

	/** A size as "7.5G". */
	private static String gib(long bytes) {
		double v = bytes;
		int unit = 0;
		for (; v >= 1024 && unit < 4; unit++)
			v /= 1024;
		return String.format(Locale.ROOT, "%.1f%c", v, "BKMGT".charAt(unit));
	}

	/** The share name of the file at the router's path, or "" when it is not shared. */
	private String shareName(String path) {
		return s.shares.entrySet().stream().filter(e -> e.getValue().equals(path)).map(Map.Entry::getKey)
				.findFirst().orElse("");
	}

	/** The file or folder on this machine at the router's path /mnt/<partition>/..., or null. */
	private Path local(String path) {
		if (s.storage == null || path == null || !path.startsWith("/mnt/")) return null;
		Path root = s.storage.toAbsolutePath().normalize(), p = root.resolve(path.substring(5)).normalize();
		return p.startsWith(root) && !p.equals(root) ? p : null;
	}

	/** A name within its folder: not empty, no "/", not "." or "..". */
	private static boolean plain(String name) {
		return !name.isEmpty() && !name.contains("/") && !name.equals(".") && !name.equals("..");
	}

	private static void delete(Path p) throws IOException {
		if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS))
			try (Stream<Path> in = Files.list(p)) {
				for (Path child : in.toList())
					delete(child);
			}
		Files.delete(p);
	}

	/** The file's bytes, or 404. */
	private Reply file(String path) throws IOException {
		Path p = local(path);
		if (p == null || !Files.isRegularFile(p)) return Reply.json(404, fail("No such file: " + path));
		return new Reply(200, "application/octet-stream", Files.readAllBytes(p));
	}
}
