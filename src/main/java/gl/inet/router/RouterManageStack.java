/*
 * Hosts RouteManageController as a child fragment tagged "0" in R.id.simple_fragment, with this
 * stack set as its parent.
 */
package gl.inet.router;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;
import gl.inet.home.R;

public class RouterManageStack extends BaseController{
	private RouteManageController manageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on first creation; on recreation the child fragment manager restores it.
		if(savedInstanceState == null ){
			manageView = new RouteManageController();
	        manageView.setParent(this);
	        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();	
	        ft.add(R.id.simple_fragment, manageView, "0").commit(); 
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.controller_stack, container, false);
		
		return v;
	}
}
