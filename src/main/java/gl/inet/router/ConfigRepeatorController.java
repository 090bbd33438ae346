/*
 * Sets the router to join another Wi-Fi network as its WAN: the user picks an SSID, can scan for
 * hotspots, and enters the key, while IP, gateway and DNS are shown read-only. onCreate builds a
 * spinner item for the SSID plus edit items for the key and the addresses. onCreateView fills them
 * from the current device's "wan" section and wires the scan, back and confirm buttons. Both the
 * scan and the apply run asynchronously in RouteService, and their result messages reach
 * onHandleMessage through controller registration: a scan result refills the SSID spinner, and an
 * apply result is reported to the user.
 */
package gl.inet.router;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import gl.inet.base.BaseConfigItem;
import gl.inet.base.BaseConst;
import gl.inet.base.BaseController;
import gl.inet.base.EditConfigItem;
import gl.inet.base.GuiUtil;
import gl.inet.base.SpinnerConfigItem;
import gl.inet.common.Const;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.SystemService;
import gl.inet.home.R;

public class ConfigRepeatorController extends BaseController {

	private SparseArray<BaseConfigItem> map;
	private RouteService rs = RouteService.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (map == null) {
			map = new SparseArray<BaseConfigItem>();

			// Starts with empty choice arrays; entries come later from the current SSID or from a
			// scan.
			BaseConfigItem ssid = new SpinnerConfigItem(
					R.id.config_spinner_name, R.id.config_wifissid_spinner_value,
					"SSID", "ssid", new String[0], new String[0]);
			ssid.setNeedValidate(false);
			ssid.setActivity(getActivity());
			map.put(R.id.ssid, ssid);

			BaseConfigItem userpwd = new EditConfigItem(R.id.config_edit_name,
					R.id.config_wifipwd_edit_value, Const.INET_PASSWORD_LABEL,
					"wan-key", "");
			// The Wi-Fi key is the only item here that keeps validation on.
			map.put(R.id.password_repeator, userpwd);
			userpwd.setActivity(getActivity());

			BaseConfigItem ip = new EditConfigItem(R.id.config_edit_name,
					R.id.config_wanip_edit_value, Const.INET_IP_LABEL,
					"ipaddr", "");
			ip.setNeedValidate(false);
			ip.setActivity(getActivity());
			map.put(R.id.ipaddr, ip);

			BaseConfigItem gateway = new EditConfigItem(R.id.config_edit_name,
					R.id.config_gateway_edit_value, Const.INET_GATEWAY_LABEL,
					"gateway", "");
			gateway.setNeedValidate(false);
			gateway.setActivity(getActivity());
			map.put(R.id.gateway, gateway);

			BaseConfigItem dns = new EditConfigItem(R.id.config_edit_name,
					R.id.config_dns_edit_value,
					Const.INET_CONFIG_INTERNET_DNS, "dns", "");
			dns.setNeedValidate(false);
			dns.setActivity(getActivity());
			map.put(R.id.dns, dns);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.config_repeator, container, false);
		layout = v.findViewById(R.id.config_repeator);
		RouteDevice dev = rs.getCurrentRouteDevice();
		if (dev != null) {
			for (int i = 0; i < map.size(); i++) {
				BaseConfigItem config = map.valueAt(i);
				int keyValue = map.keyAt(i);

				if (config.named("ssid")) {
					// This first setConfig call sets the item up so that the scan button can be
					// found through getView; the second call below replaces the choices with the
					// current SSID.
					config.setConfig(layout, keyValue, config.label, config.value);
					Button btn = (Button) config.getView(R.id.config_wifi_scan);
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ConfigRepeatorController.super.showProgress(
									Const.INET_CONFIG_SCANWIFI_LIST_INFO);
							// The dialog stays open until ON_MSG_GETTING_SCANWIFI_LIST_INFO
							// arrives and closes it.
							rs.scanWifiAsync();
						}
					});
				
					// One-entry choice list holding the router's current upstream SSID, with null
					// replaced by "" so the spinner still gets an entry.
					String[] wifiMaster = new String[1];
					wifiMaster[0] = (String) dev.getValueByKey("wan", "ssid");
					if(wifiMaster[0] == null){
						wifiMaster[0] = "";
					}
					config.setConfig(layout, keyValue, config.label, wifiMaster);
				} else if (config.named("dns")) {
					config.value = dev.getArrayValueByKey("wan", "dns");
					config.setConfig(layout, keyValue, config.label, config.value);
				} else {
					config.value = (String) dev.getValueByKey("wan", config.key);
					config.setConfig(layout, keyValue, config.label, config.value);
				}

				// Only the address fields are locked; the SSID spinner and the key stay editable.
				if (config.named("dns")) {
					config.setEnabled(false);
				}
				if (config.named("gateway")) {
					config.setEnabled(false);
				}
				if (config.named("ipaddr")) {
					config.setEnabled(false);
				}
			}

			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onBack();
				}
			});
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onOK();
				}
			});

			right.setText(BaseConst.GUI_ACTION_CONFIRM);

			// Registration routes both scan and apply results to onHandleMessage; onDestroyView
			// removes it.
			rs.registerController(this);
			return v;
		}

		return layout;
	}

	@Override
	public boolean onBack() {
		getActivity().finish();
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		rs.unRegisterController(this);
	}
	
	public void onOK() {
		if (prepare(map)) {
			super.showProgress(Const.INET_CONFIG_SETTING_WAN_INFO);
			// Sends the items with mode "wifi" only after prepare passes.
			rs.setWanConfigAsync("wifi", map);
		}
	}
	
	public boolean prepare(SparseArray<BaseConfigItem> map) {
		boolean validate = true;

		// Reads and validates the items in order and stops at the first item that fails.
		for (int i = 0; i < map.size(); i++) {
			BaseConfigItem config = map.valueAt(i);
			config.getConfig();
			if (!config.validate(getActivity())) {
				validate = false;
				break;
			}
		}

		return validate;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		boolean success = msg.getData().getBoolean("success");
		String description = msg.getData().getString("description");

		RouteDevice dev = rs.getCurrentRouteDevice();
		switch (msg.what) {
		case ConfigWanController.ON_MSG_GETTING_SCANWIFI_LIST_INFO:
			super.closeProgress();
			if (success) {
				// After a successful scan, the spinner choices are replaced with the scanned
				// hotspot names; after a failed scan, only the dialog closes and the earlier
				// choices remain.
				BaseConfigItem ssid = map.get(R.id.ssid);
				String[] hotspots = rs.getWifiHotspots().getHotspotNames();
				ssid.setConfig(layout, R.id.ssid, ssid.label, hotspots);
			}
			break;
		case ConfigWanController.ON_MSG_SETTING_WAN_CONFIG_INFO:
			super.closeProgress();
			if (success) {
				// disconnect firstly
				if (dev.getAccessType() == 0) {
					// For access type 0, the connection is dropped before the success text and WAN
					// hint are shown; other types only show the success text.
					SystemService ss = SystemService.getInstance();
					ss.disconnect();
					GuiUtil.applyNotify(getActivity(), Const.INET_CONFIG_WAN_SUCCESS	
							+ Const.INET_CONFIG_WAN_SUCCESS_HINT, true);
				} else {
					GuiUtil.applyNotify(getActivity(),
							Const.INET_CONFIG_WAN_SUCCESS, true);
				}
			} else {
				GuiUtil.applyNotify(getActivity(), description, true);
			}
			break;
		}
	}

}
