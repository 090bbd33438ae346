/*
 * A stand-in for the vendor's film server (www.vendor.example: mobile/movies.php, the films' detail
 * pages and photos) and for its older list (www.router-vendor.example/video.php), for this machine
 * only. Both answer from the catalogue stubs/films.tsv: the latest films 20 a page, a category's by
 * its tag, the day's, week's and month's most viewed, and the films whose name holds a word.
 */
package standin;

import static standin.RouterStandIn.fail;
import static standin.RouterStandIn.obj;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import standin.RouterStandIn.Reply;
import standin.RouterStandIn.Request;

final class FilmServer implements RouterStandIn.Part {
	private static final String BASE = "http://www.vendor.example/mobile/";
	private static final int PAGE = 20;
	private final List<String[]> films = new ArrayList<>(); // name, size, time, tag, views[, "page"]

	@Override
	public void register(RouterStandIn s) {
		try {
			for (String line : Files.readAllLines(Path.of("stubs/films.tsv"), StandardCharsets.UTF_8))
				if (!line.isBlank() && !line.startsWith("#")) films.add(line.split("\t"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		films.sort(Comparator.comparing((String[] f) -> f[2]).reversed()); // newest first
		// Under the stand-in's lock, as its other parts answer: a test holding it holds the answers back.
		s.addHost("www.vendor.example", req -> {
			synchronized (s) {
				return vendor(req);
			}
		});
		s.addHost("www.router-vendor.example", req -> {
			synchronized (s) {
				return req.path.equals("/video.php") ? Reply.json(oldList())
						: Reply.json(404, fail("Not found: " + req.path));
			}
		});
	}

	private Reply vendor(Request req) throws IOException {
		int id = req.param("id").matches("\\d+") ? Integer.parseInt(req.param("id")) : -1;
		boolean known = id >= 0 && id < films.size();
		switch (req.path) {
		case "/mobile/movies.php":
			return movies(req);
		case "/mobile/film.php": // a detail page
			if (!known || films.get(id).length < 6) break;
			String[] f = films.get(id);
			String html = "<html><head><title>" + f[0] + "</title></head><body><h1>" + f[0] + "</h1><img src=\""
					+ BASE + "photo.php?id=" + id + "\"><p>" + f[3] + " · " + f[1] + " · " + f[2] + "</p></body></html>";
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		case "/mobile/photo.php": // a plain picture in the film's own colour
			if (!known) break;
			BufferedImage img = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
			Color c = new Color(films.get(id)[0].hashCode() & 0xFFFFFF);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 64; y++)
					img.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return new Reply(200, "image/png", png.toByteArray());
		}
		return Reply.json(404, fail("Not found: " + req.path + (req.query == null ? "" : "?" + req.query)));
	}

	/**
	 * action=new [tag] [page]; day, week or month: the most viewed of the films added in the last 1, 7
	 * or 30 days; search word [page].
	 */
	private Reply movies(Request req) {
		String action = req.param("action"), tag = req.param("tag"), word = req.param("word");
		int page = req.param("page").matches("\\d+") ? Math.max(1, Integer.parseInt(req.param("page"))) : 1;
		LocalDate newest = LocalDate.parse(films.get(0)[2]);
		List<Integer> found = new ArrayList<>();
		Predicate<String[]> match;
		switch (action) {
		case "new":
			match = f -> tag.isEmpty() || f[3].equals(tag);
			break;
		case "search":
			match = f -> !word.isEmpty() && f[0].toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
			break;
		case "day": case "week": case "month":
			LocalDate since = newest.minusDays(action.equals("day") ? 0 : action.equals("week") ? 6 : 29);
			match = f -> !LocalDate.parse(f[2]).isBefore(since);
			page = 1;
			break;
		default:
			return Reply.json(404, fail("Unknown action: " + action));
		}
		for (int i = 0; i < films.size(); i++)
			if (match.test(films.get(i))) found.add(i);
		if (!action.equals("new") && !action.equals("search"))
			found.sort(Comparator.comparing((Integer i) -> Integer.parseInt(films.get(i)[4])).reversed());
		List<Object> list = new ArrayList<>();
		for (int i : found.subList(Math.min(found.size(), (page - 1) * PAGE), Math.min(found.size(), page * PAGE)))
			list.add(row(i));
		return Reply.json(obj("list", list));
	}

	private Map<String, Object> row(int id) {
		String[] f = films.get(id);
		Map<String, Object> row = obj("name", f[0], "magnet", magnet(f[0]), "size", f[1], "time", f[2], "tag", f[3],
				"photo", BASE + "photo.php?id=" + id);
		if (f.length > 5) {
			row.put("douban_title", f[0]);
			row.put("douban_photo", BASE + "photo.php?id=" + id);
			row.put("douban_url", BASE + "film.php?id=" + id);
		}
		return row;
	}

	/** The old screen's list: every film, newest first. */
	private List<Object> oldList() {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < films.size(); i++)
			list.add(obj("title", films.get(i)[0], "info", films.get(i)[3] + " " + films.get(i)[1] + " "
					+ films.get(i)[2], "magnet", magnet(films.get(i)[0]), "id", String.valueOf(i)));
		return list;
	}

	/** The film's magnet link: its hash is the SHA-1 of its name. */
	static String magnet(String name) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(name.getBytes(StandardCharsets.UTF_8));
			return "magnet:?xt=urn:btih:" + HexFormat.of().formatHex(hash) + "&dn="
					+ URLEncoder.encode(name, StandardCharsets.UTF_8);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
