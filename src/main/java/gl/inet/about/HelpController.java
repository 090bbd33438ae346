package gl.inet.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.home.R;

/**
 * The "help" row of the About tab: how to add a router, log in to it and use it.
 */
public class HelpController extends BaseController {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.help, container, false);
		title.setText(BaseConst.GUI_LABEL_HELP);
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
