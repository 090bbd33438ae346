package gl.inet.notify;

import static gl.inet.AppRun.texts;
import static gl.inet.AppRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import gl.inet.AppRun;
import gl.inet.common.Const;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RouterStandIn;

/**
 * The News tab: the vendor's notifications in four lists, against the news server of the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private RouterStandIn router;

	@Before
	public void startRouter() throws Exception {
		router = RouterStandIn.start(Const.INET_LAN_IP, 80);
	}

	@After
	public void stopRouter() {
		router.stop();
	}

	/** The app started, with the News tab marked once the news has come. */
	private static HomeActivity startMarked() {
		HomeActivity home = AppRun.start();
		// The mark appears only once the news has been fetched and counted, so it serves as the
		// sign that the data is in.
		until(() -> newsIcon(home) == R.drawable.home_news_select_notify);
		return home;
	}

	private static int newsIcon(HomeActivity home) {
		TextView tab = (TextView) home.findViewById(R.id.news_tab);
		// Index 1 of the compound drawables is the icon above the tab's text.
		return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** The ids of the read notifications that NotifyService has saved. */
	private static String saved(HomeActivity home) {
		// The ids are joined with newlines, as the split in marksTheNewsTabUntilTheLastItemIsRead
		// reads them.
		return home.getSharedPreferences("gl.inet.nsmaps", Context.MODE_PRIVATE).getString("viewedNotifyIds", "");
	}

	private static void showTab(HomeActivity home, String tag) {
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Lets the newly shown tab build its fragments before they are looked up.
		AppRun.run(0);
	}

	/** The list of the News tab's page p, shown by a tap on its title as a user shows it. */
	private static ListView page(HomeActivity home, int p) {
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(p).performClick();
		AppRun.run(0);
		Fragment stack = home.getSupportFragmentManager().findFragmentByTag("news");
		Fragment main = stack.getChildFragmentManager().findFragmentById(R.id.simple_fragment);
		// The pager's adapter tags each page "android:switcher:<pager id>:<position>"; a page not
		// yet made is not found.
		Fragment list = main.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + p);
		return (ListView) list.getView().findViewById(R.id.palmlv);
	}

	@Test
	public void listsTheNewsOfEachTagInItsTab() {
		HomeActivity home = startMarked();
		showTab(home, "news");
		String[][] pages = { { "Summer sale: 20% off travel routers", "New", "2026-07-01", "Free shipping this week",
				"New", "2026-07-25" }, { "Firmware 1.074 is out", "New", "2026-07-08" },
				{ "A pocket router with a 4G modem", "New", "2026-07-15" },
				{ "Across Iceland with a router in the bag", "New", "2026-07-20" } };
		for (int p = 0; p < 4; p++) {
			ListView list = page(home, p);
			// Entry 0 of texts is the pull-to-refresh header, so it is left out; each item then
			// gives its title, "New" while unread, and its date.
			assertEquals(Arrays.asList(pages[p]), texts(list).subList(1, texts(list).size()));
			// Each row's icon becomes the item's picture from the server, no more the tag's default.
			for (int row = 2; row < list.getChildCount(); row++) {
				ImageView icon = (ImageView) list.getChildAt(row).findViewById(R.id.btn_icon);
				// -1 means the drawable was not made from a resource, so the picture loaded from
				// the server has replaced the default icon.
				until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);
			}
		}
	}

	@Test
	public void keepsTheNewsWhenThePhoneTurns() {
		HomeActivity home = startMarked();
		showTab(home, "news");
		HomeActivity turned = AppRun.rotate(home);
		// The recreated activity's first page shows the same first item.
		assertEquals("Summer sale: 20% off travel routers", texts(page(turned, 0)).get(1));
		// Home fetches the news anew; the lists the turn dropped hear nothing of it.
		showTab(turned, "home");
		until(() -> newsIcon(turned) == R.drawable.home_news_select_notify);
	}

	@Test
	public void opensAnItemAndKeepsItReadAfterARestart() {
		HomeActivity home = startMarked();
		showTab(home, "news");
		ListView list = page(home, 0);
		shadowOf(list).performItemClick(2);
		NotifyItemDetailActivity detail = AppRun.next(home);
		assertEquals("http://www.notify.example/news/101.html",
				shadowOf((WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0))
						.getLastLoadedUrl());
		AppRun.click(detail, R.id.back);
		assertTrue(detail.isFinishing());
		// After reading, "New" no longer follows the first item's title.
		assertEquals(Arrays.asList("Summer sale: 20% off travel routers", "2026-07-01", "Free shipping this week",
				"New", "2026-07-25"), texts(list).subList(1, 6));

		HomeActivity again = startMarked();
		showTab(again, "news");
		// On a new start the date comes right after the title, so the saved id keeps the item
		// read.
		assertEquals("2026-07-01", texts(page(again, 0)).get(2));
	}

	@Test
	public void marksTheNewsTabUntilTheLastItemIsRead() {
		// Keeps only items 101 and 104, which the test opens from pages 0 and 3.
		router.news.removeIf(item -> !item.get("id").equals("101") && !item.get("id").equals("104"));
		HomeActivity home = startMarked();
		showTab(home, "news");
		shadowOf(page(home, 0)).performItemClick(2);
		// One item is still unread, so the mark stays.
		assertEquals(R.drawable.home_news_select_notify, newsIcon(home));

		// A second fetch, on the way back to the Home tab, counts the unread items anew: the mark is
		// drawn again once it has come.
		TextView tab = (TextView) home.findViewById(R.id.news_tab);
		Drawable marked = tab.getCompoundDrawables()[1];
		showTab(home, "home");
		// The drawable object is compared by identity: a new one shows that the second fetch has
		// redrawn the icon.
		until(() -> tab.getCompoundDrawables()[1] != marked);
		showTab(home, "news");
		shadowOf(page(home, 3)).performItemClick(2);
		AppRun.run(0);
		// Both items are read, so the fetch draws the plain icon.
		assertEquals(R.drawable.home_news_select, newsIcon(home));
		// Both are kept for the next start.
		assertEquals(Set.of("101", "104"), Set.of(saved(home).split("\n")));
	}

	/** A finger drag on the list from y0 to y1, in steps, as a user pulls or scrolls it. */
	private static void drag(ListView list, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// For y0 50 and y1 300 the finger moves 25 px per step (75, 100, ... 300), one step
			// every 20 ms.
			int y = y0 + (y1 - y0) * i / 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// The finger rests before it lifts, so the list does not fling on.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 100, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	@Test
	public void pullToRefreshAndLoadMoreEndWithTheSameItems() {
		// Three copies of the first item with new ids ("more0" to "more2") lengthen page 0, so it
		// can be scrolled to its end.
		for (int i = 0; i < 3; i++) { // promotions enough for a list longer than the screen
			Map<String, String> copy = new HashMap<>(router.news.get(0));
			copy.put("id", "more" + i);
			router.news.add(copy);
		}
		HomeActivity home = startMarked();
		showTab(home, "news");
		ListView list = page(home, 0);
		drag(list, 50, 300);
		// The header reads "Refreshing..." right after the pull, and the test waits for it to
		// return to its idle text.
		assertEquals("Refreshing...", texts(list).get(0));
		until(() -> texts(list).get(0).equals("Pull to refresh"));

		// Scrolled to its end the list loads more: it is redrawn, with nothing added, and can load again.
		int[] redrawn = { 0 };
		// Counts data changes, so each load-more is seen as one redraw.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redrawn[0]++;
			}
		});
		drag(list, 350, 0);
		until(() -> redrawn[0] == 1);
		drag(list, 350, 0);
		until(() -> redrawn[0] == 2);
		// Load-more added nothing, so the count, headers and footer included, stays at 7.
		assertEquals(7, list.getCount());
	}
}
