/*
 * Edits one router entry and saves it through the shared RouteService. The entry is either the
 * current device (mode 1) or the row given by index. onCreate builds the config holders and loads
 * the device's values into ip, ddns, code and alias. onCreateView binds those holders to the
 * inflated layout. onOK reads the holders back, validates them, updates or adds the device, then
 * finishes the activity; the title bar's left and right buttons call onBack and onOK.
 */
package gl.inet.router;

import android.os.Bundle;
import android.os.Message;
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
import gl.inet.base.SpinnerConfigItem;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.home.R;

public class RouteInfoController extends BaseController implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	
	/**
	 * Default form values; onCreate overwrites them from the selected device before the view is
	 * built.
	 */
	public  String ip = "";
	public  String ddns = "";
	public  String code = "";
	public  String alias = "";

	/**
	 * Spinner position in seq, so 0 selects access by IP and 1 access by DNS; the same number is
	 * stored in RouteDevice.
	 */
	public  int accessType;
	
	private RouteService rs = RouteService.getInstance();
	
	/**
	 * Spinner entries; their order fixes what each accessType value means.
	 */
	private  final String[] seq = new String[] {  
		Const.INET_ACCESS_BY_DEVICE_IP ,  
		Const.INET_ACCESS_BY_DEVICE_DNS
	};
	
	private BaseConfigItem ipConfigHolder;
	private BaseConfigItem ddnsConfigHolder;
	private BaseConfigItem codeConfigHolder;
	private BaseConfigItem aliasConfigHolder;
	private BaseConfigItem accessTypeHolder;
	
	/**
	 * Device position in RouteService. onCreate replaces it with the current device index when
	 * mode is 1; the manage list sets it directly together with mode 0.
	 */
	public int index = -1;
	
	public int mode = 1;
	
	/**
	 * When true, onBack closes the whole activity; the manage list clears it so that back only
	 * pops this controller.
	 */
	public boolean finish = true;
		
	public void ListenDDNSInput() {
		// Not to listen user input;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBack();
			}     
        });
        left.setText(BaseConst.GUI_ACTION_BACK);

        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onOK();
			}     
        });
        right.setText(BaseConst.GUI_ACTION_CONFIRM);
        
		// Holders and values are set up only on first creation.
		if(savedInstanceState == null){
			ddnsConfigHolder = new EditConfigItem(R.id.config_edit_name, R.id.config_ddns_edit_value,
					Const.INET_DDNS_LABLE, Const.INET_DDNS_NAME, ddns);
			ddnsConfigHolder.setActivity(getActivity());
	
			ipConfigHolder =  new EditConfigItem(R.id.config_edit_name, R.id.config_ipaddr_edit_value,
					Const.INET_IP_LABEL, Const.INET_IP_NAME, ip);
			ipConfigHolder.setPattern("(([1-9])|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))(\\.((\\d)|([1-9]\\d)|([1]\\d{2})|([2][0-4]\\d)|([2][5][0-5]))){3}", 
					BaseConfigItem.IP_ADDRESS_FORMAT_ERROR, "");
			ipConfigHolder.setActivity(getActivity());
	
			codeConfigHolder = new EditConfigItem(R.id.config_edit_name, R.id.config_sn_edit_value,
					Const.INET_CODE_LABEL, Const.INET_CODE_NAME, code);
			codeConfigHolder.setPattern(Const.INET_CONFIG_CODE_PARTENT, 
					Const.INET_CONFIG_CODE_VALIDATE_FAILURE, "");
			
			codeConfigHolder.setActivity(getActivity());
			
			aliasConfigHolder = new EditConfigItem(R.id.config_edit_name, R.id.config_alias_edit_value,
					Const.INET_ALIAS_LABEL, Const.INET_ALIAS_NAME, alias);
			aliasConfigHolder.setActivity(getActivity());
			
			accessTypeHolder = new SpinnerConfigItem(
					R.id.config_spinner_name, R.id.config_accesstype_spinner_value,
					Const.INET_INTERNET_ACCESS_TYPE, Const.INET_INTERNET_ACCESS_TYPE, 
					seq, seq);
			accessTypeHolder.setActivity(getActivity());
			
			// Mode 1 edits the currently selected device; any other mode keeps the index set by
			// the caller.
			if(mode == 1){
				index = rs.getCurrentDeviceIndex(); 
			}

			RouteDevice dev = rs.getDevice(index);
			
			// With no device at this index the form opens for a new entry, with access type 1 and
			// the LAN address as the default IP.
			if(dev != null){
				accessType = dev.getAccessType();
			}else{
				accessType = 1;
			}
			
			if(dev != null){
				ip = dev.getLocalIp().trim();
				ddns = dev.getDdns().trim();
				code = dev.getCode().trim();
				alias = dev.getAlias().trim();
			}else{
				ip = Const.INET_LAN_IP;
				ddns = "";
				code = "";
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		layout = inflater.inflate(R.layout.route_edit,container, false);
		
		// Needs the holders created in onCreate; the loaded accessType is applied as the spinner
		// position.
		accessTypeHolder.setConfig(layout, R.id.access_type, Const.INET_ACCESS_TYPE, seq);
		Spinner sp = (Spinner) accessTypeHolder.getValueView();
		sp.setSelection(accessType);

		sp.setOnItemSelectedListener(this);
		
		ddnsConfigHolder.setConfig(layout, R.id.ddns, "DDNS", ddns);
		ipConfigHolder.setConfig(layout, R.id.ip, Const.INET_IP_LABEL, ip);
		codeConfigHolder.setConfig(layout, R.id.code, Const.INET_CODE_LABEL, code);
		aliasConfigHolder.setConfig(layout, R.id.alias, Const.INET_ALIAS_LABEL, alias);
		
		return layout;
	}
	
    /**
     * scanResult must hold at least two entries: the first becomes the DDNS name with
     * Const.INET_DDNS_SUFFIX appended, and the second becomes the code. layout must already be
     * inflated.
     */
    public void  updateDdnsAndCode(String[] scanResult){
    	ddns =  scanResult[0]+ Const.INET_DDNS_SUFFIX;
		ddnsConfigHolder.setConfig(layout, R.id.ddns, Const.INET_DDNS_NAME, ddns);
		
		code = scanResult[1];
		codeConfigHolder.setConfig(layout, R.id.code, Const.INET_CODE_NAME, code);
    }
	
    public void setOnBackFinish(boolean finish){
    	this.finish = finish;
    }
	
	 @Override
	 protected void onHandleMessage(Message msg){}
	 
	 @Override
	 public boolean onBack(){
		 // Finishing the activity and popping from the parent are independent steps; both happen
		 // when finish is true and a parent exists.
		 if(finish){
			 this.getActivity().finish();
		 }
		 
		 BaseController ctrl = this.getParent();
		 
		 if(ctrl != null){
			 ctrl.popController(0);
		 }
		 return true;
	 }
	 
	 public void  onOK(){
		 // Copies what the user typed into each holder before validate and valueString read it.
		 ipConfigHolder.getConfig();
		 codeConfigHolder.getConfig();
		 ddnsConfigHolder.getConfig();
		 aliasConfigHolder.getConfig();
		 
		 // The IP is checked before the code; the first failure stops the save and leaves the
		 // screen open.
		 if(!ipConfigHolder.validate(this.getActivity())){
			 return;
		 }
		 
		 if(!codeConfigHolder.validate(this.getActivity())){
			 return;
		 }
		 
		 String ddns = ddnsConfigHolder.valueString().trim();
		 String code = codeConfigHolder.valueString().trim();
		 String alias = aliasConfigHolder.valueString().trim();
		 String ip = ipConfigHolder.valueString().trim();
		 
		 Spinner sp = (Spinner) accessTypeHolder.getValueView();
		 // The spinner position is stored directly as the access type.
		 int accessType = sp.getSelectedItemPosition();
		 
		 
		 // Read before the device list changes, so it reflects the state before this save.
		 boolean fisrtDevice = rs.isFirst();
		 RouteDevice dev = rs.getDevice(index);
		 // An existing device is updated in place and saved; a new one is saved only when
		 // addDevice accepts it.
		 if(dev != null){
			 dev.update(ip, ddns, code, accessType, alias);
			 rs.save();
			 GuiUtil.applyNotify(this.getActivity(), Const.INET_HOME_MODIFY_SUCCESS, false);
		 }else{
			 RouteDevice dev2 = new RouteDevice(ip, ddns, code, alias, accessType);
			 boolean ret = rs.addDevice(dev2);
			 if(ret){
				 rs.save();
				 GuiUtil.applyNotify(this.getActivity(), Const.INET_HOME_ADD_SUCCESS, false);
			 }else{
				 GuiUtil.applyNotify(this.getActivity(), Const.INET_HOME_DEVICE_EXSISTS, false);
			 }
		 }
		// The activity closes whatever the outcome, including when addDevice rejected the entry.
		this.getActivity().finish();
		// After the first device is saved it becomes the current one at index 0; otherwise the
		// service refreshes its status.
		if(fisrtDevice){
			rs.setCurrentDeviceIndex(0);
		}else{
			rs.updateStatus();
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(parent.getId() == R.id.config_spinner_value){
			int index = (int)id;
			switch(index){
			case 0:
				break;
			case 1:
				break;
				
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
}
