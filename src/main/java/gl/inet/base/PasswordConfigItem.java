package gl.inet.base;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.EditText;

import gl.inet.common.Const;

/**
 * Modifying editor configuration items UI
 */
public class PasswordConfigItem extends EditConfigItem {
	public final String PASSWORD_PARTTEN = "[a-zA-Z0-9]{8}";

	/********************************************************
	 * Function : PasswordConfigItem() Description : constructor Input : label :
	 * description of config key : the config key value : the config value
	 * *****************************************************
	 */

	public PasswordConfigItem(String label, String key, String value) {
		super(label, key, value);
	}

	public PasswordConfigItem(int labelViewId, int valueViewId, String label,
			String key, Object value) {
		super(labelViewId, valueViewId, label, key, value);
	}

	/********************************************************
	 * Function : onSetConfigValue() Description : To update the item in UI
	 * Input : view : Item in UI value :The value of config
	 * *****************************************************
	 */
	@Override
	public void onSetConfigValue(View v, Object value) {
		super.onSetConfigValue(v, value);
		final EditText et = (EditText) v;
		
		// An Enter key-down is always consumed. If fewer than 8 characters were typed, a notice is
		// shown but the text is kept.
		et.setOnKeyListener(new OnKeyListener() {
						
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				boolean flag=false;
				
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					
					if(et.getText().length()<8){
						GuiUtil.applyNotify(av, Const.INET_PASSWORD_REQUIREMENT, false);
						
					}
					
					flag=true;
				}
				
				return flag;
			}
		});
		
	}
	
	@Override
	public boolean validate(Activity av)
	{
		
		// An empty value passes without the parent's checks. value must not be null.
		if(value.toString().isEmpty())
			return true;
		else
			return super.validate(av);
		
	}
	
}
