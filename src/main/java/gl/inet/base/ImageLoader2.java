/*
 * Each call starts its own thread, which opens the URL and decodes the stream. The result goes
 * back through a handler on the main looper, because views may only be changed on the main thread.
 * Nothing is cached, so showing the same url twice fetches it twice.
 */
package gl.inet.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a picture from the net in an ImageView: the default image at once, the fetched one when
 * it comes.
 */
public class ImageLoader2 {
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * A picture that cannot be fetched or read leaves the default. The view's tag holds the url, so
	 * a list row reused for another item does not get this picture.
	 */
	public void showImageAsyn(final ImageView view, final String url, int defaultResId) {
		view.setImageResource(defaultResId);
		view.setTag(url);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// A failed decode is not an IOException: decodeStream returns null, and the
					// null check below then keeps the default image.
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (bitmap != null && url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
