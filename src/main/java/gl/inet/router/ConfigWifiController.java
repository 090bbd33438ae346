/*
 * Edits the router's wireless settings from the device's "wifi" section: radio mode, SSID, Wi-Fi
 * key and LAN address. onCreate builds the items once, keyed by view id. onCreateView fills them,
 * mapping the stored mode to a spinner entry, and wires the back and confirm controls. onOK reads
 * and validates every field before sending them through RouteService.setWifiConfigAsync. On the
 * result message, onHandleMessage shows the outcome and, unless the access type is 1, disconnects
 * and resets the route service.
 */
package gl.inet.router;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.EditConfigItem;
import gl.inet.base.GuiUtil;
import gl.inet.base.PasswordConfigItem;
import gl.inet.base.SpinnerConfigItem;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.SystemService;
import gl.inet.home.R;

public class ConfigWifiController extends BaseController implements AdapterView.OnItemSelectedListener{

	/**
	 * Result code for Wi-Fi saves, matched in onHandleMessage.
	 */
	public final static int ON_MSG_SETTING_WIFI_CONFIG_INFO = 11;
	private SparseArray<BaseConfigItem>  map ;
	private RouteService rs = RouteService.getInstance();
	
	/**
	 * modeName and modeValue are parallel arrays: the name at index i is shown for the stored
	 * value at index i. For example, "ng150" shows "802.11 n (150M)".
	 */
	private final String[] modeName 		= new String[] {"802.11 b (11M)", "802.11 g (54M)", "802.11 ng (72M)", "802.11 n (150M)"};
	private final String[] modeValue 		= new String[] {"11b", "11g", "11ng", "ng150"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (map == null) {
			map = new SparseArray<BaseConfigItem>();
			
			BaseConfigItem modeItem = new SpinnerConfigItem(R.id.config_spinner_name, R.id.config_wifimode_spinner_value, Const.INET_INTERNET_ACCESS_TYPE,"wifi_mode",modeName, modeValue); 
			modeItem.setActivity(getActivity());
			map.put(R.id.wifi_mode, modeItem);
			
			BaseConfigItem ssidItem = new EditConfigItem(R.id.config_edit_name, R.id.config_wifissid_edit_value, Const.INET_CONFIG_WIFI_SSID,"wifi_ssid","");
			// The SSID item gets no pattern and, unlike the others, no activity.
			map.put(R.id.wifi_ssid, ssidItem);			
			
			BaseConfigItem pwdItem = new PasswordConfigItem(R.id.config_edit_name, R.id.config_wifipwd_edit_value,Const.INET_CONFIG_WIFI_PASSWORD,"wifi_key","");
			// The key is checked against the password pattern and failure text from Const.
			pwdItem.setPattern(Const.INET_CONFIG_PWD_PARTENT, Const.INET_CONFIG_PWD_VALIDATE_FAILURE,"");
			pwdItem.setActivity(getActivity());	
			map.put(R.id.wifi_key, pwdItem);	
			
			BaseConfigItem lanIpItem = new EditConfigItem(R.id.config_edit_name, R.id.config_ipaddr_edit_value,Const.INET_CONFIG_WIFI_LOCALIP,"lan_ipaddr",""); 
			// Same address pattern as the static WAN screen: the first octet admits 1–255, the
			// next three admit 0–255.
			lanIpItem.setPattern("(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}", BaseConfigItem.IP_ADDRESS_FORMAT_ERROR,"");
			lanIpItem.setActivity(getActivity());
			map.put(R.id.lan_ipaddr, lanIpItem);		
			
		}
	}
	

	/**
	 * Reads each field from its view, then validates it, in ascending view-id order. Returns false
	 * at the first failure without touching later fields. An empty map returns true.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.config_wifi, container, false);
		RouteDevice dev = rs.getCurrentRouteDevice();
		if(dev != null)
		{
   		   int value = 0;
	   	   
		   for (int i = 0; i < map.size(); i++) {
				BaseConfigItem config = map.valueAt(i);
				int keyValue = map.keyAt(i);	
				// Every field reads its own key from the "wifi" section. The cast throws
				// ClassCastException if a stored value is not a String.
				String configValue = (String)dev.getValueByKey("wifi", config.key);
				
			    if(config.named("wifi_mode"))
			    {
				    // Keeps the last case-insensitive match of the stored mode. With no match or a
				    // null value, the index stays 0, the "11b" entry.
				    for(int j = 0 ; j < 4 ; j++ ){
						if(this.modeValue[j].equalsIgnoreCase(configValue))
						{
							value=j;
						}
					}
					
					config.setConfig(layout, keyValue, config.label, modeName);
					Spinner sp = (Spinner)config.getValueView();
					// The spinner is filled with the display names before the stored index is
					// selected.
					sp.setSelection(value);	
			    }
				else
				{
					config.setConfig(layout, keyValue, config.label, configValue);	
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
		}
		
		// Returned whether or not a device was found. With none, the fields stay unfilled and no
		// listeners or registration are set up.
		return layout;
		
	}


	@Override
	public void onDestroyView() {
		 super.onDestroyView();
		 rs.unRegisterController(this);
	}

	
	@Override
	public boolean onBack() {
		getActivity().finish();
		return true;
	}

	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	public void onOK() {
		 if(prepare(map))
		 {
			 showProgress(Const.INET_CONFIG_SETTING_WIFI_INFO);
			 rs.setWifiConfigAsync(map);
		 }
	}

	@Override
	protected void onHandleMessage(Message msg)
	{
		boolean success = msg.getData().getBoolean("success");
		switch(msg.what)  
		{  
			case ON_MSG_SETTING_WIFI_CONFIG_INFO:
			{
				closeProgress();
				if(success)
				{
					RouteDevice dev = rs.getCurrentRouteDevice();
					// Access type 1 only shows the success notice. Any other type shows the notice
					// with the hint, then disconnects through SystemService and resets the route
					// service.
					if(dev.getAccessType()== 1)
					{
						  GuiUtil.applyNotify(getActivity(),Const.INET_CONFIG_WIFI_SUCCESS,true);
					}
					else
					{
						GuiUtil.applyNotify(getActivity(),Const.INET_CONFIG_WIFI_SUCCESS+Const.INET_CONFIG_WIFI_SUCCESS_HINT,true);
						SystemService.getInstance().disconnect();
						rs.reset();
					}
					
				}
				else
				{
					// A failure shows a fixed message. This handler reads no description from the
					// message.
					GuiUtil.applyNotify(getActivity(),Const.INET_CONFIG_WIFI_FAILURE,true);
				}
				break;
			}
			default:
				break;
		}
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


}
