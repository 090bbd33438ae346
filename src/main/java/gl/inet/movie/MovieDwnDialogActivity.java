/*
 * A transparent-themed activity that hosts the download dialog layout and finishes on any touch
 * its views do not consume.
 */
package gl.inet.movie;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import gl.inet.home.R;

public class MovieDwnDialogActivity extends FragmentActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.movie_dwn_Transparent);
		
		setContentView(R.layout.movie_dwn_dialog_layout);
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		this.finish();
		return true;
	}
}
