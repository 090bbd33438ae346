package gl.inet.monitor;

import static gl.inet.AppRun.click;
import static gl.inet.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import gl.inet.AppRun;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;

/**
 * The camera's live view and its settings, against the router stand-in's camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorTest.Screen.class)
public class MonitorTest {
	/**
	 * Restarted for each test; tests set its fields (cameras, videoPort, logged) before or during
	 * a run to shape the router's answers.
	 */
	private RouterStandIn router;
	private HomeActivity home;
	/**
	 * Null when the tile opened no activity; stopRouter then skips the surface teardown.
	 */
	private MonitorActivity monitor;

	/**
	 * The phone's part of a SurfaceView, which the host's holder lacks: a surface once attached, and
	 * the size of each frame drawn on it.
	 */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		/**
		 * Holds "WxH" of the last bitmap drawn, such as "640x480", or null. It is static and
		 * outlives a test, so it is cleared before each wait that must see a new frame. It is
		 * volatile, so a value written by whichever thread draws is seen by the test's polling
		 * loop.
		 */
		static volatile String shown;
		/**
		 * getSurface returns a new Surface on every call, and that Surface always reports itself
		 * valid; lockCanvas returns a Canvas that only records sizes.
		 */
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return new Surface() {
					@Override
					public boolean isValid() {
						return true;
					}
				};
			}

			@Override
			public Canvas lockCanvas() {
				return new Canvas() {
					@Override
					public void drawBitmap(Bitmap bm, Rect src, Rect dst, Paint paint) {
						// Only the bitmap's own size is kept; src and dst are ignored, so a
						// 176x144 frame reads "176x144" however it would be scaled.
						shown = bm.getWidth() + "x" + bm.getHeight();
					}
				};
			}
		};

		/**
		 * The same holder is returned on every call, so the callbacks the app adds are the ones
		 * onAttachedToWindow and stopRouter fire.
		 */
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Implementation
		protected void onAttachedToWindow() {
			// Only callbacks registered before attachment get surfaceCreated; the rest get nothing
			// here.
			holder.getCallbacks().forEach(c -> c.surfaceCreated(holder));
		}
	}

	@Before
	public void startRouter() throws Exception {
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		router.newPassword = false;
		// Static, so it must be reset here or the previous test's frame would satisfy the first
		// wait.
		Screen.shown = null;
	}

	@After
	public void stopRouter() {
		if (monitor != null) { // the window goes, and its surface with it
			// The shadow of the live activity's video view, whose holder carries the app's
			// callbacks.
			Screen screen = Shadow.extract(monitor.findViewById(R.id.video_view));
			// The surface is destroyed before the router stops, the way a closing window ends it.
			screen.holder.getCallbacks().forEach(c -> c.surfaceDestroyed(screen.holder));
		}
		router.stop();
	}

	/** Logs in to the saved router at lanIp and clicks the Monitor tile; monitor is what opened. */
	private void openMonitor(String lanIp) {
		AppRun.start();
		RouteDevice dev = new RouteDevice(lanIp, "box1.ddns-host.example", router.code, "box1", 0);
		dev.setPwd(router.password);
		RouteService.getInstance().addDevice(dev);
		RouteService.getInstance().save();
		// Lets the first app's pending work finish before a new start reads what was saved.
		AppRun.run(0); // the app that saved it takes the change before it goes
		home = AppRun.start();
		TextView title = (TextView) home.findViewById(R.id.title);
		until(() -> title.getText().toString().equals("box1"));
		click(home, R.id.monitor_layout_view);
		// When the tile starts no activity, for example with no camera at all, monitor stays null
		// rather than AppRun.next failing.
		monitor = shadowOf(home).peekNextStartedActivity() == null ? null : AppRun.next(home);
	}

	/** The message of the progress dialog on show, or null. */
	private static String progress() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so isShowing is checked to report null once it
		// has closed.
		return d instanceof ProgressDialog && d.isShowing() ? shadowOf((ProgressDialog) d).getMessage().toString() : null;
	}

	@Test
	public void watchesTheCamera() {
		openMonitor(Const.INET_LAN_IP);
		until(() -> "640x480".equals(Screen.shown) && progress() == null);
		// The rotated activity replaces monitor, so later lookups and stopRouter use the recreated
		// views.
		monitor = AppRun.rotate(monitor); // the phone turned
		// Cleared so that the wait below needs a frame drawn after the turn.
		Screen.shown = null;
		until(() -> "640x480".equals(Screen.shown) && progress() == null);
		assertEquals(monitor.getString(R.string.GUI_LABEL_MONITOR),
				((TextView) monitor.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void tellsWhenTheStreamBreaksAndWatchesOnWhenItIsBack() throws Exception {
		openMonitor(Const.INET_LAN_IP);
		until(() -> "640x480".equals(Screen.shown) && progress() == null);
		router.stop(); // the router goes off mid-stream
		until(() -> Const.INET_VIDEO_CONNECT_VIDEO_FAILURE.equals(ShadowToast.getTextOfLatestToast()));
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		Screen.shown = null;
		until(() -> "640x480".equals(Screen.shown));
	}

	@Test
	public void changesTheCameraSettings() {
		openMonitor(Const.INET_LAN_IP);
		until(() -> "640x480".equals(Screen.shown));
		// The first ok shows the settings lists; after each list's item 1 is picked, the second ok
		// sends the picks.
		click(monitor, R.id.ok);
		shadowOf((ListView) monitor.findViewById(R.id.monitor_camera_list)).performItemClick(1);
		shadowOf((ListView) monitor.findViewById(R.id.monitor_resolution_list)).performItemClick(1);
		shadowOf((ListView) monitor.findViewById(R.id.monitor_fps_list)).performItemClick(1);
		click(monitor, R.id.ok);
		until(() -> "176x144".equals(Screen.shown) && progress() == null);
		assertEquals(Const.INET_VIDEO_SETTING_VIDEO_SUCCESS, ShadowToast.getTextOfLatestToast());
		// Item 1 of the camera, resolution and frame-rate lists maps to /dev/video1, 176x144 and
		// 10 on the router.
		assertEquals("/dev/video1 176x144 10", router.videoDevice + " " + router.videoResolution + " " + router.videoFps);
	}

	/** Off the router's LAN (its address unknown here) the stream comes through the DDNS address. */
	@Test
	public void watchesTheCameraThroughTheDdns() {
		openMonitor("router-lan.invalid");
		until(() -> "640x480".equals(Screen.shown) && progress() == null);
	}

	@Test
	public void showsANoticeWithoutACameraOrItsStream() {
		// The stream is looked for on a port where nothing serves, so the connection fails with a
		// toast and the progress dialog closes.
		router.videoPort = "8084"; // nothing streams there
		openMonitor(Const.INET_LAN_IP);
		until(() -> Const.INET_VIDEO_CONNECT_VIDEO_FAILURE.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(progress());

		// Opened again, after the router's camera was swapped for one that cannot stream.
		router.cameras.clear();
		// The only camera left has an empty third field, and the app answers with the no-device
		// notice instead of a stream.
		router.cameras.add(new String[] { "/dev/video2", "IR Camera", "", "640x480" });
		// Cleared so that the wait below needs a toast raised after this second open.
		ShadowToast.reset();
		click(home, R.id.monitor_layout_view);
		monitor = AppRun.next(home);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Const.INET_VIDEO_NODEVICE_AVAILABLE, ShadowToast.getTextOfLatestToast());
		assertNull(progress());

		// With no camera the tile starts no activity, so openMonitor leaves monitor null.
		router.cameras.clear();
		openMonitor(Const.INET_LAN_IP);
		assertNull(monitor);
		assertEquals(Const.INET_VIDEO_NODEVICE_AVAILABLE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepsTheSettingsOnACameraThatCannotStreamOrARefusal() {
		router.cameras.add(new String[] { "/dev/video2", "IR Camera", "", "640x480" });
		openMonitor(Const.INET_LAN_IP);
		until(() -> "640x480".equals(Screen.shown));
		click(monitor, R.id.ok);
		shadowOf((ListView) monitor.findViewById(R.id.monitor_camera_list)).performItemClick(2);
		// The refusal is checked without waiting, since picking the camera raises it straight
		// away.
		assertEquals(Const.INET_VIDEO_UNSUPPORT, ShadowToast.getTextOfLatestToast());
		shadowOf((ListView) monitor.findViewById(R.id.monitor_resolution_list)).performItemClick(1);
		router.logged = false; // the router's session ended
		click(monitor, R.id.ok);
		until(() -> Const.INET_VIDEO_SETTING_VIDEO_FAILURE.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(progress());
		// The refused settings leave the router at its defaults.
		assertEquals("/dev/video0 640x480 15", router.videoDevice + " " + router.videoResolution + " " + router.videoFps);
		// Cleared so that the wait below needs a frame drawn after the refusal.
		Screen.shown = null;
		until(() -> "640x480".equals(Screen.shown));
	}
}
