/*
 * Hosts the video screen as a child fragment: on first creation it builds a MonitorController,
 * links it back to this container and adds it into the simple_fragment slot of the inflated stack
 * layout.
 */
package gl.inet.monitor;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;
import gl.inet.home.R;

/**
 * Video Stack Controller
 * 
 */
public class MonitorStack extends BaseController {
	private MonitorController monitorController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped on restore because the child fragment manager brings back the earlier child
		// itself; adding again would stack a second controller.
		if (savedInstanceState == null) { // 如果是第一次被创建
			this.monitorController = new MonitorController();
			this.monitorController.setParent(this);

			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();

			ft.add(R.id.simple_fragment, this.monitorController);
			ft.commit();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.controller_stack, container, false);
		return v;
	}
}
