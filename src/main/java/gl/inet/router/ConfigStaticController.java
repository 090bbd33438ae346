/*
 * Edits the router's static WAN settings: address, gateway and DNS. onCreate builds the field
 * items once, keyed by view id. onCreateView fills them from the current device's "wan" section
 * and wires the back and confirm controls. onOK reads and validates every field and, only if all
 * pass, sends them with the "static" type through the shared RouteService. onHandleMessage turns
 * the result message into a notice. The controller stays registered with the service from
 * onCreateView until onDestroyView.
 */
package gl.inet.router;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.EditConfigItem;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.SystemService;
import gl.inet.home.R;

public class ConfigStaticController extends BaseController {

	/**
	 * Field items keyed by the resource id of their row. SparseArray walks keys in ascending
	 * order, so the loops here visit fields by id value, not in the order they were put.
	 */
	private SparseArray<BaseConfigItem>  map ;
	private RouteService               rs = RouteService.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard builds the items only on the first onCreate of this instance.
		if (map == null) {
			map = new SparseArray<BaseConfigItem>();		
			
			BaseConfigItem ipItem = new EditConfigItem(R.id.config_edit_name, R.id.config_wanip_edit_value,Const.INET_IP_LABEL,"ipaddr",""); 
			ipItem.setPattern("(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}", BaseConfigItem.IP_ADDRESS_FORMAT_ERROR,"");
			ipItem.setActivity(getActivity());
			map.put(R.id.ipaddr, ipItem);
			
			BaseConfigItem gatewayItem = new EditConfigItem(R.id.config_edit_name, R.id.config_gateway_edit_value, Const.INET_GATEWAY_LABEL,"gateway",""); 
			gatewayItem.setPattern("(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}", BaseConfigItem.IP_ADDRESS_FORMAT_ERROR,"");
			gatewayItem.setActivity(getActivity());
			map.put(R.id.gateway, gatewayItem);
		
			BaseConfigItem dnsItem = new EditConfigItem(R.id.config_edit_name, R.id.config_dns_edit_value, Const.INET_CONFIG_INTERNET_DNS,"dns",""); 
			// DNS gets no pattern and is marked as not needing validation.
			dnsItem.setNeedValidate(false);
			dnsItem.setActivity(getActivity());
			map.put(R.id.dns, dnsItem);			
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.config_dhcp,  container, false);		
		// Fields are bound inside this sub-view. The whole inflated view is what gets returned
		// when a device is present.
		layout = v.findViewById(R.id.config_dhcp);
		RouteDevice dev = rs.getCurrentRouteDevice();
		if(dev != null)
		{
			for (int i = 0; i < map.size(); i++) {
				BaseConfigItem config = map.valueAt(i);
				int keyValue = map.keyAt(i);		
				// DNS alone is read with getArrayValueByKey. The other keys come from
				// getValueByKey and are cast to String, so a stored value of another type throws
				// ClassCastException.
				if(config.named("dns"))
				{
					config.value = dev.getArrayValueByKey("wan", "dns");
					config.setConfig(layout, keyValue, config.label, config.value);
				}
				else
				{
					config.value = (String)dev.getValueByKey("wan", config.key);
					config.setConfig(layout, keyValue, config.label, config.value);
				}
				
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
			 return v;
		}
		else
		{
			// With no current device, no values are filled, the buttons get no listeners and the
			// controller is not registered.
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
		 // Pairs with the registration made in onCreateView.
		 rs.unRegisterController(this);
	}



	
	public void onOK() {
		 // Nothing is sent and no progress is shown unless prepare accepts every field.
		 if(prepare(map))
		 {
			 showProgress(Const.INET_CONFIG_SETTING_WAN_INFO);
			 rs.setWanConfigAsync("static",map);
		 }
	}
	
	/**
	 * Reads each field back from its view with getConfig, then validates it. It stops at the first
	 * field that fails and returns false, so later fields are neither read nor checked. An empty
	 * map returns true.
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
		RouteDevice dev = rs.getCurrentRouteDevice();
		switch(msg.what)  
		{  
			// Matches the WAN result code declared in ConfigWanController, value 10.
			case ConfigWanController.ON_MSG_SETTING_WAN_CONFIG_INFO:
			{
				closeProgress();
				if(success)
				{
					
					// Access type 0 adds a hint to the success notice and disconnects through
					// SystemService. Other types only show the success notice. A failure shows the
					// description carried by the message.
					if(dev.getAccessType()== 0 )
					{
						SystemService.getInstance().disconnect();
						GuiUtil.applyNotify(getActivity(),Const.INET_CONFIG_WAN_SUCCESS+Const.INET_CONFIG_SYS_SUCCESS_HINT,true);
					}
					else
					{
						GuiUtil.applyNotify(getActivity(),Const.INET_CONFIG_WAN_SUCCESS,true);
					}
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


}
