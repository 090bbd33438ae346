/*
 * Hosts VersionController. The custom title window is prepared before super.onCreate, and the
 * fragment is added only when savedInstanceState is null, leaving restoration to the fragment
 * manager.
 */
package gl.inet.about;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import gl.inet.home.R;

public class VersionActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.controller_stack);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        // Only now: on recreation super.onCreate restores the fragment, whose onCreate looks up the
        // title bar.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            VersionController vs = new VersionController();
            getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, vs).commit();
        }
    }
}
