/*
 * Shows a configuration entry as two read-only text views: the label goes into the name view, and
 * the value's toString goes into the value view, with null shown as empty text.
 */
package gl.inet.base;

import android.view.View;
import android.widget.TextView;

import gl.inet.home.R;

public class TextViewItem extends BaseConfigItem {

	public TextViewItem(String label, String key, Object value) {
		super(R.id.config_textview_name, R.id.config_textview_value, label, key, value);		
	}

	@Override
	protected void onSetConfigName(View v, String name) {
		TextView tv = (TextView) v;
		tv.setText(name);
	}

	@Override
	protected void onSetConfigValue(View v, Object value) {
		TextView et = (TextView) v;
		if ( value==null )
			et.setText("");
		else
			et.setText(value.toString());
	}

	@Override
	protected Object onGetConfigValue(View v) {
		return null;
	}

}
