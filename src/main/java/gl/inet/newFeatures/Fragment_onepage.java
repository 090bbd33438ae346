/*
 * Shows the first guide page: each time its view is created it inflates the page layout and starts
 * the welcome animation in the GifView, logging each lifecycle step under the "click" tag.
 */
package gl.inet.newFeatures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ant.liao.GifView;

import gl.inet.home.R;

public class Fragment_onepage extends Fragment {
	private View layout = null;
	private GifView gf1 = null;
	private Fragment_onepage FOne;

	private Fragment_onepage instantiate() {
		if (null == FOne) {
			FOne = new Fragment_onepage();
		}
		return FOne;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("click", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no container layout params apply; the root is kept in
		// layout and returned.
		layout = inflater.inflate(R.layout.layout_onepage, null);
		Log.i("click", "onCreateView");
		gf1 = (GifView) layout.findViewById(R.id.gif1);
		gf1.setGifImage(R.drawable.welcome);
		return layout;
	}

}
