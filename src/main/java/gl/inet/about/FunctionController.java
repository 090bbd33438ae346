/*
 * Fills the shared title bar for a static page. It inflates the layout held in page, sets the
 * title from pageTitle, shows a back button that finishes the hosting activity, and hides the
 * right button. Subclasses change the two fields in their constructor, which runs before
 * onCreateView reads them.
 */
package gl.inet.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.home.R;

/**
 * The "function introduction" row of the About tab: what the app does, one line a function.
 */
public class FunctionController extends BaseController {
	/** The page shown and its title; HelpController shows another. */
	protected int page = R.layout.function_introduction;
	protected int pageTitle = R.string.INET_ABOUT_FUNCTION_INTRODUCTION;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(page, container, false);
		title.setText(pageTitle);
		left.setVisibility(View.VISIBLE);
		left.setText(BaseConst.GUI_ACTION_BACK);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		return v;
	}
}
