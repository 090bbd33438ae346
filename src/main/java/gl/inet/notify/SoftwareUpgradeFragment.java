/*
 * Presents the "software" entries of the NotifyService notification list, marked category 2, in a
 * list with pull-to-refresh and load-more. onCreateView filters the service list into softlist,
 * creates a loading dialog, and attaches a NotifyAdapter and listeners. Tapping an entry flags it
 * viewed, sends its id through handler to ns.viewNotify, and starts NotifyItemDetailActivity on
 * its "html" URL. Refresh and load-more only sleep a second off the UI thread, and load-more
 * redraws through the adapter handed to LoadDataTask. The start, resume and pause callbacks only
 * log.
 */
package gl.inet.notify;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.charon.pulltorefreshlistview.PullRefreshAndLoadMoreListView;
import com.charon.pulltorefreshlistview.PullToRefreshListView;

import gl.inet.base.BaseController;
import gl.inet.common.LoadingDialog;
import gl.inet.common.NotifyService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SoftwareUpgradeFragment extends BaseController{
	private NotifyService ns= NotifyService.getInstance();	
	private View v;
	private NotifyAdapter adapter;

	/**
	 * Built in findView, anew each time the view is created, from the previous dialog and the host
	 * activity.
	 */
	private Dialog mDialog;
	
	private PullRefreshAndLoadMoreListView mPullRefreshAndLoadMoreListView;
	/**
	 * Tied to the creating thread's looper. For what 2 it calls ns.viewNotify with the id in obj,
	 * after the posting click handler has returned.
	 */
	private Handler handler = new Handler(){
		 @Override
	        public void handleMessage(Message msg)
	        {
	            super.handleMessage(msg);
	            switch(msg.what)
	            {
	            	case 2:
	            		ns.viewNotify(msg.obj.toString());
	            		break;
	            	
	            }
	        }
	};
	ArrayList<HashMap<String, Object>> list = null;
	/**
	 * Package-private and filled by getData. The adapter reads this list object, and clicks index
	 * it with position-2.
	 */
	ArrayList<HashMap<String, Object>> softlist = new ArrayList<HashMap<String, Object>>();
	
	public static SoftwareUpgradeFragment newInstance() {
        SoftwareUpgradeFragment softwareUpgradeFragment = new SoftwareUpgradeFragment();
        return softwareUpgradeFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.notify,null);
		v.findViewById(R.id.notify_layout);
		
		// getData and findView must run before initView, which builds the adapter on softlist and
		// sets listeners on the list view.
		getData();
		findView();
		initView();
		
		
		// Shows the placeholder image R.id.img when no software entries were found.
		if(softlist.size() == 0){
			ImageView i = (ImageView)v.findViewById(R.id.img);
			i.setVisibility(v.VISIBLE);
		}
		return v;
	}
	/**
	 * These three overrides call super and then log the lifecycle step under tag "refresh".
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i("refresh", "onPause");
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.i("refresh", "onStart");
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("refresh", "onResume");
	}
	private void findView(){
		mPullRefreshAndLoadMoreListView = (PullRefreshAndLoadMoreListView) v.findViewById(R.id.palmlv);
		// Gets the host activity, which is non-null during onCreateView, the dialog from any
		// earlier view creation (null the first time), and myDialogTheme.
		mDialog = new LoadingDialog(SoftwareUpgradeFragment.this.getActivity(), mDialog, R.style.myDialogTheme);	
		
	}

	private void getData(){
		softlist.clear();
		list = ns.getListItem();
		// Logs the service list size before filtering, for example "list.size==5".
		Log.i("click", "mtag == 1 list.size=="+list.size());
		for(int i = 0;i<list.size();i++){
			
			HashMap<String,Object> map = list.get(i);
			// Every map must carry a "tag" entry, because equals is called on its value.
			if(map.get("tag").equals("software")){
				
				// Category 2 is written into the map object itself.
				map.put("categroy", 2);
				softlist.add(map);
			}
		
		}	
		
	}

	private void initView(){		
		adapter = new NotifyAdapter(SoftwareUpgradeFragment.this,softlist,handler);
		adapter.setListView(mPullRefreshAndLoadMoreListView);
		mPullRefreshAndLoadMoreListView.setAdapter(adapter);

		mPullRefreshAndLoadMoreListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Fetches nothing: it sleeps a second on a background thread, then closes
						// the refresh header on the UI thread.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								// 模拟 访问网络
								SystemClock.sleep(1000);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								/**
								 * 提示用户 网络加载完毕 本例中 没有真正的 访问网络, 所以，什么都没发生..
								 */
								mPullRefreshAndLoadMoreListView.onRefreshComplete();
							}
						}.execute();
					}
				});

		mPullRefreshAndLoadMoreListView
				.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Hands the task the adapter held at request time. A new task is needed
						// each time, since an AsyncTask runs once.
						new LoadDataTask(adapter).execute();
					}
				});
		mPullRefreshAndLoadMoreListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position p maps to softlist index p-2; the header (0), the picture row
						// (1) and a footer hold none, and position 2 opens the first item.
						if (position >= 2 && position - 2 < softlist.size()) {
                            /*标记已读*/
                            softlist.get(position-2).put("viewed", "1");
                            HashMap<String, Object> map = softlist.get(position-2);
                            // The entry's "id" must be non-null, because toString is called on it.
                            final String idd = map.get("id").toString();
                            map.put("viewed", "1");
                            Message msg = new Message();
                            msg.obj = idd;
                            msg.what = 2;
                            // Queued rather than called directly, so ns.viewNotify(idd) runs after
                            // this click and the startActivity request below complete.
                            handler.sendMessage(msg);
                            HashMap<String, Object> mmap = new HashMap<String, Object>();
							mmap.put("id", "1");
							// Uses the raw list position, not the softlist index position-2.
							adapter.updateView(position, mmap);
							// The "html" entry becomes the "url" extra the detail activity
							// receives, and it must be non-null.
							String URL = softlist.get(position-2).get("html").toString();
							Intent intent = new Intent();
							intent.setClass(getActivity(), NotifyItemDetailActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("url", URL);
							intent.putExtras(mBundle);
							startActivity(intent);
						}
					}
				});
	}
	 @Override
	    protected void onHandleMessage(Message msg){
	        // A missing "success" key reads as false, so only a successful ON_MSG_GET_NOTIFY_LIST
	        // leads to a status update.
	        Bundle b = msg.getData();
	        boolean ret = b.getBoolean("success");
	        switch(msg.what)
	        {
	            case ServiceMsg.ON_MSG_GET_NOTIFY_LIST:
	            	if(ret){
	            		// The negated hasNoViewedNofity result is passed, with the host activity,
	            		// to updateNotifyStatus.
	            		boolean hasNewRelease = !ns.hasNoViewedNofity();
		            	ns.updateNotifyStatus(hasNewRelease,getActivity());
		            }
	            	break;
	        }
	    }


		/**
		 * Keeps its own adapter reference. onPostExecute calls notifyDataSetChanged on it, so it
		 * must be built with the one-argument constructor, as onLoadMore does.
		 */
		private class LoadDataTask extends AsyncTask<Void, Void, Void> {
			NotifyAdapter adapter = null;
			
			private LoadDataTask(){
				
			}
			
			private LoadDataTask(NotifyAdapter adapter){
				this.adapter = adapter;
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// Cancellation is checked once, before the one-second sleep.
				if (!isCancelled()) {
					SystemClock.sleep(1000);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Redraws softlist as it stands, since no items are added, then closes the
				// load-more footer.
				adapter.notifyDataSetChanged();
				mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
				super.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				// onPostExecute is skipped after a cancel, so the footer is closed here too, or it
				// would stay in its loading state.
				mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
			}
		}
}
