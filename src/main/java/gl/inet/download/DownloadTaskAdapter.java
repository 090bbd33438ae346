/*
 * Feeds a ListView with one row per download task, each built from a map holding progress, title,
 * detail and a flag under the "xget..." keys. Rows are inflated once and reused through a
 * ViewHolder kept as the view's tag, and every bind reads the map at its position again. The
 * continue, suspend and delete buttons do no work here: each posts a Message with the row position
 * in arg1 to the Handler given to the constructor, which DownloadingController supplies. update
 * swaps in a whole new list.
 */
package gl.inet.download;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import gl.inet.common.ServiceMsg;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadTaskAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	/**
	 * Backing rows, replaced as a whole by update and never edited here; a null list makes
	 * getCount report zero rows.
	 */
	private ArrayList<HashMap<String, Object>> list;

	/**
	 * Used here only to get the activity that the LayoutInflater is taken from.
	 */
	private DownloadingController ctrl;

	/**
	 * Receives the button Messages; arg1 is the row position at the time the row was last bound.
	 */
	private Handler handler;

	private boolean downing = false;

	public DownloadTaskAdapter(DownloadingController ctrl,
			ArrayList<HashMap<String, Object>> list, Handler handler) {
		layoutInflater = LayoutInflater.from(ctrl.getActivity());
		this.ctrl = ctrl;

		this.list = list;

		this.handler = handler;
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
		// The id is the position, so ids do not follow a task when update brings a list in a
		// different order.
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	final public class ViewHolder {
		public int position;
		public TextView title;
		public TextView info;
		public ProgressBar pb;
		public Button delBtn;
		public Button suspend;
		public Button contnue;
		public Button delete;
		public Button downloadImg;
		public LinearLayout btnLayout;
		public LinearLayout layt;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.download_listitem, null);
			holder.title = (TextView) convertView.findViewById(R.id.xgetTitle);
			holder.info = (TextView) convertView.findViewById(R.id.xgetDetail);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.xgetProgress);
			// This id is also given to SlideExpandableListAdapter in DownloadingController, which
			// makes this button open and close the row's expandable part.
			holder.downloadImg = (Button) convertView.findViewById(R.id.expandable_toggle_button);
			holder.contnue = (Button) convertView.findViewById(R.id.go_on);
			holder.suspend = (Button) convertView.findViewById(R.id.suspend);
			holder.delete = (Button) convertView.findViewById(R.id.delete);

			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextView  titleText = holder.title;
		ProgressBar pb = holder.pb;
		TextView infoText = holder.info;
		Button downloadImg = holder.downloadImg;
		HashMap<String, Object> map = list.get(position);
		// xgetProgress, xgetDetail and xgetFlag must be present: a missing key yields null and
		// toString throws NullPointerException. Only the title is optional.
		String prog = map.get("xgetProgress").toString();
		String title = null;
		if (map.containsKey("xgetTitle"))
		{	
			title =	map.get("xgetTitle").toString();
		}
		String detail = map.get("xgetDetail").toString();
		map.get("xgetDetail").toString();
		// Parsing the string form accepts either an Integer or numeric text; non-numeric text
		// throws NumberFormatException.
		Integer flag = Integer.valueOf(map.get("xgetFlag").toString());

		holder.title.setTextColor(Color.BLUE);
		holder.info.setTextColor(Color.BLACK);
		
		titleText.setText(title);

		// An empty progress string counts as 0; otherwise it must be integer text, so "37" gives
		// 37.
		int percent = 0;
		if (!prog.isEmpty())
		{
			percent = Integer.parseInt(prog);	
		} 
		Log.i("percent", "percent prog ==" + percent);
		infoText.setText(detail);
		
		Log.i("click", "prog ==" + prog);
		Log.i("click", "detail ==" + detail);
		Log.i("click", "title ==" + title);
		

		// Flag 0 allows only suspend, and flag 2 or 4 allows only continue. Any other flag leaves
		// both buttons as this reused row last had them.
		if (flag == 0) {
			holder.suspend.setEnabled(true);
			holder.suspend.setTextColor(Color.WHITE);
			holder.contnue.setEnabled(false);
			holder.contnue.setTextColor(Color.GRAY);
		}
		if (flag == 2 || flag == 4) {
			holder.suspend.setEnabled(false);
			holder.suspend.setTextColor(Color.GRAY);
			holder.contnue.setEnabled(true);
			holder.contnue.setTextColor(Color.WHITE);
		}

		// Values above 100 are capped, so 130 shows as 100; smaller values, negatives included,
		// pass through unchanged.
		if(percent < 100){
			pb.setProgress(percent);
		}else{
			pb.setProgress(100);
		}

		// The listeners are set again on every bind so they capture this bind's position and
		// replace those from the row's earlier use.
		holder.contnue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = ServiceMsg.ON_MSG_DOWNLOADING_CONTINUE;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		holder.suspend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = ServiceMsg.ON_MSG_DOWNLOADING_SUSPEND;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		holder.delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = new Message();
				msg.what = ServiceMsg.ON_MSG_DOWNLOADING_DELETE;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	/**
	 * Swaps the reference and invalidates the data; DownloadingController calls
	 * notifyDataSetChanged right after this.
	 */
	public void update(ArrayList<HashMap<String, Object>> data) {
		list = data;
		notifyDataSetInvalidated();
	}
}
