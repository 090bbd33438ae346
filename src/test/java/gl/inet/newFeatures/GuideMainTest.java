/*
 * Tests that HomeActivity opens GuideMain on the app's first start only. GuideMain is a three-page
 * ViewPager with a row of dots, where the current page's dot is the big drawable and the others
 * are small. The dots must follow both a finger drag and a tap on a dot.
 */
package gl.inet.newFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import gl.inet.AppRun;
import gl.inet.home.HomeActivity;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideMainTest {
	/**
	 * The drawable resources of the current page's dot and of the others.
	 */
	private static final int BIG = R.drawable.dot32px, SMALL = R.drawable.dot24px;

	/** The dots' pictures, left to right. */
	private static List<Integer> dots(GuideMain guide) {
		ViewGroup group = (ViewGroup) guide.findViewById(R.id.viewGroup);
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < group.getChildCount(); i++) {
			// getCreatedFromResId gives the resource a drawable was made from, which tells a big
			// dot from a small one.
			out.add(shadowOf(group.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		return out;
	}

	@Test
	public void showsTheGuideOnTheFirstStartOnlyAndItsDotsFollowThePages() {
		HomeActivity home = AppRun.firstStart();
		GuideMain guide = AppRun.next(home);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(Arrays.asList(BIG, SMALL, SMALL), dots(guide));

		pager.beginFakeDrag();
		// A leftward drag of 60% of the width passes the halfway point, so the pager settles on
		// page 1; run(500) lets the scroll finish.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		AppRun.run(500);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Arrays.asList(SMALL, BIG, SMALL), dots(guide));

		((ViewGroup) guide.findViewById(R.id.viewGroup)).getChildAt(2).performClick();
		AppRun.run(500);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Arrays.asList(SMALL, SMALL, BIG), dots(guide));

		home = AppRun.firstStart();
		// A second first start opens no guide.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
