/*
 * Builds the connection-type settings screen: a spinner picks the type, and a form for that type
 * is shown below it in a child fragment. onCreate builds the config items once into map, keyed by
 * an id that is later passed back to setConfig. onCreateView binds each item to the current route
 * device's "wan" value and selects the stored type in the spinner. Each spinner selection swaps
 * the child form through the child fragment manager's back stack. Without a current device, the
 * bare layout is returned and the controller does not register with the route service.
 */
package gl.inet.router;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.base.SpinnerConfigItem;
import gl.inet.common.Const;
import gl.inet.home.R;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;

public class ConfigWanController2 extends BaseController implements  AdapterView.OnItemSelectedListener{
	
	public final static int ON_MSG_SETTING_WAN_CONFIG_INFO  = 10;
	public final static int ON_MSG_GETTING_SCANWIFI_LIST_INFO = 14;

	
	private RouteService   rs              = RouteService.getInstance();
	private SparseArray<BaseConfigItem> map;
	
	/**
	 * protoNames are shown in the spinner, and protoValues are matched against the device's stored
	 * value, index for index. Both hold four entries, which the fixed loop bound in onCreateView
	 * and the cases in onItemSelected rely on.
	 */
	public final String[] protoNames = {"DHCP", "STATIC", "PPPoE", "Repeater"};
	public final String[] protoValues = {"DHCP", "STATIC", "PPPoE", "wifi"};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// map outlives the view, so the spinner item is built only once for each controller
		// instance.
		if ( map == null ) {
			map = new SparseArray<BaseConfigItem>();
			
			{
				BaseConfigItem c = new SpinnerConfigItem(R.id.config_spinner_name, 
						R.id.config_proto_spinner_value, 
						Const.INET_INTERNET_ACCESS_TYPE, "proto", 
						protoNames, 
						protoValues);
				
				c.setActivity(getActivity());
				// The key R.id.proto is handed back to setConfig in onCreateView, together with
				// the layout.
				map.put(R.id.proto, c); 
			}			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.config_wan2, container, false);
		layout = v.findViewById(R.id.config_wan2);
		
		RouteDevice dev = rs.getCurrentRouteDevice();
		if ( dev == null ) {
			v = layout;
		} else {
		
			// Stays 0 (DHCP) when the stored value is null or matches none of protoValues.
			int protoIndex = 0; 
			
			for (int i = 0; i < map.size(); i++) {
				BaseConfigItem config = map.valueAt(i);	
				int     keyValue = map.keyAt(i);
				
				String value     = (String) dev.getValueByKey("wan", config.key);
				// Matching ignores case, so a stored "dhcp" selects index 0 and "wifi" selects
				// index 3, which the spinner shows as Repeater.
				for ( int j = 0; j < 4; j++ ) {
					if ( protoValues[j].equalsIgnoreCase(value) ) {
						protoIndex = j;
					} 
				}
				
				config.setConfig(layout, keyValue,  config.label, protoNames);
				Spinner sp = (Spinner)config.getValueView();
				if ( sp != null ) {
					sp.setOnItemSelectedListener(this);
					// This selection is reported to onItemSelected, which loads the form for the
					// stored type.
					sp.setSelection(protoIndex);
				}
			}
			
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
			left.setText(BaseConst.GUI_ACTION_BACK);
			
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		
				}
			});
			right.setText(BaseConst.GUI_ACTION_CONFIRM);

			
			title.setVisibility(View.VISIBLE);
			title.setText(BaseConst.GUI_LABEL_DEVICE + BaseConst.GUI_ACTION_MANAGE);
			
			// Registration happens only when a device exists, while onDestroyView unregisters in
			// every case.
			rs.registerController(this);
			return v;			
		
		}	

		return v;
	}
	
	public boolean onBack(){		
		getActivity().finish();
		return true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();	
		rs.unRegisterController(this);
	}
	
	/**
	 * Reads each item's value from its view before validating it. The loop stops at the first item
	 * that fails, so later items are neither read nor validated.
	 */
	public boolean prepare(SparseArray<BaseConfigItem> map){
		for (int i = 0; i < map.size(); i++) {
			BaseConfigItem config = map.valueAt(i);
			
			config.getConfig();
			
			if ( !config.validate(getActivity()) ) {
				return false;
			}
		}
		return true;
	}
		

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// Only the type spinner drives the child form.
		if ( parent.getId() == R.id.config_proto_spinner_value ) {
			
			int  index = (int)id;			
			
			FragmentManager fm = this.getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			
			// The form added by the previous selection is popped before the new one is added, so
			// the back stack holds at most one entry.
			if ( fm.getBackStackEntryCount() > 0 ) {
				fm.popBackStack();			
			}
			
			// The cases follow the protoNames order. For example, index 2 adds
			// ConfigPPPoEController, and index 3 adds the repeater form and also shows a notice.
			switch (index) {
			case 0:	
				{
					ConfigDhcpController ctrl = new ConfigDhcpController();
					ft.add(R.id.simple_fragment1, ctrl, "0");
				}
				break;
			case 1:
				{
					ConfigStaticController ctrl = new ConfigStaticController();
					ft.add(R.id.simple_fragment1, ctrl, "0");
				}
				break;
			case 2:
				{
					ConfigPPPoEController ctrl = new ConfigPPPoEController();
					ft.add(R.id.simple_fragment1, ctrl, "0");
				}
				break;
			case 3:				
				{
					ConfigRepeatorController ctrl = new ConfigRepeatorController();
					ft.add(R.id.simple_fragment1, ctrl, "0");	

					GuiUtil.applyNotify(getActivity(), Const.INET_CONFIG_WAN_REPEATOR_NOTE, true);
				}
				break;
			default:
				break;
			}

			// The transaction is pushed even when no case matched, so the next selection still has
			// an entry to pop.
			ft.addToBackStack(null);    
			ft.commit();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
