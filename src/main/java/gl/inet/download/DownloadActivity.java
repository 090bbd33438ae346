/*
 * Hosts two tabs in a FragmentTabHost: DownloadStack for running tasks and DownloadedController
 * for finished files. Both are placed into realtabcontent. Each tab gets a text label from
 * BaseConst and a selector drawable as its icon, and the custom title bar is installed before
 * super.onCreate.
 */
package gl.inet.download;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Window;

import gl.inet.base.BaseConst;
import gl.inet.home.R;

/**
 * The router's downloads in two tabs: the tasks (other screens pass a link to download in the
 * extra "query") and the files done in the download folder.
 */
public class DownloadActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window comes first: on a restore super.onCreate() brings back the tabs' controllers,
        // which look up the title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.fragment_tabs);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);
        super.onCreate(savedInstanceState);

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab. The tab fragments go into R.id.realtabcontent through
        // the support fragment manager.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec("downloading").setIndicator(BaseConst.GUI_LABEL_DOWNLOADING,
                getResources().getDrawable(R.drawable.download_doing_tab_select)), DownloadStack.class, null);
        tabHost.addTab(tabHost.newTabSpec("downloaded").setIndicator(BaseConst.GUI_LABEL_DOWNLOADED,
                getResources().getDrawable(R.drawable.download_done_tab_select)), DownloadedController.class, null);
    }
}
