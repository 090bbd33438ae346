/*
 * Starts the camera screen: installs the custom title bar, then adds a MonitorStack into
 * simple_fragment on a fresh start. The back key goes to the controller currently shown inside the
 * stack, and the activity finishes only when that controller's onBack returns true. Repeats of a
 * held back key are ignored.
 */
package gl.inet.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;

import gl.inet.base.BaseController;
import gl.inet.home.R;

/**
 * Hosts the camera stack under the custom title bar.
 */
public class MonitorActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Before super.onCreate, which on a restore brings back the stack, whose controllers look
		// for the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.controller_stack);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		super.onCreate(savedInstanceState);

		// On a restore the fragment manager re-adds the stack itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.simple_fragment, new MonitorStack()).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				// The visible controller sits in the stack's own manager under the same id.
				Fragment stack = getSupportFragmentManager().findFragmentById(
						R.id.simple_fragment);
				// Requires that the stack's child manager holds a BaseController in
				// simple_fragment; the cast fails otherwise.
				BaseController ctrl = (BaseController) stack
						.getChildFragmentManager().findFragmentById(
								R.id.simple_fragment);
				if (ctrl.onBack()) {
					finish();
				}
			}
			// The key is consumed either way, so the default back handling never finishes the
			// activity here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
