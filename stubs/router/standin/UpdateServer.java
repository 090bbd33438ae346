/*
 * A stand-in for the vendor's download server of app updates (update.vendor.example): it serves the
 * files of RouterStandIn.packages by name, each with its length, which the update screen needs to
 * show its progress, or streamed with none (RouterStandIn.packageLength).
 */
package standin;

import static standin.RouterStandIn.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import standin.RouterStandIn.Reply;
import standin.RouterStandIn.Request;

final class UpdateServer implements RouterStandIn.Part {
	private RouterStandIn s;

	@Override
	public void register(RouterStandIn standIn) {
		s = standIn;
		s.addHost("update.vendor.example", this::serve);
	}

	private Reply serve(Request req) throws IOException {
		File file;
		boolean length;
		synchronized (s) {
			file = new File(s.packages, new File(req.path).getName());
			length = s.packageLength;
		}
		if (!file.isFile()) return Reply.json(404, fail("No such package: " + req.path));
		if (length) return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
		req.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		req.exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
		try (OutputStream out = req.exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
		return null;
	}
}
