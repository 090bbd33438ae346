package gl.inet.download;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import gl.inet.home.R;

/**
 * Full-screen host for the download task stack with a custom title bar.
 */
public class DownloadTaskActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before setContentView(), or the window rejects the custom title, and
        // before super.onCreate(), which on a restore brings back the stack, whose controller looks
        // up the title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.controller_stack);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);
        super.onCreate(savedInstanceState);

        // On a restore the fragment manager re-adds the stack, so it is only added on first
        // creation.
        if (savedInstanceState == null) {
            DownloadTaskStack dts = new DownloadTaskStack();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.simple_fragment, dts);
            ft.commit();
        }
    }
}
