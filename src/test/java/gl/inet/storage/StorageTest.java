package gl.inet.storage;

import static gl.inet.AppRun.click;
import static gl.inet.AppRun.texts;
import static gl.inet.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gl.inet.AppRun;
import gl.inet.common.Const;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;

/**
 * Browsing and managing the router's USB storage, against the stand-in's storage folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	/**
	 * JUnit creates the folder before each test and deletes it after; the field must be public for
	 * the Rule to apply.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private RouterStandIn router;
	private Path sda1;

	@Before
	public void startRouter() throws Exception {
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		router.newPassword = false;
		// Set before home() so the storage tile finds storage; the no-storage test sets null
		// instead.
		router.storage = tmp.getRoot().toPath();
		sda1 = Files.createDirectory(router.storage.resolve("sda1"));
		Files.createDirectory(router.storage.resolve("sdb1"));
		Files.writeString(Files.createDirectory(sda1.resolve("Movies")).resolve("clip.mp4"), "film");
		// "hello" is 5 bytes, which the listing shows as "5B".
		Files.writeString(sda1.resolve("notes.txt"), "hello");
		Files.writeString(sda1.resolve("photo.jpg"), "jpeg");
	}

	@After
	public void stopRouter() {
		router.stop();
	}

	/** The home screen, logged in to the router with its saved password. */
	private HomeActivity home() {
		// Cleared so the wait below sees this start's login and not a flag left set.
		router.logged = false;
		HomeActivity home = AppRun.startWithSavedRouter(router);
		until(() -> router.logged && title(home).equals("box1"));
		return home;
	}

	/** The storage screen opened from the home screen's tile. */
	private StorageActivity storage() {
		HomeActivity home = home();
		click(home, R.id.storage_layout_view);
		StorageActivity av = AppRun.next(home);
		// Waits for the listing's progress to close before rows are read.
		until(StorageTest::idle);
		return av;
	}

	private StorageActivity sda1() {
		StorageActivity av = storage();
		open(av, "sda1");
		return av;
	}

	private static String title(Activity av) {
		return ((TextView) av.findViewById(R.id.title)).getText().toString();
	}

	/** No progress or dialog showing. */
	private static boolean idle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Before any dialog has been shown there is no latest dialog, which counts as idle.
		return d == null || !d.isShowing();
	}

	private static int pos(Activity av, String name) {
		ListView list = (ListView) av.findViewById(R.id.storage_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (((Map<?, ?>) list.getItemAtPosition(i)).get("title").equals(name)) {
				return i;
			}
		}
		// -1 when no row has that title; tests assert it for entries the listing must hide.
		return -1;
	}

	/** Clicks the row name and waits for the folder it opens. */
	private static void open(Activity av, String name) {
		shadowOf((ListView) av.findViewById(R.id.storage_list)).performItemClick(pos(av, name));
		until(() -> title(av).equals(name) && idle());
	}

	/** The view id in the row titled name, once the row's toggle has shown its actions. */
	private static View button(Activity av, String name, int id) {
		ListView list = (ListView) av.findViewById(R.id.storage_list);
		// Lays out the rows so getChildAt can find one. getChildAt counts shown children, which
		// equal adapter positions only while the list is unscrolled, so button is used only at the
		// top.
		shadowOf(list).populateItems();
		View row = list.getChildAt(pos(av, name));
		// Every call clicks the toggle once; the action view is looked up in the same row
		// afterwards.
		row.findViewById(R.id.storage_expandable_toggle_button).performClick();
		return row.findViewById(id);
	}

	private static AlertDialog press(Activity av, String name, int id) {
		button(av, name, id).performClick();
		AppRun.run(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the dialog shown last. */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// "" when no dialog exists, so waits that call endsWith or contains don't throw before one
		// appears.
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	private static void back(Activity av) {
		// The key goes straight to onKeyDown, which steps up one folder or, at the partition list,
		// finishes the screen.
		av.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(StorageTest::idle);
	}

	@Test
	public void listsThePartitions() {
		StorageActivity av = storage();
		assertEquals(Const.INET_STORAGE_MAIN_DEFAULT_TITLE, title(av));
		assertEquals(List.of(0, 1), List.of(pos(av, "sda1"), pos(av, "sdb1")));
		// Some row text begins with the partition's mount path followed by a space.
		assertTrue(texts(av).stream().anyMatch(t -> t.startsWith("/mnt/sdb1 ")));
	}

	@Test
	public void showsThePartitionsAgainAfterARotation() {
		// The recreated screen reloads the partitions, so it is read only once idle.
		StorageActivity av = AppRun.rotate(storage());
		until(StorageTest::idle);
		assertEquals(List.of(0, 1), List.of(pos(av, "sda1"), pos(av, "sdb1")));
		open(av, "sdb1");
	}

	@Test
	public void tellsThereIsNoStorageInsteadOfOpening() {
		// With no storage the tile answers with a toast and starts no activity.
		router.storage = null;
		HomeActivity home = home();
		click(home, R.id.storage_layout_view);
		assertEquals(Const.INET_STORAGE_NOSTORAGE_AVAILABLE, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void browsesFoldersAndBackUpToTheClose() throws Exception {
		LocalDateTime noon = LocalDateTime.of(2026, 5, 1, 12, 0);
		// Converted in the system zone, which the listing uses, so the expected size-and-time text
		// matches whatever zone the machine is in.
		Files.setLastModifiedTime(sda1.resolve("notes.txt"),
				FileTime.from(noon.atZone(ZoneId.systemDefault()).toInstant()));
		// The .aria2 side file and xgetd.log must be left out of the listing, so their positions
		// are -1.
		Files.writeString(sda1.resolve("clip.mp4.aria2"), "");
		Files.writeString(sda1.resolve("xgetd.log"), "");
		// A share already registered for notes.txt enables its cancel-share action, while
		// photo.jpg's stays disabled.
		router.shares.put("s1", "/mnt/sda1/notes.txt");
		StorageActivity av = sda1();
		assertTrue(texts(av).containsAll(List.of("Movies", "notes.txt", "5B 2026-05-01 12:00")));
		assertEquals(List.of(-1, -1), List.of(pos(av, "clip.mp4.aria2"), pos(av, "xgetd.log")));
		assertTrue(button(av, "notes.txt", R.id.four_cancel_share).isEnabled());
		assertFalse(button(av, "photo.jpg", R.id.four_cancel_share).isEnabled());

		// a file is fetched to the phone
		shadowOf((ListView) av.findViewById(R.id.storage_list)).performItemClick(pos(av, "notes.txt"));
		// The fetch ends with a dialog whose message is the local path of the copy, which the next
		// line reads back.
		until(() -> message().endsWith("/GL-iNet/notes.txt"));
		assertEquals("hello", Files.readString(Path.of(message())));
		// Dismissed because open() waits for idle, which stays false while this dialog shows.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		open(av, "Movies");
		assertEquals(0, pos(av, "clip.mp4"));
		// the volume keys are left to the phone
		assertFalse(av.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		back(av);
		assertEquals("sda1", title(av));
		back(av);
		assertEquals(Const.INET_STORAGE_MAIN_DEFAULT_TITLE, title(av));
		back(av);
		assertTrue(av.isFinishing());
	}

	@Test
	public void deletesAFolder() {
		StorageActivity av = sda1();
		press(av, "Movies", R.id.two_storage_delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> pos(av, "Movies") < 0);
		assertFalse(Files.exists(sda1.resolve("Movies")));
	}

	@Test
	public void renamesAFile() {
		StorageActivity av = sda1();
		AlertDialog ask = press(av, "notes.txt", R.id.four_rename);
		((EditText) ask.findViewById(R.id.edit_rename)).setText("todo.txt");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> pos(av, "todo.txt") >= 0);
		assertTrue(Files.exists(sda1.resolve("todo.txt")));
		assertFalse(Files.exists(sda1.resolve("notes.txt")));
	}

	@Test
	public void sharesAFileThenCancelsTheShare() {
		StorageActivity av = sda1();
		press(av, "photo.jpg", R.id.four_share);
		until(() -> router.shares.size() == 1 && message().contains("download.php"));
		String name = router.shares.keySet().iterator().next();
		assertEquals("/mnt/sda1/photo.jpg", router.shares.get(name));
		assertEquals(router.wanAddress + "/download.php?file=" + name, message());
		assertTrue(button(av, "photo.jpg", R.id.four_cancel_share).isEnabled());

		// Dismissed first, or the idle wait after the cancel would never end.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		press(av, "photo.jpg", R.id.four_cancel_share);
		until(() -> router.shares.isEmpty() && idle());
		assertFalse(button(av, "photo.jpg", R.id.four_cancel_share).isEnabled());
	}

	/** Each shown row shows its own item, with its toggle unless it is the download folder. */
	private static void rowsShowTheirOwnItems(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// getFirstVisiblePosition plus the child index maps a shown row back to its adapter
			// position, so recycled rows are checked against the right item.
			String name = (String) ((Map<?, ?>) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).get("title");
			assertEquals(name, texts(row).get(0));
			assertEquals(!name.equals("download"),
					row.findViewById(R.id.storage_expandable_toggle_button).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void rowsShowTheirOwnItemsWhileScrolling() throws Exception {
		Files.createDirectory(sda1.resolve("download"));
		// Thirty folders f00 to f29 make the list taller than the screen, so scrolling recycles
		// rows.
		for (int i = 0; i < 30; i++) {
			Files.createDirectory(sda1.resolve(String.format("f%02d", i)));
		}
		ListView list = (ListView) sda1().findViewById(R.id.storage_list);
		int row = list.getChildAt(0).getHeight();
		// Scrolled by whole rows, 3 down, 1 up, 2 down and 3 up, ending one row below the top.
		for (int rows : new int[] { 3, -1, 2, -3 }) {
			list.scrollListBy(rows * row);
			AppRun.run(0);
			rowsShowTheirOwnItems(list);
		}
	}

	@Test
	public void aRefusedActionChangesNothing() throws Exception {
		StorageActivity av = sda1();
		int toasts = ShadowToast.shownToastCount();
		Files.delete(sda1.resolve("notes.txt")); // gone behind the app's back
		// The delete is refused, so a toast appears and the row for notes.txt stays listed.
		press(av, "notes.txt", R.id.four_delete).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.shownToastCount() == toasts + 1 && idle());
		assertEquals(Const.LOG_MSG_ABOUT_FAILED, ShadowToast.getTextOfLatestToast());
		assertTrue(pos(av, "notes.txt") >= 0);

		// the rows after it still act on their own files
		AlertDialog ask = press(av, "photo.jpg", R.id.four_rename);
		((EditText) ask.findViewById(R.id.edit_rename)).setText("Movies");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.shownToastCount() == toasts + 2 && idle());
		assertEquals("jpeg", Files.readString(sda1.resolve("photo.jpg")));
		assertTrue(pos(av, "photo.jpg") >= 0);

		// nor does a refused open or fetch
		Files.delete(sda1.resolve("Movies").resolve("clip.mp4"));
		Files.delete(sda1.resolve("Movies"));
		// Movies is gone, so the click opens nothing and the title stays sda1.
		shadowOf((ListView) av.findViewById(R.id.storage_list)).performItemClick(pos(av, "Movies"));
		until(StorageTest::idle);
		assertEquals("sda1", title(av));
		assertTrue(pos(av, "notes.txt") >= 0);
		// notes.txt was deleted, so the fetch fails with the third toast.
		shadowOf((ListView) av.findViewById(R.id.storage_list)).performItemClick(pos(av, "notes.txt"));
		until(() -> ShadowToast.shownToastCount() == toasts + 3 && idle());
		assertEquals(Const.LOG_MSG_ABOUT_FAILED, ShadowToast.getTextOfLatestToast());
	}
}
