/*
 * Starts the app. It installs the custom title bar, initializes the string constants and the
 * router and news services, and then builds four tabs: Home, Movie, News and About. It opens the
 * guide on the very first start only. The tabs are fragments hosted in realtabcontent, and the
 * News tab uses its own TextView as its indicator so that it can be found by id. The first-run
 * flag is kept in GuideMain's preferences file.
 */
package gl.inet.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import gl.inet.about.AboutController;
import gl.inet.base.BaseConst;
import gl.inet.common.Const;
import gl.inet.common.NotifyService;
import gl.inet.common.RouteService;
import gl.inet.movie.MovieStack;
import gl.inet.newFeatures.GuideMain;
import gl.inet.notify.Nofitystack;

/**
 * The launcher: the shared title bar above the app's tabs.
 */
public class HomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fragment_tabs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar2);
		// Only now: on recreation super.onCreate restores the tabs' fragments, whose onCreate looks
		// up the title bar.
		super.onCreate(savedInstanceState);
		// The controllers read these texts, and the home screen shows the saved routers, as soon
		// as they are created; news read on an earlier run stays read.
		Const.init(this);
		BaseConst.init(this);
		RouteService rs = RouteService.getInstance();
		rs.setActivity(this);
		rs.load();
		NotifyService.getInstance().load(this);


		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator(BaseConst.GUI_LABEL_HOME,
				getResources().getDrawable(R.drawable.home_home_select)), HomeStack.class, null);
		tabHost.addTab(tabHost.newTabSpec("movie").setIndicator(BaseConst.GUI_LABEL_MOVIE,
				getResources().getDrawable(R.drawable.home_movie_select)), MovieStack.class, null);
		// The News tab's own view, whose icon HomeController marks while news is unread.
		TextView news = new TextView(this);
		news.setId(R.id.news_tab);
		news.setGravity(Gravity.CENTER);
		news.setText(BaseConst.GUI_LABEL_LATEST_NEWS);
		news.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_news_select, 0, 0);
		// With a custom view as the indicator, the tab's label and icon come from this TextView
		// rather than from the text-and-drawable form of setIndicator.
		tabHost.addTab(tabHost.newTabSpec("news").setIndicator(news), Nofitystack.class, null);
		tabHost.addTab(tabHost.newTabSpec("about").setIndicator(BaseConst.GUI_LABEL_ABOUT,
				getResources().getDrawable(R.drawable.home_about_select)), AboutController.class, null);

		// The guide shows on the first start only.
		SharedPreferences prefs = getSharedPreferences(GuideMain.PREFS_NAME, MODE_PRIVATE);
		if (prefs.getBoolean(GuideMain.FIRST_RUN, true)) {
			// The flag is committed before the guide starts, so the guide never shows again even
			// if it is left early.
			prefs.edit().putBoolean(GuideMain.FIRST_RUN, false).commit();
			startActivity(new Intent(this, GuideMain.class));
		}
	}
}
