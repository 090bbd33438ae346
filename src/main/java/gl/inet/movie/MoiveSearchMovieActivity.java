/*
 * Single-screen activity that mounts a MovieSearchController in the simple_fragment container of
 * the controller_stack layout, adding it only on first creation so a restored activity does not
 * stack a second copy.
 */
package gl.inet.movie;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import gl.inet.home.R;

/**
 * Hosts MovieSearchController, whose own bar holds back, the search field and its button.
 */
public class MoiveSearchMovieActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controller_stack);
		// On recreation the fragment manager restores the controller itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.simple_fragment, new MovieSearchController()).commit();
		}
	}
}
