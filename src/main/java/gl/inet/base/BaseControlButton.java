/*
 * Wraps a button built from a layout with a text view and an inner clickable area; setButton must
 * run before any other method, since it finds those views.
 */
package gl.inet.base;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import gl.inet.home.R;

public class BaseControlButton {
	private TextView btnText;
	private View layout;
	private String title = "";
	private View button_layout;

	public View getLayout() {
		return layout;
	}

	public View getTextLayout() {
		return btnText;
	}

	public void setButton(View contentView, int viewId) {

		layout = contentView.findViewById(viewId);
		button_layout = layout.findViewById(R.id.button_layout_view);
		btnText = (TextView) layout.findViewById(R.id.home_button_textview);
		btnText.setTextColor(Color.BLACK);
	}

	public int getWidth() {
		return layout.getWidth();
	}

	public void setText(String text) {
		title = text;
		btnText.setText(text);
	}
	
	public void setTextSize(int size){
		btnText.setTextSize(size);
	}

	/**
	 * Re-shows the last text stored by setText; clear stores an empty one.
	 */
	public void setText() {
		btnText.setText(this.title);
	}

	public void clear() {
		this.setText("");
	}

	public void setOnClickListener(View.OnClickListener click) {
		// Clicks are taken on the inner button area, not on the outer layout.
		button_layout.setOnClickListener(click);
	}
}
