/*
 * Shows router configuration as three tabs (internet, Wi-Fi and access) under a custom title bar.
 * Each tab is a fragment class that FragmentTabHost creates inside R.id.realtabcontent. After the
 * tabs are added, every tab view gets the tab bar background, 16-point title text and its own icon
 * background.
 */
package gl.inet.router;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import gl.inet.base.BaseConst;
import gl.inet.home.R;

public class RouterConfigActivity extends FragmentActivity {
    private FragmentTabHost mTabHost;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, and the custom title is set after
        // it. All three come before super.onCreate: on recreation it restores the tab fragments,
        // whose onCreate looks up the title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.fragment_tabs);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        super.onCreate(savedInstanceState);
        
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);        

        mTabHost.addTab(mTabHost.newTabSpec("simple")
                        .setIndicator(BaseConst.GUI_LABEL_INTERNET),
                        ConfigWanController.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("contacts")
                        .setIndicator(BaseConst.GUI_LABEL_WIFI),
                        ConfigWifiController.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("custom")
                        .setIndicator(BaseConst.GUI_LABEL_ACCESS),
                        ConfigSysController.class, null);
        
        // Indexed by tab position, so its order must match the addTab calls and it needs one entry
        // per tab.
        int bkIds[]  = {R.drawable.config_internet_tab_select, 
        		R.drawable.config_wifi_tab_select,
        		R.drawable.config_access_tab_select};
        
        TabWidget tw = (TabWidget) mTabHost.findViewById(android.R.id.tabs);
        tw.setStripEnabled(false);
        tw.setBackgroundResource(R.drawable.tabbar);
        
        for(int i = 0; i < tw.getTabCount(); i ++){
        	View tabView = tw.getChildTabViewAt(i);
    		tabView.setBackgroundResource(R.drawable.tabbar);
        	TextView tv = (TextView) tabView.findViewById(android.R.id.title);
        	tv.setTextSize(16);
        	
        	ImageView iv = (ImageView) tabView.findViewById(android.R.id.icon);
    		iv.setBackgroundDrawable(getResources().getDrawable(bkIds[i]));
         }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
