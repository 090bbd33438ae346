/*
 * Test harness shared by the Robolectric tests and the start command. A test first calls start,
 * firstStart or startWithSavedRouter. These fake an active Wi-Fi network, drain the main looper of
 * leftover work, reset the static service singletons by reflection and set up HomeActivity. The
 * test then drives screens with click, type, next and rotate, waits with until or run, and reads
 * results with texts. Service threads work in real time, so run and until pump the main looper
 * against the wall clock, and PhoneClock makes SystemClock.sleep really block too.
 */
package gl.inet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gl.inet.base.BaseService;
import gl.inet.common.Const;
import gl.inet.common.HttpService;
import gl.inet.common.NotifyService;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.SystemService;
import gl.inet.download.DownloadService;
import gl.inet.home.HomeActivity;
import gl.inet.monitor.VideoService;
import gl.inet.movie.MovieService;
import gl.inet.newFeatures.GuideMain;
import gl.inet.storage.StorageService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedSystemClock;

import standin.RouterStandIn;

/**
 * The host's part in tests and the start command: runs the main looper while the services'
 * threads work, and reads what a screen shows.
 */
public class AppRun {

	/** Starts the app as the phone does, where it has run before: its first-run guide was seen. */
	public static HomeActivity start() {
		RuntimeEnvironment.getApplication().getSharedPreferences(GuideMain.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(GuideMain.FIRST_RUN, false).commit();
		return firstStart();
	}

	/**
	 * Starts the app as the phone does, with only what the test's earlier starts left: the first is
	 * the app's first run. The services are singletons that outlive a test in this JVM, so they are
	 * dropped first and the app makes them anew, as at a real start.
	 */
	public static HomeActivity firstStart() {
		// These classes are both the ones whose static fields get reset and the only field types
		// touched: a static field is changed only if its type is one of them.
		Class<?>[] services = { RouteService.class, StorageService.class, DownloadService.class,
				VideoService.class, NotifyService.class, SystemService.class, MovieService.class,
				HttpService.class };
		// The phone is on the router's Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Also sets the private type name, so getTypeName() on this NetworkInfo reports WIFI and
		// not only the numeric type.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// What the app of an earlier test still sends to its screens is dropped: on a phone that app
		// would be gone with its process.
		for (int i = 0; i < 20; i++) {
			// idle() rethrows an exception from a queued runnable. Retrying goes on with what is
			// still queued, and after 20 failures the start proceeds regardless.
			try {
				shadowOf(Looper.getMainLooper()).idle();
				break;
			} catch (RuntimeException e) {
				continue;
			}
		}
		try {
			// Two passes over all services, in this order: pass 0 clears every service's own
			// singleton field before pass 1 calls getInstance to refill the cross-references. In a
			// single pass, a service listed early could still receive the previous instance of a
			// service listed later that had not been cleared yet.
			for (int pass = 0; pass < 2; pass++) {
				for (Class<?> c : services) {
					for (Field f : c.getDeclaredFields()) {
						if (!Modifier.isStatic(f.getModifiers())
								|| !Arrays.asList(services).contains(f.getType())) {
							continue;
						}
						// Needed for private fields; a final static field would make set throw
						// IllegalAccessException, which ends as the RuntimeException below.
						f.setAccessible(true);
						// First each service's own instance goes; then a service that keeps another
						// one in a static field gets the new one.
						if (pass == 0 && f.getType() == c) {
							// Threads of the app that ran before may still answer: to nobody now.
							if (f.get(null) instanceof BaseService) {
								((BaseService) f.get(null)).unRegisterControllers();
							}
							f.set(null, null);
						} else if (pass == 1 && f.getType() != c) {
							// getInstance must be a public static no-argument method of the
							// field's type; a missing one throws NoSuchMethodException, wrapped
							// below. Pass 0 has already nulled every service's own field by now.
							f.set(null, f.getType().getMethod("getInstance").invoke(null));
						}
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return Robolectric.setupActivity(HomeActivity.class);
	}

	/** The app started again after an earlier run saved router's box1 with its password. */
	public static HomeActivity startWithSavedRouter(RouterStandIn router) {
		// The first start gives a fresh RouteService to add the router to, and save stores it. The
		// second start resets the singletons again, so the returned home screen knows box1 only
		// through what was saved.
		start();
		RouteDevice dev = new RouteDevice(Const.INET_LAN_IP, "box1.ddns-host.example", router.code, "box1", 0);
		dev.setPwd(router.password);
		RouteService.getInstance().addDevice(dev);
		RouteService.getInstance().save();
		return start();
	}

	/** Starts the activity that from asked for last, as the platform would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be taken only once. If from started nothing, intent is null and the next
		// line throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The phone turned: the platform makes the activity anew from the state it saved, as after a
	 * rotation. Returns the new activity.
	 */
	public static <T extends Activity> T rotate(T av) {
		// Reads the private controller field of the activity's shadow. It is set only for
		// activities built through an ActivityController, which next and setupActivity both use.
		ActivityController<T> c = ReflectionHelpers.getField(shadowOf(av), "controller");
		// recreate saves the instance state, destroys this activity and creates a new one from
		// that state. c.get() then returns the new instance, while av remains the destroyed one.
		c.recreate();
		run(0);
		return c.get();
	}

	/** Runs the main looper until done says yes, for at most 20 seconds. */
	public static void until(BooleanSupplier done) {
		// Each round checks done on this thread, then run(50) pumps the looper for about 50 ms. A
		// condition that never holds fails after about 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			run(50);
		}
	}

	/** Types text into the edit field id of the activity's screen, as a user does. */
	public static void type(Activity av, int id, String text) {
		((TextView) av.findViewById(id)).setText(text);
	}

	/** Clicks the view id of the activity's screen and lets the main looper run. */
	public static void click(Activity av, int id) {
		av.findViewById(id).performClick();
		run(0);
	}

	/** Runs the main looper for ms milliseconds of real time. */
	public static void run(long ms) {
		// With ms of 0 the loop body never runs and only the final idle happens. With 50 it makes
		// about two or three rounds of idle plus a 20 ms sleep, giving service threads time to
		// post their results.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown text views of the activity's window, title bar included, in order. */
	public static List<String> texts(Activity av) {
		return texts(av.getWindow().getDecorView());
	}

	/** The texts of the shown text views in v, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	/**
	 * SystemClock.sleep as on the phone: the thread waits that long (the host's only moves its
	 * clock), so a service that polls once a second does so here too. Set in robolectric.properties.
	 */
	@Implements(SystemClock.class)
	public static class PhoneClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			// Blocks the calling thread for real, so a service thread calling
			// SystemClock.sleep(1000) waits a real second. An interrupt ends the wait early but
			// leaves the thread's interrupted flag set.
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Also advances the paused shadow clock by the same amount, so SystemClock readings
			// move with the wait.
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	/**
	 * Walks depth-first in child order. A view that is not VISIBLE, whether INVISIBLE or GONE,
	 * hides its whole subtree. TextView subclasses such as buttons and edit fields count too, and
	 * empty texts are skipped.
	 */
	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
