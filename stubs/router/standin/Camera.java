/*
 * A stand-in for the router's camera (a device). video_cgi lists the cameras (RouterStandIn.cameras)
 * with the stream's resolution and frame rate, and action=set changes what the stream runs, under
 * RouterStandIn's lock. The stream, http://<host>:<video port>/?action=stream on the video port the
 * stand-in starts with, sends multipart JPEG frames made at the set resolution, each a little
 * different from the last, at the set frame rate until the client goes.
 */
package standin;

import static standin.RouterStandIn.fail;
import static standin.RouterStandIn.obj;
import static standin.RouterStandIn.ok;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import standin.RouterStandIn.Reply;
import standin.RouterStandIn.Request;

final class Camera implements RouterStandIn.Part {
	private static final String BOUNDARY = "frame";
	private RouterStandIn s;

	@Override
	public void register(RouterStandIn standIn) throws IOException {
		s = standIn;
		s.addPath("/cgi-bin/video_cgi", req -> {
			synchronized (s) {
				return Reply.json(video(req));
			}
		});
		HttpServer stream = HttpServer.create(new InetSocketAddress(s.host, Integer.parseInt(s.videoPort)), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "router-standin-camera");
			t.setDaemon(true);
			return t;
		});
		stream.setExecutor(pool);
		stream.createContext("/", this::stream);
		stream.start();
		s.onStop.add(() -> {
			stream.stop(0);
			pool.shutdownNow();
		});
	}

	private Map<String, Object> video(Request req) {
		if (!s.logged) return fail("Not logged in");
		switch (req.param("action")) {
		case "get":
			List<Object> devices = new ArrayList<>();
			for (String[] c : s.cameras) {
				List<Object> sizes = new ArrayList<>();
				for (String size : c[3].split(" "))
					sizes.add(obj("width", size.split("x")[0], "height", size.split("x")[1]));
				boolean mjpeg = c[2].contains("MJPEG"), yuv = c[2].contains("YUV");
				devices.add(obj("device", c[0], "driver", "uvcvideo", "model", c[1], "version", "1.0.0",
						"MJPEG", mjpeg, "YUV", yuv, "mjpeg_support", mjpeg ? sizes : List.of(),
						"yuv_support", yuv ? sizes : List.of()));
			}
			return obj("devices", devices, "config", obj("fps", s.videoFps, "resolution", s.videoResolution));
		case "set":
			String[] camera = camera(req.param("device"));
			String size = req.param("resolution"), fps = req.param("fps");
			if (camera == null || camera[2].isEmpty()) return fail("No camera that streams: " + req.param("device"));
			if (!List.of(camera[3].split(" ")).contains(size)) return fail(camera[0] + " has no size " + size);
			if (!fps.matches("[1-9]|[12]\\d|30")) return fail("The frame rate must be 1 to 30: " + fps);
			s.videoDevice = camera[0];
			s.videoResolution = size;
			s.videoFps = fps;
			return ok();
		default:
			return fail("Unknown action: " + req.param("action"));
		}
	}

	/** The camera with that device name, or null. */
	private String[] camera(String device) {
		return s.cameras.stream().filter(c -> c[0].equals(device)).findFirst().orElse(null);
	}

	/** Sends frames until a write fails (the client went) or the stand-in stops. */
	private void stream(HttpExchange ex) throws IOException {
		boolean running;
		synchronized (s) {
			running = camera(s.videoDevice) != null;
		}
		if (!"action=stream".equals(ex.getRequestURI().getQuery()) || !running) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			for (int n = 0;; n++) {
				String size;
				int fps;
				synchronized (s) {
					size = s.videoResolution;
					fps = Integer.parseInt(s.videoFps);
				}
				byte[] jpeg = frame(size, n);
				out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
						+ "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(1000 / fps);
			}
		} catch (IOException | InterruptedException e) {
			// the client went, or the stand-in stops
		} finally {
			ex.close();
		}
	}

	/** Frame n at size "WxH": a grey field with a white square that moves on with each frame. */
	private static byte[] frame(String size, int n) throws IOException {
		int w = Integer.parseInt(size.split("x")[0]), h = Integer.parseInt(size.split("x")[1]);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(n * 4 % w, h / 4, h / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}
}
