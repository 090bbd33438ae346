/*
 * Edits router access settings kept under the device's "ddns" section: access port, access
 * password and video port. onCreate builds the items once, keyed by view id. onCreateView loads
 * their values from the current device and hooks up the back and confirm controls. onOK reads and
 * validates every field, then sends them together through RouteService.setSysConfigAsync. A
 * message with code ON_MSG_SETTING_SYS_CONFIG_INFO closes the progress and shows the outcome.
 */
package gl.inet.router;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.base.PasswordConfigItem;
import gl.inet.base.PortConfigItem;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.home.R;

public class ConfigSysController  extends BaseController  implements AdapterView.OnItemSelectedListener
{
	private SparseArray<BaseConfigItem>  map ;
	private RouteService rs = RouteService.getInstance();
	/**
	 * Message code for the result of saving these settings, matched in onHandleMessage.
	 */
	public final static int ON_MSG_SETTING_SYS_CONFIG_INFO= 12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (map == null) {
			map = new SparseArray<BaseConfigItem>();		
			
			BaseConfigItem portItem = new PortConfigItem(R.id.config_edit_name, R.id.config_sysport_edit_value, Const.INET_CONFIG_ACCESS_PORT,"service_port",""); 
			// Both port fields share the same pattern and failure text from Const.
			portItem.setPattern(Const.INET_CONFIG_PORT_PARTENT, Const.INET_CONFIG_PORT_VALIDATE_FAILURE,"");
			portItem.setActivity(getActivity());
			map.put(R.id.sys_port, portItem);
			
			// The password item gets no pattern here.
			BaseConfigItem passwordItem = new PasswordConfigItem(R.id.config_edit_name, R.id.config_syspwd_edit_value, Const.INET_CONFIG_ACCESS_PASSWORD,"ddns-password",""); 
			passwordItem.setActivity(getActivity());
			map.put(R.id.inet_password, passwordItem);
			
			BaseConfigItem videoPortItem = new PortConfigItem(R.id.config_edit_name, R.id.config_videoport_edit_value, Const.INET_CONFIG_VIDEO_PORT,"video_port",""); 
			videoPortItem.setPattern(Const.INET_CONFIG_PORT_PARTENT, Const.INET_CONFIG_PORT_VALIDATE_FAILURE,"");
			videoPortItem.setActivity(getActivity());
			map.put(R.id.video_port, videoPortItem);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.config_sys, container, false);
		 RouteDevice dev = rs.getCurrentRouteDevice();
		 if(dev != null)
		 {
			for (int i = 0; i < map.size(); i++) {
					BaseConfigItem config = map.valueAt(i);
					int keyValue = map.keyAt(i);			
					// Every field, port or password, comes from the "ddns" section. The value is
					// cast to String, so a stored value of any other type throws
					// ClassCastException.
					String configValue = (String)dev.getValueByKey("ddns", config.key);
					config.setConfig(layout, keyValue, config.label, configValue);
			}				
				
			left.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	onBack();
			        }
			});
			 
			 right.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	onOK();
			        }
			 });
			 right.setText(BaseConst.GUI_ACTION_CONFIRM);
			 rs.registerController(this); // register controller
			 return layout;
		}
		else
		{
			// Without a current device, the layout is returned without values filled, button
			// listeners or registration.
			return layout;
		}	
				
	}
	
	
	@Override
	public boolean onBack() {
		getActivity().finish();
		return true;
	}
	
	@Override
	public void  onDestroyView() {
		 super.onDestroyView();
		 rs.unRegisterController(this);
	}


	public void onOK() {
		 // prepare walks the fields in ascending view-id order and stops at the first invalid one.
		 // Settings are sent only when all of them pass.
		 if(prepare(map))
		 {
			 showProgress(Const.INET_CONFIG_SETTING_SYS_INFO);
			 rs.setSysConfigAsync(map);
		 }
	}

	/**
	 * Reads each field from its view, then validates it, returning false at the first failure. An
	 * empty map returns true.
	 */
	public boolean prepare(SparseArray<BaseConfigItem> map) {
		 boolean ok = true;
		 for (int i = 0; i < map.size(); i++) {
				BaseConfigItem config = map.valueAt(i);
				config.getConfig();
		
				if(false == config.validate(getActivity()))
				{
					ok = false;
					break;
				}
		}
		return ok;
	}

	 
	@Override
	protected void onHandleMessage(Message msg)
	{
		boolean success = msg.getData().getBoolean("success");
		String description = msg.getData().getString("description");
		switch(msg.what)  
		{  
			case ON_MSG_SETTING_SYS_CONFIG_INFO:
			{
				closeProgress();
				// The success text always carries the extra hint. A failure shows the description
				// from the message.
				if(success)
				{
					GuiUtil.applyNotify(getActivity(),Const.INET_CONFIG_SYS_SUCCESS+Const.INET_CONFIG_SYS_SUCCESS_HINT,true);
				}
				else
				{
					GuiUtil.applyNotify(getActivity(),description,true);
				}	
				break;
			}
			default:
				break;
		}
	}



	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		
	}



	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
