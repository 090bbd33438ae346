/*
 * Feeds DownloadedController's list with partitions, directories and files from maps holding
 * "title", "info" and an Integer "type". Rows are inflated once and reused through a ViewHolder.
 * Each row's delete button stores its position in indexRemoved and calls the controller's
 * onDeleteFile. The controller reads the index back with getIndexRemoved when the removal reply
 * arrives, to drop that entry.
 */
package gl.inet.download;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StorageAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private int selectItem = -1;
	private ArrayList<HashMap<String, Object>> list;
	protected DownloadedController ctrl;
	/**
	 * Starts at 0 as an int field; reset sets it to -1.
	 */
	private int indexRemoved;

	public StorageAdapter(DownloadedController ctrl,
			ArrayList<HashMap<String, Object>> list) {
		layoutInflater = LayoutInflater.from(ctrl.getActivity());

		this.list = list;
		this.ctrl = ctrl;
	}

	/**
	 * Clears the same list object the caller passed in, since the constructor keeps that
	 * reference.
	 */
	public void reset() {
		list.clear();
		indexRemoved = -1;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final public class ViewHolder {
		public int position;
		public TextView title;
		public TextView info;
		public Button delBtn;
		public LinearLayout btnLayout;
		public ImageView img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.downloaded_storage_listitem, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.storage_title);
			holder.info = (TextView) convertView
					.findViewById(R.id.storage_detail_info);
			holder.img = (ImageView) convertView.findViewById(R.id.storage_image);
			holder.delBtn = (Button) convertView.findViewById(R.id.delete);
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextView titleText = holder.title;
		TextView infoText = holder.info;
		// "title" and "info" must be present, or toString throws. "type" must be an Integer, or
		// the cast throws; a null type throws when switch unboxes it.
		HashMap<String, Object> map = list.get(position);
		titleText.setText(map.get("title").toString());
		infoText.setText(map.get("info").toString());
		holder.title.setTextColor(Color.BLUE);
		holder.info.setTextColor(Color.BLACK);
		Integer type = (Integer)map.get("type");
		// 0: partition, 1: directory, 2: file
		switch(type) {
		case 0: 
			holder.img.setImageResource(R.drawable.drive);
			break;
		case 1: 
			holder.img.setImageResource(R.drawable.storage_directory);
			break;
		// Any other type value leaves the icon this reused row had before.
		case 2: 
			holder.img.setImageResource(R.drawable.storage_file);
			break;
		}
		// The row's delete: DownloadedController drops the row at indexRemoved once the router
		// has deleted it.
		holder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured for this bind, so a reused row reports its current
				// position.
				indexRemoved = position;
				ctrl.onDeleteFile(position);
			}
		});
		
		return convertView;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public int getIndexRemoved() {
		return indexRemoved;
	}

	public void setIndexRemoved(int indexRemoved) {
		this.indexRemoved = indexRemoved;
	}
}
