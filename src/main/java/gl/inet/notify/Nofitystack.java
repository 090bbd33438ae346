/*
 * Fragment that hosts NotifyMainController as a child inside its own controller_stack layout.
 */
package gl.inet.notify;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;
import gl.inet.common.NotifyService;
import gl.inet.home.R;

public class Nofitystack extends BaseController {
	private NotifyMainController nofityViewController ;
	private NotifyService ns = NotifyService.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The child is added only on a fresh creation; after a restore, the child fragment manager
		// brings it back itself, and adding it again would stack a duplicate.
		if (savedInstanceState == null ) {
			nofityViewController = new NotifyMainController();
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(R.id.simple_fragment, nofityViewController);
			ft.addToBackStack(null);
			ft.commit();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.controller_stack,container,false);
		return v;
	}
}
