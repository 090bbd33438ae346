/*
 * Collects PPPoE credentials, shows the router's current WAN addressing, and asks RouteService to
 * switch the WAN to PPPoE. onCreate builds username and password items, which are validated, plus
 * IP, gateway and DNS items, which are not. onCreateView fills all five items from the current
 * device's "wan" section, disables only the three address fields, and registers for result
 * messages. Confirm validates every item and sends them asynchronously with mode "pppoe";
 * onHandleMessage closes the progress dialog and reports the result.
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

public class ConfigPPPoEController extends BaseController {

	private SparseArray<BaseConfigItem> map;
	private RouteService rs = RouteService.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once per instance, so values survive view recreation while the fragment object
		// lives.
		if (map == null) {
			map = new SparseArray<BaseConfigItem>();

			BaseConfigItem username = new EditConfigItem(
					R.id.config_edit_name, 
					R.id.config_username_edit_value,
					Const.INET_CONFIG_WAN_USER_NAME, "username", "");
			// Username and password keep validation on, so prepare checks them before anything is
			// sent.
			username.setActivity(getActivity());
			map.put(R.id.username, username);
			
			BaseConfigItem password = new EditConfigItem(
					R.id.config_edit_name, R.id.config_userpwd_edit_value,
					Const.INET_PASSWORD_LABEL, "password", "");
			map.put(R.id.password, password);
			password.setActivity(getActivity());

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
		View v = inflater.inflate(R.layout.config_pppoe, container, false);
		layout = v.findViewById(R.id.config_pppoe);
		RouteDevice dev = rs.getCurrentRouteDevice();
		// Without a current device nothing is wired or registered, and the inner layout is
		// returned.
		if (dev != null) {
			for (int i = 0; i < map.size(); i++) {
				BaseConfigItem config = map.valueAt(i);
				int keyValue = map.keyAt(i);

				if (config.named("dns")) {
					config.value = dev.getArrayValueByKey("wan", "dns");
					config.setConfig(layout, keyValue, config.label, config.value);
				} else {
					config.value = (String) dev.getValueByKey("wan", config.key);
					config.setConfig(layout, keyValue, config.label, config.value);
				}
				
				// Only the three address fields are locked; the username and password stay
				// editable.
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

			// Needed for the apply result to reach onHandleMessage; removed again in
			// onDestroyView.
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
		// Shows progress and sends only after every item validates; the dialog closes when the
		// result message arrives.
		if (prepare(map)) {
			super.showProgress(Const.INET_CONFIG_SETTING_WAN_INFO);
			rs.setWanConfigAsync("pppoe", map);
		}
	}
	
	public boolean prepare(SparseArray<BaseConfigItem> map) {
		boolean validate = true;

		// Reads each item's entered value, then validates it; the loop stops at the first failure.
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
		case ConfigWanController.ON_MSG_SETTING_WAN_CONFIG_INFO:
			super.closeProgress();
			if (success) {
				// disconnect firstly
				if (dev.getAccessType() == 0) {
					// For access type 0, the connection is dropped through SystemService before
					// the success text and system hint are shown; other types only show the
					// success text.
					SystemService ss = SystemService.getInstance();
					ss.disconnect();
					GuiUtil.applyNotify(getActivity(), Const.INET_CONFIG_WAN_SUCCESS
							+ Const.INET_CONFIG_SYS_SUCCESS_HINT, true);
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
