/*
 * Pulls JPEG frames out of an HTTP multipart stream one at a time. read opens the connection and
 * wraps its body in one buffered DataInputStream, which every other method shares, so parsing is
 * strictly sequential. readMjpegFrame calls readPartHeaders, which consumes lines through readLine
 * up to the blank line that ends a part's headers. It then takes exactly Content-Length bytes or,
 * when no length is given, the bytes up to the JPEG end marker. Each call leaves the stream just
 * after a frame, ready for the next boundary, and close may come from another thread to end a
 * blocked read.
 */
package gl.inet.monitor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * MJPEG stream over HTTP (multipart/x-mixed-replace). Each part carries one JPEG frame after its
 * headers and a blank line.
 */
public class VideoMJPGStream {
	/**
	 * Milliseconds, as setConnectTimeout takes them; it bounds only the connect, not later reads,
	 * so a stalled stream blocks until close.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final String CONTENT_LENGTH = "Content-Length";

	private HttpURLConnection conn;
	private DataInputStream in;

	private VideoMJPGStream(HttpURLConnection conn) throws IOException {
		this.conn = conn;
		in = new DataInputStream(new BufferedInputStream(conn.getInputStream()));
	}

	/**
	 * Opens the stream with a GET. Null when the url cannot be opened or does not answer 200.
	 */
	public static VideoMJPGStream read(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			// getResponseCode sends the request, so a failed connect or a timeout lands in the
			// catch; any status but 200 falls through to disconnect and null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return new VideoMJPGStream(conn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (conn != null) {
			conn.disconnect();
		}
		return null;
	}

	/**
	 * Reads the next part. The bitmap is null when its bytes do not decode. Throws EOFException
	 * when the stream ends.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		int length = readPartHeaders();
		byte[] frame;
		// Any negative value, whether the -1 marker or a negative number in the header, falls back
		// to scanning for the end marker.
		if (length >= 0) {
			frame = new byte[length];
			in.readFully(frame);
		} else {
			frame = readToJpegEnd();
		}
		return BitmapFactory.decodeByteArray(frame, 0, frame.length);
	}

	/**
	 * Skips to the next part and reads its headers up to the blank line. Returns the
	 * Content-Length, or -1 when the part has none.
	 */
	private int readPartHeaders() throws IOException {
		int length = -1;
		boolean inPart = false;
		while (true) {
			// readLine throws EOFException at the end of the stream, which is the only way out of
			// this loop besides the return.
			String line = readLine();
			if (line.length() == 0) {
				// Blank lines before a boundary (after the previous frame) are skipped.
				if (inPart) {
					return length;
				}
			} else if (line.startsWith("--")) {
				// boundary line
				inPart = true;
				// Each boundary resets the length, so a previous part's Content-Length never
				// carries over to the next frame.
				length = -1;
			} else {
				int colon = line.indexOf(':');
				// colon > 0 skips lines with nothing before the colon; a header line still starts
				// a part even when no boundary line came before it.
				if (colon > 0) {
					inPart = true;
					if (CONTENT_LENGTH.equalsIgnoreCase(line.substring(0, colon).trim())) {
						try {
							length = Integer.parseInt(line.substring(colon + 1).trim());
						} catch (NumberFormatException e) {
							// An unparsable length is treated as missing, so the frame is read up
							// to the end marker instead.
							length = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * One header line without its CR LF. Header bytes are ASCII.
	 */
	private String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		// Each byte is cast straight to a char, giving one char in 0..255 per byte.
		while ((c = in.read()) != '\n') {
			if (c == -1) {
				throw new EOFException();
			}
			sb.append((char) c);
		}
		int end = sb.length();
		// Only one trailing CR is dropped, so a bare LF also ends a line.
		if (end > 0 && sb.charAt(end - 1) == '\r') {
			sb.setLength(end - 1);
		}
		return sb.toString();
	}

	/**
	 * Without a Content-Length the frame runs up to and including the JPEG end marker FF D9.
	 */
	private byte[] readToJpegEnd() throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int prev = -1;
		int c;
		while (true) {
			c = in.read();
			if (c == -1) {
				throw new EOFException();
			}
			frame.write(c);
			// The D9 byte is written before this check, so the returned frame includes the whole
			// marker.
			if (prev == 0xFF && c == 0xD9) {
				return frame.toByteArray();
			}
			prev = c;
		}
	}

	/**
	 * Called from another thread: disconnecting closes the socket, so a blocked read ends with an
	 * exception.
	 */
	public void close() {
		conn.disconnect();
	}
}
