/*
 * Supplies the four notification tabs to a ViewPager, pairing each position with a fragment type
 * and with a title from titleStr in the same order.
 */
package gl.inet.notify;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;

public class NotifyFragmentAdapter extends FragmentPagerAdapter {

	private String[] titleStr = { BaseConst.GUI_NOTIFY_PROMOTIONS,BaseConst.GUI_NOTIFY_UPDATE, BaseConst.GUI_NOTIFY_PUBLISH, BaseConst.GUI_NOTIFY_STROY };

	public NotifyFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		BaseController ctrl = null;
		// Positions 0 to 3 match titleStr; getCount keeps the pager in that range, and any other
		// position would return null.
		switch (position) {
		case 0:
			ctrl = new PromotionsFragment();
			break;
		case 1:
			ctrl = new SoftwareUpgradeFragment();
			break;
		case 2:
			ctrl = new ProductReleaseFragment();
			break;
		case 3:
			ctrl = new StoryFragment();
			break;
		}
		return ctrl;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleStr[position];
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
		// called.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return titleStr.length;
	}
	public NotifyFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
}
