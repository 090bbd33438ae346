package gl.inet.base;

import android.app.Activity;

import gl.inet.common.Const;

public class PortConfigItem extends EditConfigItem {

	/********************************************************
	 * Function : PortConfigItem() 
	 * Description : constructor 
	 * Input : label : description of config 
	 * 		   name : the config key 
	 * 		   value : the config value
	 * *****************************************************
	 */
	public PortConfigItem(String label, String name, Object value) {
		super(label, name, value);
	}
	
	public PortConfigItem(int labelViewId, int valueViewId, String label,
			String key, Object value) {
		super(labelViewId, valueViewId, label, key, value);
	}

	//The port can not be one of the reserved ports listed in validatePatternString
	@Override
	public boolean validate(Activity av) {
		
		boolean flag=true;
		String[] ports=validatePatternString.split(",");
		// value must not be null.
		String val=value.toString();
		for(int i=0;i<ports.length;i++)
		{
			if(ports[i].equalsIgnoreCase(val))
			{
				GuiUtil.applyNotify(av, Const.INET_CONFIG_PORT_SYS_RESERVED, false);
				flag=false;
				break;
			}
		}
		
		return flag;
	}

}
