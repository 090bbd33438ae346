/* Stand-in for the zxing QR scanner activity: the camera frame is read from the image file named
 * by the system property gl.inet.camera.frame, its QR code is decoded with zxing core, and the
 * activity finishes with RESULT_OK and the text in extra "device", or RESULT_CANCELED. */
package com.google.Zxing.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class CaptureActivity extends Activity {
	private static final String FRAME_PROPERTY = "gl.inet.camera.frame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decodeFrame(System.getProperty(FRAME_PROPERTY));
		if (text == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("device", text));
		}
		// Finishes inside onCreate without showing any view, so the caller gets its result at
		// once, whereas the library's capture activity keeps a camera preview on screen until a
		// code is read or the user leaves.
		finish();
	}

	/** The QR text in the image file at path, or null without a file or a code. */
	private static String decodeFrame(String path) {
		Bitmap frame = path == null ? null : readImage(path);
		if (frame == null) {
			return null;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			return new QRCodeReader().decode(image,
					Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * decodeStream rather than decodeFile: under Robolectric's native graphics on a recent JDK,
	 * decodeFile's own close of the file fails on a reflective access.
	 */
	private static Bitmap readImage(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
