/*
 * Each test starts RouterStandIn on the LAN address with its password already set. Its storage is
 * a temporary folder holding a disk folder sda1. The test fills router.tasks, logs in with a saved
 * router box1 and opens DownloadActivity from home. DownloadService polls the router on its own
 * thread, so every check waits with until for the list or the router's state to change. Rows are
 * laid out anew on each look so their views match the latest data. The opened flag tells teardown
 * to stop the screen's monitor thread.
 */
package gl.inet.download;

import static gl.inet.AppRun.click;
import static gl.inet.AppRun.texts;
import static gl.inet.AppRun.type;
import static gl.inet.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import gl.inet.AppRun;
import gl.inet.common.Const;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;
import standin.RouterStandIn.Task;

/**
 * The router's download tasks: listing, adding, pausing, resuming and deleting them, against the
 * router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private RouterStandIn router;
	private boolean opened;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void startRouter() throws Exception {
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		// false skips the first-password setup that a new router triggers (see RouterAccessTest),
		// so login goes straight through.
		router.newPassword = false;
		router.storage = tmp.getRoot().toPath();
		Files.createDirectory(router.storage.resolve("sda1"));
	}

	@After
	public void stopRouter() {
		if (opened) {
			// Its thread would poll the next test's router: stopped as the screen's onPause does.
			DownloadService.getInstance().stopMonitor();
		}
		router.stop();
	}

	/** The app started again with the router it saved, once it has logged in. */
	private static HomeActivity restart() {
		// The title turns to the alias box1 once login ends. restart relies on the router saved by
		// an earlier loggedIn in the same test.
		HomeActivity home = AppRun.start();
		until(() -> "box1".equals(((TextView) home.findViewById(R.id.title)).getText().toString()));
		return home;
	}

	private HomeActivity loggedIn() {
		HomeActivity home = AppRun.startWithSavedRouter(router);
		until(() -> "box1".equals(((TextView) home.findViewById(R.id.title)).getText().toString()));
		return home;
	}

	/** The downloads screen, once it lists n tasks. */
	private DownloadActivity open(DownloadActivity dl, int n) {
		// Set before waiting, so even a timed-out wait leaves the monitor to be stopped in @After.
		opened = true;
		until(() -> list(dl).getCount() == n);
		return dl;
	}

	private static ListView list(DownloadActivity dl) {
		return (ListView) dl.findViewById(R.id.xget_list);
	}

	/** Row i of the list, as drawn now. */
	private static View row(DownloadActivity dl, int i) {
		// populateItems lays out the adapter's rows now; without it getChildAt can return null or
		// rows built from older data. Views taken from here should not be kept across waits.
		shadowOf(list(dl)).populateItems();
		return list(dl).getChildAt(i);
	}

	private static int progress(DownloadActivity dl, int i) {
		return ((ProgressBar) row(dl, i).findViewById(R.id.xgetProgress)).getProgress();
	}

	/** Whether row i offers pause (true) or resume (false), and not both. */
	private static boolean pausable(DownloadActivity dl, int i) {
		View row = row(dl, i);
		// Exactly one of the two buttons is enabled; both or neither fails the test here.
		assertTrue(row.findViewById(R.id.suspend).isEnabled() != row.findViewById(R.id.go_on).isEnabled());
		return row.findViewById(R.id.suspend).isEnabled();
	}

	@Test
	public void listsTheTasksWhoseProgressMovesUntilDone() {
		Task first = new Task(1, "http://files.example/pub/big.iso");
		Task next = new Task(2, "http://files.example/b.zip");
		// For a magnet link the shown name comes from its dn parameter, decoded: Film%201.mkv
		// shows as Film 1.mkv.
		Task held = new Task(3, "magnet:?xt=urn:btih:ABC&dn=Film%201.mkv");
		first.percent = 70;
		held.percent = 50;
		held.paused = true;
		router.tasks.addAll(List.of(first, next, held));
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		DownloadActivity dl = open(AppRun.next(home), 3);
		assertTrue(texts(dl).containsAll(List.of("big.iso", "b.zip", "Film 1.mkv")));
		// At least 70 rather than equal, since the router may have advanced big.iso since the list
		// was filled.
		assertTrue(progress(dl, 0) >= 70);
		assertEquals(50, progress(dl, 2));

		// big.iso is done and leaves the list; b.zip is fetched next, the paused one stays as it is.
		until(() -> list(dl).getCount() == 2 && progress(dl, 0) >= 20);
		assertFalse(texts(dl).contains("big.iso"));
		assertEquals(50, progress(dl, 1));
		// The router's own value confirms a paused task does not advance.
		assertEquals(50, held.percent);
	}

	@Test
	public void showsANoticeWithoutStorageOrOnOldFirmware() {
		router.storage = null;
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		// With no storage there is a toast, and the downloads screen never starts.
		assertEquals(Const.INET_STORAGE_NOSTORAGE_AVAILABLE, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		router.storage = tmp.getRoot().toPath();
		router.version = "1.072";
		// Restarted so that a new login meets the older firmware.
		home = restart();
		click(home, R.id.download_layout_view);
		assertTrue(ShadowToast.getTextOfLatestToast()
				.endsWith("1.072，downloads need firmware 1.073 or later: please upgrade the router."));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void addsALinkButNotAnEmptyOrInvalidOne() {
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		DownloadActivity dl = open(AppRun.next(home), 0);
		click(dl, R.id.ok);
		DownloadTaskActivity add = AppRun.next(dl);
		EditText link = (EditText) add.findViewById(R.id.xget_downloadurl);
		click(add, R.id.ok);
		assertEquals(add.getString(R.string.LINKS_CANNOT_BE_NULL), link.getError().toString());
		// With no scheme, the link is refused as invalid rather than as empty.
		type(add, R.id.xget_downloadurl, "files.example/a.iso");
		click(add, R.id.ok);
		assertEquals(add.getString(R.string.LINKS_INVALID), link.getError().toString());
		assertFalse(add.isFinishing());

		// Surrounding spaces are accepted and trimmed: the router receives the URL without them.
		type(add, R.id.xget_downloadurl, " https://files.example/a.iso ");
		click(add, R.id.ok);
		assertTrue(add.isFinishing());
		until(() -> texts(dl).contains("a.iso"));
		assertEquals("https://files.example/a.iso", router.tasks.get(0).url);
	}

	@Test
	public void pausesARunningTaskAndResumesIt() {
		router.tasks.add(new Task(1, "http://files.example/a.iso"));
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		DownloadActivity dl = open(AppRun.next(home), 1);
		// The toggle expands the row before its buttons are used.
		row(dl, 0).findViewById(R.id.expandable_toggle_button).performClick();
		assertTrue(pausable(dl, 0));
		row(dl, 0).findViewById(R.id.suspend).performClick();
		until(() -> !pausable(dl, 0));
		assertTrue(router.tasks.get(0).paused);
		int percent = router.tasks.get(0).percent;
		// 1.5 s of real time with no change in percent shows the router holds the paused task.
		AppRun.run(1500);
		assertEquals(percent, router.tasks.get(0).percent);

		row(dl, 0).findViewById(R.id.go_on).performClick();
		// Once resumed, the row offers pause again and the router's percent climbs past the paused
		// value.
		until(() -> pausable(dl, 0) && router.tasks.get(0).percent > percent);
	}

	@Test
	public void deletesATaskOnceAsked() {
		router.tasks.add(new Task(1, "http://files.example/a.iso"));
		router.tasks.add(new Task(2, "http://files.example/b.iso"));
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		DownloadActivity dl = open(AppRun.next(home), 2);
		row(dl, 0).findViewById(R.id.expandable_toggle_button).performClick();
		row(dl, 0).findViewById(R.id.delete).performClick();
		AppRun.run(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is deleted until the confirmation's positive button is pressed.
		assertEquals(Const.INET_STORAGE_CONFIRM_DELETE_DOWNLOADING_TASK, shadowOf(ask).getMessage().toString());
		assertEquals(2, router.tasks.size());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> router.tasks.size() == 1 && list(dl).getCount() == 1);
		// The router's remaining task is b.iso, so row 0 was the one deleted.
		assertEquals("b.iso", router.tasks.get(0).name);
		assertFalse(texts(dl).contains("a.iso"));
	}

	@Test
	public void aDeleteConfirmedOnceItsRowMovedUpLeavesTheListWorking() {
		Task first = new Task(1, "http://files.example/a.iso");
		router.tasks.addAll(List.of(first, new Task(2, "http://files.example/b.iso")));
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		DownloadActivity dl = open(AppRun.next(home), 2);
		// Row 1 is b.iso; its confirmation stays open while a.iso finishes.
		row(dl, 1).findViewById(R.id.delete).performClick(); // b.iso
		AppRun.run(0);
		// Changed while holding router's monitor, which the tests also hold to keep the router
		// from answering, so the change cannot land in the middle of an answer.
		synchronized (router) {
			first.percent = 90; // a.iso ends while the user is asked
		}
		// a.iso has finished and left, so the row the dialog was opened for no longer sits at
		// index 1.
		until(() -> list(dl).getCount() == 1);
		int percent = progress(dl, 0);
		// Confirming now must not stop the list: the remaining row's progress still has to rise.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> progress(dl, 0) > percent);
	}

	@Test
	public void pausesTheTaskAskedForWhileTheOneBeforeItEnds() throws Exception {
		Task first = new Task(1, "http://files.example/a.iso");
		router.tasks.addAll(List.of(first, new Task(2, "http://files.example/b.iso"),
				new Task(3, "http://files.example/c.iso")));
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		DownloadActivity dl = open(AppRun.next(home), 3);
		int percent = progress(dl, 0);
		until(() -> progress(dl, 0) > percent);
		// Just after a poll the router turns slow (held, the stand-in answers nothing): its next
		// poll ends a.iso while the pause of b.iso is on its way.
		CountDownLatch slow = new CountDownLatch(1);
		// The thread takes router's lock, sets a.iso near its end and holds the lock for 2 s. With
		// PhoneClock installed, that SystemClock.sleep blocks for real.
		new Thread(() -> {
			synchronized (router) {
				first.percent = 90;
				slow.countDown();
				SystemClock.sleep(2000);
			}
		}).start();
		// Waits until the lock is held, so the pause below is sent while the router is blocked.
		slow.await();
		row(dl, 1).findViewById(R.id.suspend).performClick();
		// Once a.iso is gone, b.iso at row 0 must be paused and c.iso at row 1 still running. This
		// shows the pause reached the task that was clicked, not the one now at its former index.
		until(() -> list(dl).getCount() == 2 && !pausable(dl, 0) && pausable(dl, 1));
		// Index 0 of the router's list is b.iso once a.iso has left.
		assertTrue(router.tasks.get(0).paused);
	}

	@Test
	public void listsTheDownloadedFilesOpensAFolderAndDeletesAFile() throws Exception {
		Path done = Files.createDirectories(router.storage.resolve("sda1/download/Shows"));
		Files.writeString(done.resolve("e01.mkv"), "film");
		Task task = new Task(1, "http://files.example/a.iso");
		task.percent = 90;
		router.tasks.add(task);
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		DownloadActivity dl = open(AppRun.next(home), 1);
		// The 90% task finishes and leaves the list; its file a.iso then shows among the
		// downloaded files.
		until(() -> list(dl).getCount() == 0);
		((TabHost) dl.findViewById(android.R.id.tabhost)).setCurrentTabByTag("downloaded");
		AppRun.run(0);
		ListView files = (ListView) dl.findViewById(R.id.storage_list);
		// Two entries at the top level: the folder Shows and the finished a.iso.
		until(() -> files.getCount() == 2);
		shadowOf(files).populateItems();
		// Indices follow the row layouts: the folder's name is text 0, the file's name text 3, and
		// its size, beginning with 100MB, text 4.
		assertEquals(List.of("Shows", "a.iso"), List.of(texts(files).get(0), texts(files).get(3)));
		assertTrue(texts(files).get(4).startsWith("100MB "));

		shadowOf(files).performItemClick(0);
		until(() -> files.getCount() == 1);
		assertEquals("e01.mkv", texts(files).get(0));
		// Inside a folder, back returns to the parent listing instead of closing the screen.
		click(dl, R.id.back);
		until(() -> files.getCount() == 2);
		assertFalse(dl.isFinishing());

		shadowOf(files).populateItems();
		files.getChildAt(1).findViewById(R.id.delete).performClick();
		until(() -> files.getCount() == 1);
		assertEquals("Shows", texts(files).get(0));
		// The file is gone from the router's disk, not only from the list.
		assertFalse(Files.exists(done.resolveSibling("a.iso")));
		click(dl, R.id.back);
		// At the top level, back closes the screen.
		assertTrue(dl.isFinishing());
	}

	@Test
	public void keepsWorkingWhenTurned() throws Exception {
		Path done = Files.createDirectories(router.storage.resolve("sda1/download"));
		Files.writeString(done.resolve("e01.mkv"), "film");
		router.tasks.add(new Task(1, "http://files.example/a.iso"));
		HomeActivity home = loggedIn();
		click(home, R.id.download_layout_view);
		// The downloads screen is rotated once its list holds the task, and the new instance is
		// then waited on again.
		DownloadActivity dl = open(AppRun.rotate(open(AppRun.next(home), 1)), 1);
		click(dl, R.id.ok);
		DownloadTaskActivity add = AppRun.rotate(AppRun.<DownloadTaskActivity>next(dl));
		type(add, R.id.xget_downloadurl, "http://files.example/b.iso");
		click(add, R.id.ok);
		// The task added from the rotated add screen shows on the rotated downloads screen.
		until(() -> texts(dl).contains("b.iso"));

		((TabHost) dl.findViewById(android.R.id.tabhost)).setCurrentTabByTag("downloaded");
		AppRun.run(0);
		Thread.sleep(500); // turned while the folder's listing is on its way
		// The new instance must still finish the folder listing that was pending when it turned
		// and show e01.mkv.
		DownloadActivity turned = AppRun.rotate(dl);
		until(() -> texts(turned).contains("e01.mkv"));
		click(turned, R.id.back);
		assertTrue(turned.isFinishing());
	}

	@Test
	public void withoutARouterAnAddedLinkIsRefusedAndBackCloses() {
		// No router saved: as when the phone brings the screen back after the app's process ended.
		AppRun.start();
		// Built directly, with no router saved; opened is set so teardown stops its monitor.
		DownloadActivity dl = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		opened = true;
		click(dl, R.id.ok);
		DownloadTaskActivity add = AppRun.next(dl);
		type(add, R.id.xget_downloadurl, "http://files.example/a.iso");
		// Clears earlier toasts, so the wait below sees one caused by this click.
		ShadowToast.reset();
		click(add, R.id.ok);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		((TabHost) dl.findViewById(android.R.id.tabhost)).setCurrentTabByTag("downloaded");
		AppRun.run(0);
		click(dl, R.id.back);
		assertTrue(dl.isFinishing());
	}

	/** Another screen opens the downloads with a link in the extra "query". */
	private DownloadActivity openWith(String link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
				.putExtra("query", link);
		// Each open waits for one listed task: the first call creates it, and later calls find it
		// already there.
		return open(Robolectric.buildActivity(DownloadActivity.class, intent).setup().get(), 1);
	}

	@Test
	public void createsTheTaskOfALinkFromAnotherScreenButNotTwiceOrOfAnUnknownKind() {
		router.fetchStep = 1; // the task stays queued however long the checks take
		loggedIn();
		String magnet = "magnet:?xt=urn:btih:ABC&dn=Film.mkv&tr=udp%3A%2F%2Ftracker";
		DownloadActivity dl = openWith(magnet);
		until(() -> texts(dl).contains("Film.mkv"));
		assertEquals(magnet, router.tasks.get(0).url);

		// The same link again: the router must report the task as already existing, and no second
		// task is made.
		openWith(magnet);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Const.INET_XGET_TASKEXISITS, ShadowToast.getTextOfLatestToast());
		assertEquals(dl.getString(R.string.INET_DOWNLOAD_ERROR_TASK_EXISTS),
				DownloadService.getInstance().getOperationResultDescription());
		ShadowToast.reset();
		// An ed2k link is a kind the app refuses as unsupported.
		openWith("ed2k://|file|Film.mkv|1024|ABC|/");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(dl.getString(R.string.INET_DOWNLOAD_ERROR_UNSUPPORT_PROTOCOL),
				DownloadService.getInstance().getOperationResultDescription());
		// Only the first magnet task was created.
		assertEquals(1, router.tasks.size());
	}
}
