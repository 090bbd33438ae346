package gl.inet.download;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import gl.inet.home.R;

/**
 * Host for the download stack; other screens pass a link to download in the extra "query".
 */
public class DownloadActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.controller_stack);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);

        // On a restore the fragment manager re-adds the stack itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.simple_fragment, new DownloadStack()).commit();
        }
    }
}
