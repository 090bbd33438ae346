package gl.inet.movie;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import gl.inet.home.R;

/**
 * Hosts a single MovieDetailController and sends the back key to its web view history before the
 * default handling.
 */
public class MovieDetailActivity extends FragmentActivity 
{
	private MovieDetailController controller;
	
	public MovieDetailActivity()
	{
		this.controller = new MovieDetailController();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature has to come before setContentView, so the custom title is
		// requested first and filled in afterwards; all before super.onCreate, which on a
		// recreation restores the controller, and it looks for the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.controller_stack);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) 
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    ft.add(R.id.simple_fragment, controller).commit();
		}
		else
		{
			// The fragment manager restored the controller the back key asks.
			controller = (MovieDetailController) getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean blnRet = false;
		// Back steps through page history while there is any. Only then does it fall through to
		// the default, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.controller.webView.canGoBack()) 
		{   
			this.controller.webView.goBack();   
			blnRet = true;
		}
		else
		{
			// Process back key even if webView can not go back.
			
			blnRet = super.onKeyDown(keyCode, event);   
		}
		return blnRet;   
	} 
}
