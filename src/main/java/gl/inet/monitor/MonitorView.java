/*
 * Shows an MJPEG stream on a SurfaceView, driven by the surface callbacks: surfaceCreated records
 * the view size and calls startPlayback, which starts MjpegViewThread once setSource has given a
 * url, and surfaceDestroyed calls stopPlayback. The thread opens the stream, decodes frames,
 * places each in a rectangle chosen by the display mode and draws it, reopening the stream at its
 * end or after errors. Results go to the handler from setHandler as ON_MSG_CONNECT_VIDEO_INFO
 * messages, and the static session flag limits success reports to one per connection.
 */
package gl.inet.monitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import gl.inet.base.DateTimeUntil;
import gl.inet.common.ServiceMsg;

import java.io.EOFException;

public class MonitorView extends SurfaceView implements SurfaceHolder.Callback {

	private MjpegViewThread thread;
	private VideoMJPGStream mIn = null;
	/**
	 * Volatile because stopPlayback clears it from another thread while the render thread polls it
	 * on every loop pass.
	 */
	private volatile boolean mRun = false;
	private boolean surfaceDone = false;
	private Handler handler;

	private int dispWidth;
	private int dispHeight;
	private String url;

	private int displayMode;
	public final static int SIZE_STANDARD = 1;
	public final static int SIZE_BEST_FIT = 4;
	public final static int SIZE_FULLSCREEN = 8;
	/**
	 * Static, so it is shared by every MonitorView; true means the next decoded frame sends a
	 * success message.
	 */
	private static boolean isSessionStart = true;
	private boolean isChangeSetting = false;

	public MonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MonitorView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Setting true makes the next decoded frame report success again.
	 */
	public void setSessionStart(boolean hold) {
		this.isSessionStart = hold;
	}

	public void init(Context context) {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		displayMode = SIZE_STANDARD;
	}

	/**
	 * The message data bundle carries the keys indication, success and description; the handler
	 * must be set before playback starts.
	 */
	private void sendMessageToUI(int msgId, boolean result, int indeication,
			String description) {
		assert (handler != null);
		Message msg = handler.obtainMessage(msgId);
		Bundle bundle = new Bundle();
		bundle.putInt("indication", indeication);
		bundle.putBoolean("success", result);
		bundle.putString("description", description);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void startPlayback() {
		// Keeps a second thread from starting while one runs, and waits until setSource has
		// supplied a url.
		if (!mRun && url != null) {
			// Read once here, so the day flag stays fixed for the life of the thread.
			boolean isDay = DateTimeUntil.isDay();
			mRun = true;
			SurfaceHolder holder = getHolder();
			thread = new MjpegViewThread(holder, getContext(), isDay);
			thread.start();
		}
	}

	public void setSource(String url) {
		this.url = url;
	}

	public void stopPlayback() {
		// mRun is cleared before close, so when close makes the blocked read throw, the render
		// loop sees the stop and breaks. The finally nulls mIn, so after a failed close the next
		// pass finds null and the loop ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRun = false;
				boolean retry = true;
				while (retry) {
					try {
						if (mIn != null) {
							mIn.close();
						}
						retry = false;
					} catch (Exception e) {
						if (e.getLocalizedMessage() != null) {
							Log.d("MjpgVieoView.stopPlayback:",
									e.getLocalizedMessage());
						}
					} finally {
						mIn = null;
					}
				}
			}
		}).start();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (thread != null) {
			// New dimensions take effect for the frames drawn after this.
			thread.setSurfaceSize(width, height);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDone = false;
		stopPlayback();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The render thread reads these sizes to place each frame.
		dispWidth = getWidth();
		dispHeight = getHeight();
		surfaceDone = true;
		startPlayback();
	}

	/**
	 * Used by the render thread before reopening the stream; a failed close is only printed.
	 */
	public void closeStream() {
		if (mIn != null) {
			try {
				mIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
	}

	public class MjpegViewThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		private boolean isDay;

		public MjpegViewThread(SurfaceHolder surfaceHolder, Context context,
				boolean isDay) {
			mSurfaceHolder = surfaceHolder;
			this.isDay = isDay;
		}

		/**
		 * Example: SIZE_STANDARD in an 800x480 view with a 320x240 frame gives (240,120,560,360),
		 * centred and unscaled. SIZE_BEST_FIT keeps the 1.33 aspect: width 800 would need height
		 * 600 > 480, so it becomes 640x480 at (80,0,720,480). SIZE_FULLSCREEN stretches to the
		 * whole view; any other mode returns null.
		 */
		private Rect destRect(int bmw, int bmh) {
			Rect rect = null;
			if (displayMode == SIZE_STANDARD) {
				int tempx = (dispWidth / 2) - (bmw / 2);
				int tempy = (dispHeight / 2) - (bmh / 2);
				rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
			} else if (displayMode == SIZE_BEST_FIT) {
				float bmasp = (float) bmw / (float) bmh;
				bmw = dispWidth;
				bmh = (int) (dispWidth / bmasp);
				if (bmh > dispHeight) {
					bmh = dispHeight;
					bmw = (int) (dispHeight * bmasp);
				}
				int tempx = (dispWidth / 2) - (bmw / 2);
				int tempy = (dispHeight / 2) - (bmh / 2);
				rect = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
			} else if (displayMode == SIZE_FULLSCREEN)
				rect = new Rect(0, 0, dispWidth, dispHeight);
			return rect;
		}

		public void setSurfaceSize(int width, int height) {
			// Locks the same holder the drawing step locks, so a size change never lands halfway
			// through placing a frame.
			synchronized (mSurfaceHolder) {
				dispWidth = width;
				dispHeight = height;
			}
		}

		public void run() {
			// If opening fails, one failure message is sent and the thread ends.
			mIn = VideoMJPGStream.read(url);
			if (mIn == null) {
				sendMessageToUI(ServiceMsg.ON_MSG_CONNECT_VIDEO_INFO, false, 0, "");
				mRun = false;
			} else {
				Bitmap bm = null;
				Canvas canvas;
				Paint paint = new Paint();
				while (mRun) {
					// Until the surface is ready the loop spins without reading or drawing.
					if (surfaceDone) {
						try {
							bm = mIn.readMjpegFrame();
							if (MonitorView.isSessionStart) {
								sendMessageToUI(ServiceMsg.ON_MSG_CONNECT_VIDEO_INFO, true, 0, "");
								MonitorView.isSessionStart = false;
							}

						} catch (EOFException ex) {
							// End of stream: close it, reopen the same url and keep looping.
							closeStream();
							mIn = VideoMJPGStream.read(url);
							continue;
						} catch (Exception ex) {
							// After stopPlayback, whose close ended the read, the loop ends here.
							if (!mRun) {
								break;
							}
							String excpDes = "";
							if (ex != null) {
								excpDes = ex.getLocalizedMessage();
							}
							// A null message, "Socket closed" or a settings change counts as
							// expected. The stream is reopened and the session flag re-armed, so
							// the next frame reports success again.
							if (excpDes == null
									|| excpDes.equalsIgnoreCase("Socket closed")
									|| MonitorView.this.isChangeSetting()) {
								MonitorView.isSessionStart = true;
								mIn = VideoMJPGStream.read(url);
								continue;
							}
							// Any other error is a failure, told once until a frame comes again
							// (the session flag is re-armed). The broken stream is closed, the
							// router asked to restart it, and it is opened anew unless playback
							// stopped meanwhile.
							if (!MonitorView.isSessionStart) {
								sendMessageToUI(ServiceMsg.ON_MSG_CONNECT_VIDEO_INFO, false, 0, "");
								MonitorView.isSessionStart = true;
							}
							closeStream();
							// 重新创建视频流socket
							VideoService.getInstance().restart();
							if (mRun) {
								mIn = VideoMJPGStream.read(url);
							}

						}
						// Each frame clears the canvas to light grey first, so areas outside the
						// frame rectangle don't keep old pixels; the bitmap is recycled once
						// drawn.
						if (bm != null) {
							canvas = mSurfaceHolder.lockCanvas();
							synchronized (mSurfaceHolder) {
								try {
									Rect destRect = destRect(bm.getWidth(),
											bm.getHeight());
									canvas.drawColor(Color.LTGRAY);
									canvas.drawBitmap(bm, null, destRect, paint);
									bm.recycle();
									bm = null;
								} catch (Exception ex) {
								} finally {
									// 确定canvas非空占实现unlockCanvasAndPost
									if (canvas != null) {
										mSurfaceHolder
												.unlockCanvasAndPost(canvas);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * When true, a read error is treated as expected: the stream is reopened with no failure
	 * message.
	 */
	public boolean isChangeSetting() {
		return isChangeSetting;
	}

	public void setChangeSetting(boolean isChangeSetting) {
		this.isChangeSetting = isChangeSetting;
	}

}
