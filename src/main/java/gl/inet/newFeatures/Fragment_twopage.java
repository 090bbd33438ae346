/*
 * Static guide page whose view is the inflated layout_twopage, returned without being attached so
 * the pager can place it.
 */
package gl.inet.newFeatures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.home.R;

/**
 * Second page of the guide pager: the router's camera, storage and downloads.
 */
public class Fragment_twopage extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_twopage, container, false);
	}

}
