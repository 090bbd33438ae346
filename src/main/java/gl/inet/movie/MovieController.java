/*
 * Lists movies fetched by the shared movie service and starts a download for the one the user
 * taps. Building the view starts a progress indicator and asks the service for the list. The
 * service answers with a message that onHandleMessage handles: it closes the progress, loads the
 * service's list into the adapter and attaches the adapter. A tap reads the "magnet" entry at that
 * position from the same service list, so the adapter and the service must keep the same order.
 * The activity's shared title bar is set up when the view is built, and its title is hidden again
 * when the view is torn down.
 */
package gl.inet.movie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import gl.inet.base.BaseController;
import gl.inet.base.GuiUtil;
import gl.inet.common.Const;
import gl.inet.common.ServiceMsg;
import gl.inet.download.DownloadActivity;
import gl.inet.home.R;

import gl.inet.storage.StorageService;

import java.util.ArrayList;
import java.util.HashMap;

public class MovieController extends BaseController implements AdapterView.OnItemClickListener {
	
	private MovieService   serv            = MovieService.getInstance();
	private MovieAdapter   adapter;
	private ListView movieView;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adapter creation and service registration run once for each instance: after a rotation
		// the fragment is a new one, restored from saved state.
		if ( adapter == null ) {

			adapter     = new MovieAdapter(this, null);	

			//==================================
			//===register to the movie service ===
			//==================================
			serv.registerController(this);		
		}
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.movie, container, false);
		movieView = (ListView)v.findViewById(R.id.movie_list);
		
		// The progress stays up until the list message arrives, and the adapter is attached only
		// then, so the list view is empty until the first answer.
		showProgress(Const.INET_MOVIE_SEARCHING);
		serv.getMoviceListAsync(-1, 1);
		movieView.setOnItemClickListener(this);
		
		// The title bar lives in the host activity's layout, not in v, so it is looked up there.
		// Back and ok are hidden, leaving only the title.
		View titleBar = getActivity().findViewById(R.id.title_bar2);
		View left = titleBar.findViewById(R.id.back);
		Button right=(Button)titleBar.findViewById(R.id.ok);
		TextView title = ( TextView )titleBar.findViewById(R.id.title);
		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText(Const.INET_MOVIE_TITLE);
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		View titleBar = getActivity().findViewById(R.id.title_bar2);
		titleBar.findViewById(R.id.back);
		// Only the title is hidden here; the back and ok buttons keep the invisible state set in
		// onCreateView.
		TextView title = ( TextView )titleBar.findViewById(R.id.title);
		title.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onHandleMessage(Message msg) {		
		switch (msg.what) {
		case ServiceMsg.ON_MSG_GET_MOVIE_NEW_LIST: // movie list loaded
			{
				closeProgress();
				// The list is read from the service rather than from the message, so the adapter
				// shows whatever the service holds at this moment.
				ArrayList<HashMap<String, Object>> list = serv.getListItem();
				adapter.update(list); 

				// The adapter is set again on every load, which also attaches it to the new
				// ListView created when the view is rebuilt.
				movieView.setAdapter(adapter);	
			}
			break;			
		}
	}		

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		

		ArrayList<HashMap<String, Object>> list  = serv.getListItem();
		// position indexes the service's current list. If an entry has no "magnet" key, url is
		// null and is passed on as it is.
		String url = (String)list.get(position).get("magnet");
		
		StorageService ss = StorageService.getInstance();
		// When the storage service reports no storage, only a notice is shown and the download
		// screen is not opened.
		if ( !ss.hasStorage() ){
			GuiUtil.applyNotify(getActivity(), 
					Const.INET_STORAGE_NOSTORAGE_AVAILABLE, 
					false);				
		} else {
			Intent intent = new Intent(getActivity(), DownloadActivity.class);
			// The download screen receives the link under the "query" extra.
			intent.putExtra("query", url);
			getActivity().startActivity(intent);	
		}
	}
}
