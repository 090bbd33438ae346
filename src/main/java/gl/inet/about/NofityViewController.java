/*
 * Shows one notification's page in a web view under the shared title bar, with a back button that
 * finishes the hosting activity and no right button. The caller sets html before the view is
 * created, and onCreateView loads it as given.
 */
package gl.inet.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.home.R;

/**
 * One notification's page for NofityActivity: the item's "html" is the address of its page.
 */
public class NofityViewController extends BaseController {
	/** The item's page address. */
	public String html;
	/** The item's link, as the list gives it. */
	public String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.community, container, false);
		left.setVisibility(View.VISIBLE);
		left.setText(BaseConst.GUI_ACTION_BACK);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		// The community layout supplies the web view under the id webView.
		WebView web = (WebView) v.findViewById(R.id.webView);
		web.loadUrl(html);
		return v;
	}
}
