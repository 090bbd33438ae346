/*
 * Shows the router's current DHCP WAN addressing read-only and lets the user confirm switching the
 * WAN to DHCP. onCreate builds one edit item each for IP, gateway and DNS, keyed by layout view
 * id. onCreateView fills them from the current RouteDevice's "wan" section, disables them, wires
 * the back and confirm buttons and registers with RouteService. Confirm runs prepare and then
 * sends the items asynchronously; the result returns as a message to onHandleMessage, which closes
 * the progress dialog and reports the outcome.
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
import gl.inet.home.R;

public class ConfigDhcpController extends BaseController {

	private SparseArray<BaseConfigItem> map;
	private RouteService rs = RouteService.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built only once per fragment instance, so the items survive view recreation.
		if (map == null) {
			map = new SparseArray<BaseConfigItem>();

			BaseConfigItem ip = new EditConfigItem(R.id.config_edit_name,
					R.id.config_wanip_edit_value, Const.INET_IP_LABEL,
					"ipaddr", "");
			// Validation is switched off for these display fields because they are filled from the
			// device and then disabled.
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
		View v = inflater.inflate(R.layout.config_dhcp, container, false);
		layout = v.findViewById(R.id.config_dhcp);
		RouteDevice dev = rs.getCurrentRouteDevice();
		// With no current device, the buttons are not wired, the controller is not registered, and
		// the inner layout is returned instead of the inflated root.
		if (dev != null) {
			for (int i = 0; i < map.size(); i++) {
				BaseConfigItem config = map.valueAt(i);
				int keyValue = map.keyAt(i);

				if (config.named("dns")) {
					// DNS is read with getArrayValueByKey; every other item takes a single String
					// value from the same "wan" section.
					config.value = dev.getArrayValueByKey("wan", "dns");
					config.setConfig(layout, keyValue, config.label, config.value);
				} else {
					config.value = (String) dev.getValueByKey("wan", config.key);
					config.setConfig(layout, keyValue, config.label, config.value);
				}

				config.setEnabled(false);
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

			// Registration lets RouteService deliver async results to onHandleMessage;
			// onDestroyView undoes it.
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
			rs.setWanConfigAsync("dhcp", map);
		}
	}

	public boolean prepare(SparseArray<BaseConfigItem> map) {
		boolean validate = true;

		// getConfig reads each item's value before it is validated; the loop stops at the first
		// failure, so items after it are not read.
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
				// Access type 0 gets the system hint appended to the success text; on failure the
				// description from the message is shown.
				if (dev.getAccessType() == 0) {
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
