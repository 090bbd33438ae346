/*
 * Builds a filtered list of story notifications once per view creation and shows it through
 * NotifyAdapter in a pull-to-refresh list. A tap marks the story viewed both in its map and
 * through NotifyService, hides the row's unread flag and opens NotifyItemDetailActivity with the
 * story's html address. The filtered list is never rebuilt, so new notifications appear only when
 * the view is created again.
 */
package gl.inet.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;

import gl.inet.base.BaseController;
import gl.inet.common.NotifyService;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the notifications whose "tag" is "story"; a tap marks the item read and opens its html
 * page.
 */
public class StoryFragment extends BaseController {
	private NotifyService ns = NotifyService.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notify, container, false);
		// final so the click listener can index into it by position.
		final ArrayList<HashMap<String, Object>> stories = new ArrayList<HashMap<String, Object>>();
		// The service's own maps, as in the other lists: "categroy" 4 gives them the story icon.
		for (HashMap<String, Object> map : ns.getListItem()) {
			if (map.get("tag").equals("story")) {
				map.put("categroy", 4);
				stories.add(map);
			}
		}
		PullRefreshAndLoadMoreListView list = (PullRefreshAndLoadMoreListView) v.findViewById(R.id.palmlv);
		list.setAdapter(new NotifyAdapter(this, stories, null));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull header and 1 the hidden picture row, so 2 is the first story;
				// they and a footer hold none.
				if (position < 2 || position - 2 >= stories.size()) {
					return;
				}
				HashMap<String, Object> map = stories.get(position - 2);
				// This writes to the service's own map, so every holder of that map sees the story
				// as read.
				map.put("viewed", "1");
				// The flag is hidden on the tapped row directly, with no call to
				// notifyDataSetChanged.
				view.findViewById(R.id.flag).setVisibility(View.INVISIBLE);
				ns.viewNotify(map.get("id").toString());
				Intent intent = new Intent(getActivity(), NotifyItemDetailActivity.class);
				intent.putExtra("url", map.get("html").toString());
				startActivity(intent);
			}
		});
		return v;
	}
}
