package gl.inet.storage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;

import gl.inet.home.R;

public class StorageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window comes before super.onCreate: on recreation it restores the stack, whose
		// onCreate looks up the title bar. The stack itself is added only the first time.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.controller_stack);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			StorageStack storageStack = new StorageStack();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.simple_fragment, storageStack).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final FragmentManager activityManager = this
				.getSupportFragmentManager();
		Fragment fr = activityManager
				.findFragmentById(R.id.simple_fragment);
		// The visible screen is the fragment StorageStack holds in its own child manager under the
		// same container id, and it must be a StorageController.
		FragmentManager stackManager = fr.getChildFragmentManager();
		Fragment fc = stackManager
				.findFragmentById(R.id.simple_fragment);
		StorageController sc = (StorageController) fc;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			sc.onBack();
		}
		// Back is reported as handled, so the default back behaviour never finishes the
		// activity; other keys, such as volume, go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
