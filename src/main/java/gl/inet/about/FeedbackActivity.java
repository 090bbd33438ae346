/*
 * Hosts FeedbackController in a custom-title window. The title feature is requested and the
 * title_bar layout installed before super.onCreate. The fragment is added to R.id.simple_fragment
 * only on a fresh start, because on recreation the fragment manager restores the existing one.
 */
package gl.inet.about;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import gl.inet.home.R;

public class FeedbackActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.controller_stack);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        // Only now: on recreation super.onCreate restores the fragment, whose onCreate looks up the
        // title bar.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FeedbackController vs = new FeedbackController();
            getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, vs).commit();
        }
    }
}
