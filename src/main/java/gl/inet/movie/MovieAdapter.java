/*
 * Feeds the film list from a private list of row maps, which update either replaces or, for paged
 * loads, extends. getView reads the "name", "size", "time", "tag" and "photo" keys of each map and
 * starts one asynchronous image load per bind. Neither update redraws the list, so callers call
 * notifyDataSetChanged afterwards.
 */
package gl.inet.movie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gl.inet.base.BaseController;
import gl.inet.base.ImageLoader2;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The film rows: photo, name, and size, time and tag. It keeps its own copy of the rows, since
 * MovieService refills its list on a worker thread.
 */
public class MovieAdapter extends BaseAdapter {
	private BaseController ctrl;
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	public MovieAdapter(BaseController ctrl, ArrayList<HashMap<String, Object>> list) {
		this.ctrl = ctrl;
		update(list);
	}

	/** These rows in place of the shown ones. */
	public void update(ArrayList<HashMap<String, Object>> list) {
		// Clearing and copying leaves the caller's list untouched; a null argument leaves the
		// adapter empty.
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
	}

	/**
	 * pageIndex is already past the page these rows are: the first page of a list (pageIndex 2 at
	 * most) takes the place of the shown rows, a later one goes below them.
	 */
	public void update(ArrayList<HashMap<String, Object>> list, int type, int pageIndex) {
		// Example: after page 1 loads, the caller passes pageIndex 2 and the rows are replaced;
		// page 2 then arrives with pageIndex 3 and is appended.
		if (pageIndex <= 2) {
			this.list.clear();
		}
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the rows are replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctrl.getActivity()).inflate(R.layout.movie_listitem, parent, false);
		}
		// A missing "size", "time" or "tag" shows as the text null, since the values are joined by
		// string concatenation.
		HashMap<String, Object> map = list.get(position);
		((TextView) convertView.findViewById(R.id.movie_title)).setText((String) map.get("name"));
		((TextView) convertView.findViewById(R.id.movie_detail_info)).setText(map.get("size") + "  "
				+ map.get("time") + "  " + map.get("tag"));
		// The film's photo when it comes; a reused row shows the placeholder till then.
		new ImageLoader2().showImageAsyn((ImageView) convertView.findViewById(R.id.movie_image),
				(String) map.get("photo"), R.drawable.gl_inet_log);
		return convertView;
	}
}
