/*
 * Container fragment: it inflates controller_stack and hosts a DownloadTaskController as a child
 * fragment in its simple_fragment slot, with itself set as that child's parent.
 */
package gl.inet.download;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;
import gl.inet.home.R;

public class DownloadTaskStack extends BaseController {
	private DownloadTaskController taskController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation. On restore the child fragment manager brings the child back, so
		// adding it again would give a second copy; taskController stays null then.
		if (savedInstanceState == null) {
			taskController = new DownloadTaskController();
			taskController.setParent(this);
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			transaction.add(R.id.simple_fragment, taskController);
			transaction.commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.controller_stack, container, false);
		return v;
	}
}
