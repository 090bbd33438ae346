/*
 * Container fragment for the Home tab. Its layout provides simple_fragment, into which onCreate
 * adds a HomeController through the child fragment manager under the tag "0". The controller gets
 * this stack as its parent, which is how it can replace itself inside the same container.
 */
package gl.inet.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;

/**
 * The Home tab: HomeController, and the login screen it pushes in its place.
 */
public class HomeStack extends BaseController {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the child fragment manager restores the controller itself.
		if (savedInstanceState == null) {
			HomeController homeController = new HomeController();
			homeController.setParent(this);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(R.id.simple_fragment, homeController, "0").commit();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.controller_stack, container, false);
	}
}
