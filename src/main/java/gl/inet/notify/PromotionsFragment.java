/*
 * Lists the "promotion" entries of the NotifyService notification list, marked category 1, in a
 * pull-to-refresh, load-more list. Creating the view reads the service list, copies matching maps
 * into promNotifyItems and binds a NotifyAdapter and three listeners to it. A tap marks the entry
 * viewed, routes its id through handler to ns.viewNotify, and opens NotifyItemDetailActivity with
 * the entry's "html" URL plus a "promotion" tag. Both refresh gestures just sleep a second in the
 * background. onHandleMessage updates the unread status after a successful list fetch.
 */
package gl.inet.notify;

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
import gl.inet.common.NotifyService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionsFragment extends BaseController{
	/**
	 * The one service instance used here for reading the list, marking items viewed and
	 * registering for messages.
	 */
	private NotifyService ns= NotifyService.getInstance();	
	private View v;
	private NotifyAdapter adapter;
	private PullRefreshAndLoadMoreListView mPullRefreshAndLoadMoreListView;
	ArrayList<HashMap<String, Object>> list = null;
	/**
	 * Holds the same map objects getListItem returned, so putting "viewed" or "categroy" on an
	 * entry here changes that object.
	 */
	private ArrayList<HashMap<String, Object>> promNotifyItems = new ArrayList<HashMap<String, Object>>();
	
	public static PromotionsFragment newInstance() {
        PromotionsFragment promotionsFragment = new PromotionsFragment();
        return promotionsFragment;
	}
	
	
	/**
	 * Posts to the looper of the thread that built the fragment. what 2 means obj is a
	 * notification id to pass to ns.viewNotify, run after the sender returns.
	 */
	private  Handler handler = new Handler(){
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
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ns.registerController(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Gone (the phone turned, say): its messages would find no activity.
		ns.unRegisterController(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The order matters: getData fills promNotifyItems, and findView supplies the list view,
		// before initView builds the adapter and listeners on both.
		v = inflater.inflate(R.layout.notify,null);
		getData();
		findView();
		initView();
		
		// With no promotions, the placeholder image R.id.img is made visible.
		if(promNotifyItems.size() == 0){
			ImageView i = (ImageView)v.findViewById(R.id.img);
			i.setVisibility(v.VISIBLE);
		}
		return v;
	}

	private void findView(){
		mPullRefreshAndLoadMoreListView = (PullRefreshAndLoadMoreListView) v.findViewById(R.id.palmlv);

	}
	private void getData(){
		promNotifyItems.clear();
		list = null;
		list = ns.getListItem();
		// Logs the raw and filtered sizes under tag "refresh", for example 5 then 2 when two of
		// five entries are promotions.
		Log.i("refresh", "list.size=="+list.size());
		for(int i = 0;i<list.size();i++){
			HashMap<String,Object> map = list.get(i);
		
			// Each map must hold a "tag" entry, since equals is called on its value.
			if(map.get("tag").equals("promotion")){
				// Category 1 is stored in the map object itself.
				map.put("categroy", 1);
				promNotifyItems.add(map);
			}
		}
		Log.i("refresh", "promNotifyItems.size=="+promNotifyItems.size());
	}

	private void initView(){		
		adapter = new NotifyAdapter(PromotionsFragment.this,promNotifyItems,handler);
		adapter.setListView(mPullRefreshAndLoadMoreListView);
		mPullRefreshAndLoadMoreListView.setAdapter(adapter);

		mPullRefreshAndLoadMoreListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Typed Integer/String, but it gets no parameters and returns null. Its
						// only effect is a one-second delay before the refresh header closes.
						new AsyncTask<Integer, Void, String>() {
							@Override
							protected String doInBackground(Integer... params) {
								// 模拟 访问网络
								SystemClock.sleep(1000);
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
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
						new LoadDataTask().execute();
					}
				});
		mPullRefreshAndLoadMoreListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position p maps to item p-2; the header (0), the picture row (1) and a
						// footer hold none, and position 2 opens the first item.
						if (position >= 2 && position - 2 < promNotifyItems.size()) {
                            /*标记已读*/
                            promNotifyItems.get(position-2).put("viewed", "1");
                            // The "id" value must be non-null, as toString is called on it.
                            HashMap<String, Object> map = promNotifyItems.get(position-2);
                            final String idd = map.get("id").toString();
                            map.put("viewed", "1");
                            Message msg = new Message();
                            msg.obj = idd;
                            msg.what = 2;
                            // The message waits in the queue, so ns.viewNotify(idd) runs after
                            // this click, and the startActivity request below, are done.
                            handler.sendMessage(msg);
                            HashMap<String, Object> mmap = new HashMap<String, Object>();
							mmap.put("id", "1");
							// Takes the raw list position, not position-2.
							adapter.updateView(position, mmap);
							String URL = promNotifyItems.get(position-2).get("html").toString();
							
							Intent intent = new Intent();
							intent.setClass(getActivity(), NotifyItemDetailActivity.class);
							Bundle mBundle = new Bundle();
							// Unlike the clicks in the other two fragments, this one also sends
							// "tag" = "promotion" beside the "url" extra.
							mBundle.putString("tag", "promotion");
							mBundle.putString("url", URL);
							intent.putExtras(mBundle);
							startActivity(intent);
						}

					}
				});

	}
	  @Override
	    protected void onHandleMessage(Message msg){
	        Bundle b = msg.getData();
	        boolean ret = b.getBoolean("success");
	        switch(msg.what)
	        {
	            // Ignores every other message and any result whose "success" flag is false or
	            // absent.
	            case ServiceMsg.ON_MSG_GET_NOTIFY_LIST:
	            	if(ret){
	            		// Passes the negation of hasNoViewedNofity, with the host activity, to
	            		// updateNotifyStatus.
	            		boolean hasNewRelease = !ns.hasNoViewedNofity();
		            	ns.updateNotifyStatus(hasNewRelease,getActivity());
		            }
	            	break;
	        }
	    }

		/**
		 * Load-more brings no new entries: after a second it redraws the current promNotifyItems
		 * and closes the footer.
		 */
		private class LoadDataTask extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				// Checked only before the sleep, so a later cancel does not shorten it.
				if (!isCancelled()) {
					SystemClock.sleep(1000);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
								
				adapter.notifyDataSetChanged();
				mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
				super.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				// A cancelled task never reaches onPostExecute, so the footer is closed here to
				// keep it from spinning.
				mPullRefreshAndLoadMoreListView.onLoadMoreComplete();
			}
		}
}
