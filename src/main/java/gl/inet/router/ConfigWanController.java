/*
 * Lets the user pick how the router reaches the internet and swaps in the matching settings
 * screen. A single spinner item maps display names to protocol values. onCreateView selects the
 * entry matching the device's "wan" proto. onItemSelected replaces the child fragment in
 * simple_fragment1 with the DHCP, static, PPPoE or repeater controller for that entry. This
 * controller hosts the children, sets the title and the back control, and is registered with
 * RouteService until onDestroyView.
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
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.home.R;

public class ConfigWanController extends BaseController implements AdapterView.OnItemSelectedListener{
	/**
	 * Result code for WAN saves. ConfigStaticController's handler also matches it.
	 */
	public final static int ON_MSG_SETTING_WAN_CONFIG_INFO = 10;
	public final static int ON_MSG_GETTING_SCANWIFI_LIST_INFO = 14;
	private SparseArray<BaseConfigItem>  map ;
	private RouteService rs = RouteService.getInstance();
	
	/**
	 * protoNames and protoValues are parallel arrays, so index i of one matches index i of the
	 * other. The same index picks the child controller in onItemSelected.
	 */
	public final String[] protoNames 		= new String[] {
			Const.INET_INTERNET_DHCP,
			Const.INET_INTERNET_STATIC,
			Const.INET_INTERNET_PPPOE,
			Const.INET_INTERNET_REPEATER};
	public final String[] protoValues 		= new String[] {"DHCP", "STATIC", "PPPoE","wifi"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (map == null) {
			map = new SparseArray<BaseConfigItem>();
			
			BaseConfigItem protoItem = new SpinnerConfigItem(R.id.config_spinner_name, R.id.config_proto_spinner_value, Const.INET_INTERNET_ACCESS_TYPE,"proto",protoNames, protoValues); 
			protoItem.setActivity(getActivity());
			map.put(R.id.proto, protoItem);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.config_wan2,  container, false);		
		layout = v.findViewById(R.id.config_wan2)	;
		RouteDevice dev = rs.getCurrentRouteDevice();
		if(dev != null)
		{
   		   // Stays 0 when no stored proto matches, so the spinner falls back to the first entry,
   		   // DHCP.
   		   int value = 0;
	   	   
		   for (int i = 0; i < map.size(); i++) {
				BaseConfigItem config = map.valueAt(i);
				int keyValue = map.keyAt(i);	
				String configValue = (String)dev.getValueByKey("wan", config.key);	
				
			    // Case-insensitive match of the stored proto. For example, "pppoe" matches "PPPoE"
			    // at j = 2, so the spinner shows the PPPoE entry. A null stored value never
			    // matches, and the bound 4 equals the length of protoValues.
			    for(int j = 0 ; j < 4 ; j++ ){
					if(this.protoValues[j].equalsIgnoreCase(configValue))
					{
						value=j;
					}
				}
				
				// The spinner is filled with the display names. Its view is fetched afterwards so
				// the listener is attached before setSelection, letting a selection change reach
				// onItemSelected.
				config.setConfig(layout, keyValue, config.label, protoNames);
				Spinner sp = (Spinner)config.getValueView();
				if(sp != null) 
				{
					sp.setOnItemSelectedListener(this);
					sp.setSelection(value);	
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
			// Unlike the child screens, this host sets its own title and shows both controls.
			title.setText(BaseConst.GUI_LABEL_DEVICE+ BaseConst.GUI_ACTION_MANAGE);
			
			rs.registerController(this); // register controller
		
			return v;
		}
		else
		{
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
	
	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		   // Only the protocol spinner drives the child screen. The row id is taken as the index
		   // into the protocol arrays.
		   if (parent.getId() ==  R.id.config_proto_spinner_value)
		      {
		            int index = (int)id;
		            FragmentManager  fm =getChildFragmentManager();
		            FragmentTransaction ft = fm.beginTransaction();
		            // Each previous child was added together with a back-stack entry, so popping
		            // the top entry removes it. The pop is queued rather than done at once.
		            if(   fm.getBackStackEntryCount() > 0 )
		              {
		                fm.popBackStack();
		              }
		            switch(index)
		                 {           
		                    case 0:
		                           {
		                             ConfigDhcpController ctrl = new ConfigDhcpController();
		                             // Every child goes into simple_fragment1 under the same tag
		                             // "0".
		                             ft.add(R.id.simple_fragment1, ctrl,"0");
		                        
			                            break;
		                           }
		           
		                    case 1:
		                           {
		                             ConfigStaticController ctrl = new ConfigStaticController();
		                             ft.add(R.id.simple_fragment1, ctrl,"0");
		                        
			                            break;
		                           }
		                    case 2:
		                           {
		                             ConfigPPPoEController ctrl = new ConfigPPPoEController();
		                             ft.add(R.id.simple_fragment1, ctrl,"0");
		                                  
		                              break;
		                           }
		                    case 3:
		                           {
		                                ConfigRepeatorController ctrl = new ConfigRepeatorController();
		                                ft.add(R.id.simple_fragment1, ctrl,"0");
		                                // Choosing the repeater also shows a notice to the user.
		                                GuiUtil.applyNotify(getActivity(),Const.INET_CONFIG_WAN_REPEATOR_NOTE,true);
		                                break;
		                           }
		                    // An index outside 0–3 adds no child, but the empty transaction is
		                    // still put on the back stack and committed.
		                    default:{
		                            	break;
		                             }
		                 }
		              
			            // Putting each child on the back stack is what lets the next selection
			            // remove it with popBackStack.
			            ft.addToBackStack(null);
			            ft.commit();
		        }	
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Reads and validates each item in ascending key order and stops at the first failure. With
	 * only the protocol spinner in the map, this is a single check.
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

}
