/*
 * Adapter for the router management list: each row shows a name, the "ddns" value as its info, a
 * radio marker for the selected router, and edit and delete buttons. It holds the caller's list by
 * reference and never copies it, so update and setSelectItem show only after the controller calls
 * notifyDataSetChanged. The buttons do no work here; they send a Message to the controller's
 * handler, which decides what to do with the row.
 */
package gl.inet.router;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import gl.inet.base.BaseConst;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are the maps built by RouteDevice.getData. The row at selectItem (the current router)
 * shows the pressed radio drawable. Edit and delete are posted to the handler with the row
 * position in arg1: 104 for edit, 105 for delete.
 */
public class RouteManageAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	/**
	 * The caller's list, not a copy; it may be null.
	 */
	private ArrayList<HashMap<String, Object>> list;

	/**
	 * Used only for its activity, to reach the drawables.
	 */
	private RouteManageController ctrl;

	private Handler handler;

	/**
	 * -1 means no row is selected.
	 */
	private int selectItem = -1;

	public RouteManageAdapter(RouteManageController ctrl,
			ArrayList<HashMap<String, Object>> list, Handler handler) {
		// The controller must already be attached to an activity here, since the inflater is taken
		// from it once.
		layoutInflater = LayoutInflater.from(ctrl.getActivity());
		this.ctrl = ctrl;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The list view asks only for positions below getCount, so an empty or null list is never
		// indexed here.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps a row's child views in the row's tag, so findViewById runs only when the row is first
	 * inflated.
	 */
	final public class ViewHolder {
		public ImageView select;
		public TextView name;
		public TextView info;
		public Button edit;
		public Button delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root's layout parameters from the XML are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.device_listitem, null);
			holder.select = (ImageView) convertView.findViewById(R.id.device_select);
			holder.name = (TextView) convertView.findViewById(R.id.device_name);
			holder.info = (TextView) convertView.findViewById(R.id.device_info);
			holder.edit = (Button) convertView.findViewById(R.id.modify_dev);
			holder.delete = (Button) convertView.findViewById(R.id.delete_dev);
			// Button captions never change, so they are set once per inflated row rather than on
			// each bind.
			holder.edit.setText(BaseConst.GUI_ACTION_EDIT);
			holder.delete.setText(BaseConst.GUI_ACTION_DELETE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The alias names the router when set; otherwise the local IP (with the SSID, if known).
		HashMap<String, Object> map = list.get(position);
		Object alias = map.get("alias");
		if (alias != null && !alias.toString().isEmpty()) {
			holder.name.setText(alias.toString());
		} else {
			// String.valueOf prints null when "identity" is missing.
			holder.name.setText(String.valueOf(map.get("identity")));
		}
		holder.info.setText(String.valueOf(map.get("ddns")));

		// Both branches set the drawable, because a recycled row may still carry another row's
		// state.
		if (selectItem == position) {
			holder.select.setBackgroundDrawable(
					ctrl.getActivity().getResources().getDrawable(R.drawable.setting_radio_press));
		} else {
			holder.select.setBackgroundDrawable(
					ctrl.getActivity().getResources().getDrawable(R.drawable.setting_radio));
		}

		// Listeners are set again on every bind so that a recycled row reports its current
		// position.
		holder.edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = ServiceMsg.ON_MSG_DEV_EDIT;
				// position is the value captured at this bind; for example, a row bound at 3 and
				// later rebound at 7 gets new listeners that send 7.
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = ServiceMsg.ON_MSG_DEV_DELETE;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	/**
	 * Only the reference is swapped; null means no devices. The list redraws after
	 * notifyDataSetChanged or notifyDataSetInvalidated.
	 */
	public void update(ArrayList<HashMap<String, Object>> list) {
		this.list = list;
	}

	//set the selected index of the list; -1 clears it.
	public void setSelectItem(int selectItem) {
		// Example: setSelectItem(2) followed by notifyDataSetChanged draws the pressed radio on
		// the third row only.
		this.selectItem = selectItem;
	}
}
