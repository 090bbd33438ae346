package gl.inet.welcome;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import gl.inet.home.R;

public class SetupActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, and the custom title layout
        // can only be set after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.controller_stack);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.title_bar);
        // Only now: on recreation super.onCreate restores the fragments, whose onCreate looks up the
        // title bar, and they are not added again.
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SetupController vs = new SetupController();
            this.getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, vs).commit();
        }
    }
}
