package gl.inet.base;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import gl.inet.home.R;

/**
 * Modifying editor configuration items UI
 */
public class EditConfigItem extends BaseConfigItem {
	
	/**
	 * Set only by the five-argument constructor. With the three-argument one it stays 0, so the
	 * DDNS branch below never matches.
	 */
	public int valueViewID;
	/********************************************************
	 * Function : EditConfigItem() Description : constructor Input : label :
	 * description of config key : the config key value : the config value
	 * *****************************************************
	 */
	public EditConfigItem(String label, String key, Object value) {
		super(R.id.config_edit_name, R.id.config_edit_value, label, key, value);
	}

	public EditConfigItem(int labelViewId, int valueViewId, String label,
			String key, Object value) {
		super(labelViewId, valueViewId, label, key, value);
		this.valueViewID = valueViewId;
	}

	@Override
	public void onSetConfigName(View v, String name) {
		TextView tv = (TextView) v;
		
		tv.setText(name);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the label toggles the soft keyboard. Nothing happens while av is unset.
				if (av != null) {
					InputMethodManager imm = (InputMethodManager) av
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/********************************************************
	 * Function : onSetConfigValue() Description : To update the item in UI
	 * Input : view : Item in UI value :The value of config
	 * *****************************************************
	 */
	@Override
	public void onSetConfigValue(View v, Object value) {
		EditText et = (EditText) v;
		// A null value is shown as empty text, not as "null".
		if (value == null) {
			et.setText("");
		} else {
			et.setText(value.toString());
		}
		et.setTextColor(Color.BLACK);
		// Each call replaces the previous focus listener, so only one is ever active.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Work happens only when focus is lost, to hide the keyboard. Gaining focus, or
				// having no av, does nothing.
				if (hasFocus || av == null) {
					return;
				}
				InputMethodManager imm = (InputMethodManager) av
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/********************************************************
	 * Function : onGetConfigValue() Description : To get the value in UI
	 * Input : v : The item in UI Output : The value in UI
	 * *****************************************************
	 */
	@Override
	public Object onGetConfigValue(View v) {
		EditText et = (EditText) v;
		// The trimmed UI text is stored back into value, so later reads of value see what the user
		// typed.
		value = et.getText().toString().trim();
		// For the DDNS field every space is removed, not just the ends. For example, " a b "
		// becomes "ab".
		if (valueViewID == R.id.config_ddns_edit_value) {
			Log.i("value", "config_ddns_edit_value find");
			value = et.getText().toString().replace(" ", "");
			Log.i("value", "value replace=="+value);
		}
		Log.i("value", "value=="+value);
		return value;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
}
