package gl.inet.router;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import gl.inet.home.R;

public class RouterManageActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window comes before super.onCreate: on recreation it restores the stack, whose
		// onCreate looks up the title bar.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.controller_stack);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		super.onCreate(savedInstanceState);
        
        // On recreation the fragment manager restores the stack, so adding it again would
        // duplicate it.
        if(savedInstanceState == null){
        	RouterManageStack ms =  new RouterManageStack();
        	getSupportFragmentManager().beginTransaction().add(R.id.simple_fragment, ms).commit();
        }
	}
}
