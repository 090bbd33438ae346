/*
 * Hosts the movie screens: on first creation it places a MovieMainController into the
 * simple_fragment container through its child fragment manager. When state is restored, the
 * fragment manager brings the child back itself, so it is added only when savedInstanceState is
 * null.
 */
package gl.inet.movie;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseController;
import gl.inet.home.R;

public class MovieStack  extends BaseController {
	private MovieMainController movieNew;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null){
			movieNew = new MovieMainController();
	        movieNew.setParent(this);
			FragmentTransaction ft=getChildFragmentManager().beginTransaction();
	        ft.add(R.id.simple_fragment, movieNew);   
	        // The add goes on the back stack, so Back can pop it.
	        ft.addToBackStack(null);         					        			        
		    ft.commit();									
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.controller_stack, container, false);
		return v;
		
	}	
	
}
