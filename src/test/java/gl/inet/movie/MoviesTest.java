package gl.inet.movie;

import static gl.inet.AppRun.click;
import static gl.inet.AppRun.type;
import static gl.inet.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import gl.inet.AppRun;
import gl.inet.common.Const;
import gl.inet.download.DownloadActivity;
import gl.inet.download.DownloadService;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;

/**
 * The Movies tab against the stand-in's film server, and downloads of films to its router.
 */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private RouterStandIn router;
	private HomeActivity home;
	/**
	 * Set only by downloads(), once DownloadActivity has started the service's monitor.
	 */
	private boolean downloading;

	@Before
	public void startRouter() throws Exception {
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
		router.newPassword = false;
		router.storage = tmp.getRoot().toPath();
		Files.createDirectory(router.storage.resolve("sda1"));
		Files.createDirectory(router.storage.resolve("sdb1"));
	}

	@After
	public void stopRouter() {
		if (downloading) {
			// Its thread would poll the next test's router: stopped as the screen's onPause does.
			DownloadService.getInstance().stopMonitor();
		}
		router.stop();
	}

	private String title() {
		return ((TextView) home.findViewById(R.id.title)).getText().toString();
	}

	/** The film rows a list shows, its more button left out; -1 before it is there. */
	private static int rows(ListView list) {
		// For example, 21 adapter items with one footer give 20 films; a null list (not inflated
		// yet) gives -1 so waits keep polling.
		return list == null ? -1 : list.getCount() - list.getFooterViewsCount();
	}

	private static Map<?, ?> film(ListView list, int row) {
		// Each row's item is a map with the film's fields, such as name, magnet and douban_url.
		return (Map<?, ?>) list.getItemAtPosition(row);
	}

	/** The list's footer, with its more button. */
	private static View more(ListView list) {
		// The footer is the last position; with footers the ListView wraps its adapter, and the
		// wrapper returns the footer view itself, so a click reaches the live button.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static View popup() {
		// Both the category menu and the path picker are popup windows, so this returns the one
		// opened last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The home screen, once the app has logged in to its saved router. */
	private void logIn() {
		home = AppRun.startWithSavedRouter(router);
		// The title turns to the router's name "box1" only once the login has finished.
		until(() -> router.logged && title().equals("box1"));
	}

	/** The Movies tab with the latest films' first page. */
	private ListView movies() {
		logIn();
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("movie");
		// Waits for the first page, which holds 20 films.
		until(() -> rows((ListView) home.findViewById(R.id.movie_list)) == 20);
		return (ListView) home.findViewById(R.id.movie_list);
	}

	/** DownloadActivity, which from opened last, makes the film's task on the router. */
	private void downloads(Activity from, Map<?, ?> film) {
		// The screen starts the activity after a request to the router, so it is awaited rather
		// than read at once.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertTrue(AppRun.next(from) instanceof DownloadActivity);
		downloading = true;
		// Exactly one task must reach the router, and its URL is the film's magnet link.
		until(() -> router.tasks.size() == 1);
		assertEquals(film.get("magnet"), router.tasks.get(0).url);
	}

	@Test
	public void listsTheLatestFilmsAPageAtATime() {
		ListView list = movies();
		assertEquals(home.getString(R.string.TITLE_INET_MOVIE_LATEST), title());
		assertEquals("The Long Road Home", film(list, 0).get("name"));
		more(list).findViewById(R.id.bt_load).performClick();
		// The second page of the latest films adds 6, for 26 rows, with "The Orchard" at position
		// 20.
		until(() -> rows(list) == 26);
		assertEquals("The Orchard", film(list, 20).get("name"));

		// A category picked then shows its films alone.
		click(home, R.id.more_movie);
		popup().findViewById(R.id.riju_btn).performClick();
		// Waits for any change from 26, since the category's list replaces the latest films.
		until(() -> rows(list) != 26);
		assertEquals("4 The Quiet Village E03", rows(list) + " " + film(list, 0).get("name"));
		// Its more asks for the category's next page, which has no films.
		more(list).findViewById(R.id.bt_load).performClick();
		// The empty page adds nothing, so the test waits for the loading dialog to close and then
		// sees the list unchanged.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("4 The Quiet Village E03", rows(list) + " " + film(list, 0).get("name"));
	}

	@Test
	public void listsTheFilmsAgainWhenThePhoneTurns() {
		movies();
		home = AppRun.rotate(home);
		until(() -> rows((ListView) home.findViewById(R.id.movie_list)) == 20);
		assertEquals(home.getString(R.string.TITLE_INET_MOVIE_LATEST), title());
	}

	@Test
	public void showsTheCategoriesAndRankingsOfTheMenu() {
		ListView list = movies();
		// The item, its title, then the rows and the first film that follow.
		Object[][] items = { { R.id.meiju_btn, R.string.INET_MOVIE_CATEGORY_MEIJU, "6 Harbor Lights S01E05" },
				{ R.id.hanju_btn, R.string.INET_MOVIE_CATEGORY_HANJU, "4 Seoul After Rain E12" },
				{ R.id.riju_btn, R.string.INET_MOVIE_CATEGORY_RIJU, "4 The Quiet Village E03" },
				{ R.id.d_show_btn, R.string.INET_MOVIE_CATEGORY_DSHOW, "3 The Glass Ocean 3D" },
				{ R.id.dayly_rank_btn, R.string.TITLE_INET_MOVIE_RANKING_DAY, "4 The Long Road Home" },
				{ R.id.weekly_rank_btn, R.string.TITLE_INET_MOVIE_RANKING_WEEK, "10 The Long Road Home" },
				{ R.id.monthly_ranking_btn, R.string.TITLE_INET_MOVIE_RANKING_MONTH, "20 The Iron Bridge" },
				{ R.id.lastest_movie_btn, R.string.TITLE_INET_MOVIE_LATEST, "20 The Long Road Home" } };
		for (Object[] item : items) {
			click(home, R.id.more_movie);
			popup().findViewById((Integer) item[0]).performClick();
			assertEquals(home.getString((Integer) item[1]), title());
			// The title changes on the click, but the rows arrive later, so only the rows are
			// awaited; each expected string is the row count, a space and the first film's name.
			until(() -> (rows(list) + " " + film(list, 0).get("name")).equals(item[2]));
			// Rankings come whole; the other lists have more.
			assertEquals(title().contains("ranking") ? View.GONE : View.VISIBLE, more(list).getVisibility());
		}

		click(home, R.id.more_movie);
		View menu = popup();
		menu.findViewById(R.id.copyright_btn).performClick();
		TextView copyright = (TextView) menu.findViewById(R.id.copyright_view);
		assertEquals(View.VISIBLE, copyright.getVisibility());
		assertEquals(Const.INET_MOVIE_COPYRIGHT_DECLARE, copyright.getText().toString());
		menu.findViewById(R.id.copyright_btn).performClick();
		assertEquals(View.GONE, copyright.getVisibility());
	}

	@Test
	public void searchesFilmsByWord() {
		movies();
		click(home, R.id.search_movie);
		// The phone turned on the search screen; no view holds the focus.
		MoiveSearchMovieActivity search = AppRun.rotate(AppRun.next(home));
		// An empty query is refused on the field itself, with the hint as its error.
		click(search, R.id.search);
		assertEquals(search.getString(R.string.search_hint),
				((EditText) search.findViewById(R.id.search_edit_value)).getError().toString());
		type(search, R.id.search_edit_value, "zebra");
		click(search, R.id.search);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// A word no film contains brings the server's empty answer as this toast.
		assertEquals("没有搜索到相关资源", ShadowToast.getTextOfLatestToast());

		type(search, R.id.search_edit_value, "THE");
		click(search, R.id.search);
		ListView list = (ListView) search.findViewById(R.id.listview_movie);
		// "THE" matches 24 films: 20 on the first page, and more adds the last 4, the final one at
		// position 23.
		until(() -> rows(list) == 20);
		more(list).findViewById(R.id.bt_load).performClick();
		until(() -> rows(list) == 24);
		assertEquals("The Narrow Sea S04E07", film(list, 23).get("name"));
	}

	@Test
	public void opensAFilmsPageAndDownloadsTheFilmFromThere() {
		ListView list = movies();
		shadowOf(list).performItemClick(0);
		// The turned page still loads the film's douban_url into its WebView.
		MovieDetailActivity detail = AppRun.rotate(AppRun.next(home)); // the phone turned on the page
		assertEquals(film(list, 0).get("douban_url"),
				shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(Const.INET_MOVIE_DETAIL_TITLE,
				((TextView) detail.findViewById(R.id.title)).getText().toString());
		click(detail, R.id.ok);
		downloads(detail, film(list, 0));
		// A full key press, down then up, is needed for the back key to finish the page.
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void downloadsAFilmWithoutAPageToThePartitionPicked() {
		router.downloadRoot = "/mnt/sdc1"; // a drive no longer plugged in
		ListView list = movies();
		shadowOf(list).performItemClick(1);
		until(() -> shadowOf(home).peekNextStartedActivity() != null);
		MovieDwnDialogActivity dialog = AppRun.rotate(AppRun.next(home)); // the phone turned on it
		TextView path = (TextView) dialog.findViewById(R.id.dwnld_path);
		until(() -> path.getText().toString().equals("/mnt/sdc1"));
		// Refused because the root no longer exists, with a notice to reset the path.
		click(dialog, R.id.sure_dwn);
		assertEquals(dialog.getString(R.string.downlaod_path_path_does_not_exist_reset),
				ShadowToast.getTextOfLatestToast());

		click(dialog, R.id.path_layout);
		ListView paths = (ListView) popup().findViewById(R.id.lv_dialog);
		// The two partition directories made in startRouter.
		assertEquals(2, paths.getCount());
		router.logged = false; // the router refuses the pick: the notice shows, the dialog stays usable
		shadowOf(paths).performItemClick(1);
		until(() -> dialog.getString(R.string.downlaod_setPath_failed).equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the progress dialog has closed, so the dialog can be used again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		router.logged = true;
		click(dialog, R.id.path_layout);
		shadowOf((ListView) popup().findViewById(R.id.lv_dialog)).performItemClick(1);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Item 1 is sdb1; the router stores the pick and the dialog shows it.
		assertEquals("/mnt/sdb1", router.downloadRoot);
		assertEquals("/mnt/sdb1", path.getText().toString());
		click(dialog, R.id.sure_dwn);
		// With a valid path, the dialog finishes and starts DownloadActivity, which makes the
		// task.
		assertTrue(dialog.isFinishing());
		downloads(dialog, film(list, 1));
	}

	@Test
	public void tellsWhenThereIsNoStorageOrNoFilmServer() {
		// Without storage the router lists no partitions, so the path picker only shows a notice.
		router.storage = null;
		ListView list = movies();
		shadowOf(list).performItemClick(1);
		until(() -> shadowOf(home).peekNextStartedActivity() != null);
		MovieDwnDialogActivity dialog = AppRun.next(home);
		TextView path = (TextView) dialog.findViewById(R.id.dwnld_path);
		until(() -> path.getText().toString().equals("/mnt/sda1"));
		click(dialog, R.id.path_layout);
		assertEquals(dialog.getString(R.string.downlaod_no_storage_devices_download),
				ShadowToast.getTextOfLatestToast());

		// With the router gone, loading more fails with a toast and the 20 rows already shown
		// stay.
		router.stop();
		more(list).findViewById(R.id.bt_load).performClick();
		until(() -> Const.INET_MOVIE_GETRESOURCE_FAILURE.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, rows(list));
	}
}
