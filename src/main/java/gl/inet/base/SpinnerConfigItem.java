package gl.inet.base;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import gl.inet.home.R;

/**
 * Modifying configuration project UI
 * single choice
 */
public class SpinnerConfigItem extends BaseConfigItem {
	/**
	 * valueString uses the spinner's selected position as an index into this array, so it must be
	 * at least as long as the entries shown.
	 */
	private String[] items;
	/** Whether items is the list shown, as for an item made with no values. */
	private boolean itemsShown;

	/********************************************************
	 * Function : SpinnerConfigItem() 
	 * Description : constructor
	 * Input : label : description of config value
	 * 		   key : the config key
	 * 		   value : the config value
	 * 		   innerValue : Drop-down box items (String[])
	 * *****************************************************
	 */
	public SpinnerConfigItem(String label, String key, Object value,
			Object innerValue) {
		super(R.id.config_spinner_name, R.id.config_spinner_value, label, key, value);
		// innerValue must be a String[], or this throws ClassCastException.
		items = (String[]) innerValue;
	 	
	}
	
	public SpinnerConfigItem(int labelViewId, int valueViewId, String label,
			String key, Object value, Object innerValue){
		
		super(labelViewId, valueViewId, label,key, value);
		items = (String[]) innerValue;
	}

	/********************************************************
	 * Function : onSetConfig() 
	 * Description : To update the drop-down box item in UI
	 * Input : view : Item in UI 
	 * 		   value :The items of config, separated by ":"
	 * *****************************************************
	 */
	public void onSetConfig(View v, String value) {
		assert av != null;

		Spinner config = (Spinner) v;
		// For example, "a:b:c" gives three entries. items is not updated here, so valueString
		// still reads from the old array.
		String[] items = value.split(":");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(av,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		config.setAdapter(adapter);
	}

	/********************************************************
	 * Function : clear() 
	 * Description : Empty the drop-down box
	 * *****************************************************
	 */
	@Override
	public void clear() {
		View v = (Spinner) getValueView();
		if (v != null) {
			// An empty array leaves the spinner with no entries. The values the item was made
			// with are kept; a shown list goes too.
			onSetConfigValue(v, new String[] {});
		}
	}

	/********************************************************
	 * Function : onGetConfigValue() Description : none Output : none
	 * *****************************************************
	 */
	@Override
	public String onGetConfigValue(View v) {
		// Always null. The selected text is read through valueString instead.
		return null;
	}

	@Override
	public void onSetConfigName(View v, String name) {
		TextView tv = (TextView) v;
		tv.setText(name);
	}

	/********************************************************
	 * Function : onSetConfigValue() Description : To update the item in UI
	 * Input : view : Item in UI value :The value of config
	 * *****************************************************
	 */
	@Override
	public void onSetConfigValue(View v, Object value) {
		assert av != null;
		Spinner config = (Spinner)v;
		String[] displayItems = (String[]) value;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(av,
				android.R.layout.simple_spinner_item, displayItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		config.setAdapter(adapter);
		
		// Values the item was made with stay, parallel to the names shown. An item made with none
		// reads from the list shown, the latest one.
		if (itemsShown || items.length < displayItems.length) {
			items = displayItems;
			itemsShown = true;
		}
	}

	/********************************************************
	 * Function : valueString() Description : Get the value in item UI
	 * Output : The value of the item
	 * *****************************************************
	 */
	@Override
	public String valueString() {
		Spinner sp = (Spinner)getValueView();
		// With nothing selected the position is -1, and the array lookup throws.
		int id = sp.getSelectedItemPosition();
		return items[id];
	}
	
	/********************************************************
	 * Function : getSelectItemIndex() Description : Get the selected index in
	 * item UI Output : The index of the selected item
	 * *****************************************************
	 */
	public int getSelectItemIndex() {
		Spinner sp = (Spinner)getValueView();
		return sp.getSelectedItemPosition();
	}
}
