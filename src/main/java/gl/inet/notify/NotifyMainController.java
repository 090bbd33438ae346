/*
 * Fragment that shows the notification tabs: it labels the activity's shared title bar, then binds
 * a ViewPager of NotifyFragmentAdapter pages to a TabPageIndicator.
 */
package gl.inet.notify;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.home.R;

public class NotifyMainController extends BaseController{
	private View v;
	private FragmentPagerAdapter adapter;
	private View titleBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("lifeciycle","notify onCreateView");
		getActivity().setTheme(R.style.Theme_NotifyMain);
		v = inflater.inflate(R.layout.notify_main, container, false);
	    // The title bar belongs to the activity, not to this fragment's layout, so it is found
	    // through getActivity; onPause relies on this field being set here.
	    titleBar = getActivity().findViewById(R.id.title_bar2);
	    titleBar.findViewById(R.id.back).setVisibility(View.INVISIBLE);
	    title = (TextView) titleBar.findViewById(R.id.title);
	    title.setVisibility(View.VISIBLE);
	    title.setText(BaseConst.GUI_LABEL_LATEST_NEWS);
		initView();
		return v;
	}
	private View notify_titel;
	private void initView() {
		// The child fragment manager is used because the tab fragments are nested inside this
		// fragment.
		adapter = new NotifyFragmentAdapter(getChildFragmentManager(),getActivity());
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.indicator);
		indicator.setVisibility(View.VISIBLE);
		// The indicator draws its tabs from the adapter's getPageTitle.
		indicator.setViewPager(pager);
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i("lifeciycle","notify onPause");
		// Reapplies the news title to the shared bar whenever this fragment pauses.
		title = (TextView) titleBar.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(BaseConst.GUI_LABEL_LATEST_NEWS);
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("lifeciycle","notify onResume");
	}
}
