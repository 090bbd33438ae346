/*
 * Full-screen WebView below the app's title_bar layout, with only a working back button in that
 * bar.
 */
package gl.inet.notify;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import gl.inet.home.R;

/**
 * Shows the page of a notification, whose address the list passes in the extra "url".
 */
public class NotifyItemDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and set with setFeatureInt
		// after it, or the title_bar layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		WebView page = new WebView(this);
		setContentView(page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

		// Back returns to the list; there is nothing to confirm.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The ok button has no use on this screen; INVISIBLE hides it but keeps its space in the
		// bar.
		findViewById(R.id.ok).setVisibility(View.INVISIBLE);
		page.loadUrl(getIntent().getExtras().getString("url"));
	}
}
