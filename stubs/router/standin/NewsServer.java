package standin;

import static standin.RouterStandIn.obj;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.RouterStandIn.Reply;
import standin.RouterStandIn.Request;

/**
 * The vendor's news server, www.notify.example: whatisnew.php lists RouterStandIn.news (read at
 * start from stubs/router/news.txt), and it serves each item's picture (/pic/ID.png, a square in
 * the colour of its tag) and page (/news/ID.html, made from its title, date and text).
 */
final class NewsServer implements RouterStandIn.Part {
	private static final Pattern PIC = Pattern.compile("/pic/([^/]+)\\.png"), PAGE = Pattern.compile("/news/([^/]+)\\.html");
	private RouterStandIn s;

	@Override
	public void register(RouterStandIn standIn) {
		s = standIn;
		try {
			// One item a line: id, tag, publish, expire, title, text, tab-separated; # starts a comment.
			for (String line : Files.readAllLines(Path.of("stubs/router/news.txt"))) {
				String[] f = line.split("\t");
				if (!line.startsWith("#") && f.length == 6)
					s.news.add(new HashMap<>(Map.of("id", f[0], "tag", f[1], "publish", f[2],
							"expire", f[3], "title", f[4], "text", f[5])));
			}
		} catch (IOException e) {
			throw new IllegalStateException("the news data file: " + e);
		}
		s.addHost("www.notify.example", req -> {
			synchronized (s) {
				return serve(req);
			}
		});
	}

	private Reply serve(Request req) throws IOException {
		// The addresses it gives name the host (and port) the app asked.
		String base = "http://" + req.exchange.getRequestHeaders().getFirst("Host");
		if (req.path.equals("/mobile/whatisnew.php")) {
			List<Object> list = new ArrayList<>();
			for (Map<String, String> item : s.news) {
				String page = base + "/news/" + item.get("id") + ".html";
				list.add(obj("id", item.get("id"), "publish", item.get("publish"), "title", item.get("title"),
						"url", page, "html", page, "expire", item.get("expire"), "tag", item.get("tag"),
						"picture", base + "/pic/" + item.get("id") + ".png"));
			}
			return Reply.json(list);
		}
		Matcher pic = PIC.matcher(req.path), page = PAGE.matcher(req.path);
		String id = pic.matches() ? pic.group(1) : page.matches() ? page.group(1) : null;
		Map<String, String> item = null;
		for (Map<String, String> i : s.news)
			if (i.get("id").equals(id)) item = i;
		if (item == null) return new Reply(404, "text/plain", ("Not found: " + req.path).getBytes(StandardCharsets.UTF_8));
		if (pic.matches()) {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			int rgb = item.get("tag").hashCode() & 0xFFFFFF;
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 48; y++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return new Reply(200, "image/png", png.toByteArray());
		}
		String html = "<html><head><title>" + item.get("title") + "</title></head><body><h1>" + item.get("title")
				+ "</h1><p>" + item.get("publish") + "</p><p>" + item.get("text") + "</p></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
